/*
 * Turns the SDK's authorization callbacks into the next step for LoginFacebookActivity. A cancel
 * finishes with RESULT_CANCELED, and a bundle that passes facebook.isSessionValid() leads to onLoginSuccess. An
 * error either triggers one retry through the other facebook.authorize call or finishes with result 2. The
 * listener reads and writes the activity's package-visible fields directly.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account.accountproviders.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sonyericsson.androidapp.smart.R;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.DialogError;

final class FacebookAuthListener implements Facebook.DialogListener {

    /**
     * The Facebook login activity.
     */
    private LoginFacebookActivity activity;

    /**
     * Create a FacebookAuthListener.
     * @param activity The login activity using this listener.
     */
    FacebookAuthListener(final LoginFacebookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        // The toast shows the platform's own cancel text.
        Toast.makeText(activity.getApplicationContext(),
                activity.getString(android.R.string.cancel), Toast.LENGTH_LONG).show();
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }

    @Override
    public void onComplete(final Bundle values) {
        // The bundle's access_token and expires_in are handed to the SDK before facebook.isSessionValid() is
        // checked, so that check alone decides the outcome.
        activity.facebook.setAccessToken(values.getString("access_token"));
        activity.facebook.setAccessExpiresIn(values.getString("expires_in"));
        String errorMessage = values.getString("error%5Bmessage%5D");
        // Handle a successful login
        if (activity.facebook.isSessionValid()) {
            String message = "Facebook-authorize: Login Success! Access token expires "
                    + activity.facebook.getAccessExpires();
            // The token and expiry passed on are read back from the SDK object, not from the
            // bundle.
            activity.onLoginSuccess(activity.facebook.getAccessToken(), activity.facebook.getAccessExpires());
        } else {
            String message = "failed to receive access_token";
            if (errorMessage != null) {
                message = message + " : " + errorMessage;
            }
            // Failure goes to the FacebookError handler below, so it ends like an SDK-reported error:
            // a toast, result 2, then finish.
            onFacebookError(new FacebookError(message));
        }
    }

    @Override
    public void onError(final DialogError e) {
        Log.e("ZWOOSHI-LOG", "LoginFacebookActivity:onError: " + e.getMessage());
        // forcedAuthDialog is set before the retry and survives recreation through the saved
        // bundle, so an error during the retry falls to the else branch. A stopped activity never
        // retries.
        if (!activity.forcedAuthDialog && activity.active) {
            // Single sign-on failed; retry once with the WebView authorization dialog.
            Log.w("ZWOOSHI-LOG",
                "Got Facebook error. We're now going to try to register using the WebView instead"
                    + " of the SSO.");
            activity.forcedAuthDialog = true;
            try {
                activity.facebook.authorize(activity,
                    LoginFacebookActivity.permissions, -1, activity.authListener);
            } catch (RuntimeException re) {
                Log.w("FacebookLogin", "Error when trying to force non-SSO Facebook auth.", re);
                // Ends like any other Facebook error, so the login screen does not stay open.
                onFacebookError(new FacebookError(re.getMessage()));
            }
        } else {
            Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.account_signin_error_general),
                Toast.LENGTH_LONG).show();
            activity.setResult(2);
            activity.finish();
        }
    }

    @Override
    public void onFacebookError(final FacebookError e) {
        Log.e("ZWOOSHI-LOG",
            "LoginFacebookActivity:onFacebookError: " + e.getMessage());
        Toast.makeText(activity.getApplicationContext(),
            activity.getString(R.string.account_signin_error_general),
            Toast.LENGTH_LONG).show();
        // Result 2 is the same code the error branch above uses, so the caller gets one code for
        // both kinds of failure.
        activity.setResult(2);
        activity.finish();
    }
}
