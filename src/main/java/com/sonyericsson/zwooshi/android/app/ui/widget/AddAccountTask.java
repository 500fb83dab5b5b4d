/*
 * Starts the platform's add-account flow from a background thread when the login state is 1. It
 * calls AccountManager.addAccount with no Activity, waits for the result, and launches the Intent
 * returned under KEY_INTENT as a new task. Missing results, cancellation, authenticator errors and
 * I/O errors are logged rather than thrown.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.android.contacts.AccountAuthority;

import java.io.IOException;

final class AddAccountTask extends AsyncTask<Object, Object, Object> {

    private Context context;

    AddAccountTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object... nothing) {
        // In every other login state the task does nothing and returns null.
        if (ZwooshiApplication.getInstance(context).getDataFacade().getCount() == 1) {
            AccountAuthority authority =
                    ZwooshiApplication.getInstance(context).getPlatform().getAccountAuthority();
            AccountManagerFuture<Bundle> future =
                    AccountManager.get(context).addAccount(
                            authority.getAuthority(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null);

            try {
                if (future == null) {
                    Log.w("ZWOOSHI-LOG", "showAddAccount() -> result is null");
                    return null;
                }
                // getResult blocks until the account manager answers. That is why this runs in
                // doInBackground and not on the main thread.
                Bundle result = future.getResult();
                if (result != null) {
                    Intent addAndFinish =
                            result.getParcelable(AccountManager.KEY_INTENT);

                    if (addAndFinish != null) {
                        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from
                        // a plain Context rather than an Activity.
                        addAndFinish.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(addAndFinish);
                    } else {
                        Log.w("ZWOOSHI-LOG","showAddAccount() -> intent is null");
                    }
                } else {
                    Log.w("ZWOOSHI-LOG", "showAddAccount() -> bundle is null");
                }
            } catch (OperationCanceledException e) {
                Log.e("ZWOOSHI-LOG","Problem with operation when adding account.", e);
            } catch (AuthenticatorException e) {
              Log.e("ZWOOSHI-LOG","Problem with authenticator when adding account.", e);
            } catch (IOException e) {
              Log.e("ZWOOSHI-LOG","Problem with io when adding account.", e);
            }
        }
        return null;
    }
}
