/*
 * Builds and shows the account sign-in list: one row for each existing account of each provider,
 * and one sign-in row for each provider with no accounts that offers login. When neither kind
 * exists it shows a single not-available row instead, and in all cases it adds a more-info header,
 * the about row and, if a market app is installed, a check-for-updates row. Each row is a Map with
 * a label, an optional description, package and icon, an intent, and an activityCode used as the
 * request code. Clicks arrive in onItemClick, which starts the row's intent for a result; a
 * successful login result starts an activation task, hands the extras to the account authenticator
 * and closes the screen.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AuthenticatorDescription;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.androidapp.smart.R;
import com.sonyericsson.zwooshi.android.app.backend.api.ZwooshiApplication;
import com.sonyericsson.zwooshi.support.ThemeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Account login activity.
 */
public class AccountLoginActivity extends AccountAuthenticatorActivity {

    private static final String TAG = "ZWOOSHI-LOG";

    /**
     * Row models in display order; the same list is handed to the adapter and read by onItemClick,
     * so both see the same positions.
     */
    private List items;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        items = new ArrayList();
        ZwooshiApplication application = ZwooshiApplication.getInstance(this);
        Collection allAccountProviders = application.getAllAccountProviders();
        List loginIntents = new ArrayList();
        List logoutIntents = new ArrayList();
        Account[] accounts;
        for (Iterator it = allAccountProviders.iterator(); it.hasNext();) {
            AccountProvider provider = (AccountProvider) it.next();
            String providerLabel = provider.getLabel(this);
            String providerActivityClassName = provider.getActivityClassName();
            AuthenticatorDescription authenticatorDescription = provider.getAuthenticatorDescription(this);
            accounts = provider.getAccounts(this);
            String descriptionMessage = "provider authenticatorDescription " + authenticatorDescription;
            // A provider counts as logged in as soon as it returns any account; hasLoggedInAccount
            // is not consulted here.
            boolean providerHasLoggedInAccount = accounts.length > 0;
            String loggedInMessage = "provider providerHasLoggedInAccounts " + providerHasLoggedInAccount;
            if (providerHasLoggedInAccount) {
                // Providers with accounts fill loginIntents and those without fill logoutIntents,
                // so all account rows come before any sign-in rows; e.g. provider A with no
                // accounts and provider B with two gives B's two rows, then A's sign-in row.
                loginIntents.addAll(buildAccountItems(providerLabel, providerActivityClassName,
                        authenticatorDescription, accounts));
            } else {
                // This local list shadows the items field; the sign-in row is collected here and
                // reaches the field only through logoutIntents.
                List items = new ArrayList();
                // A provider with no accounts and no login available contributes no row at all.
                if (provider.isLoginAvailable()) {
                    Map item = new HashMap();
                    Intent intent = new Intent();
                    AuthenticatorDescription description = provider.getAuthenticatorDescription(this);
                    if (description != null) {
                        item.put("packageName", description.packageName);
                        item.put("iconId", description.iconId);
                    }
                    // Sign-in rows share request code 10 with account rows, so results from both
                    // arrive in the login branch of onActivityResult.
                    item.put("activityCode", ACCOUNT_LOGIN_ACTIVITY_ID);
                    intent.setClassName(this, provider.getActivityClassName());
                    item.put("label", provider.getLabel(this));
                    item.put("intent", intent);
                    items.add(item);
                }
                logoutIntents.addAll(items);
            }
        }

        // Example: if every provider lacks accounts and has login unavailable, both lists are
        // empty and the only account-related row is the not-available one, which carries no
        // intent.
        if (loginIntents.isEmpty() && logoutIntents.isEmpty()) {
            Map item = new HashMap();
            item.put("label", getString(R.string.account_signin_not_available_in_country));
            item.put("activityCode", INVALID_ACTIVITY_ID);
            items.add(item);
        } else { // Only add account specific items if one or more accounts are
                 // available to the user
            items.addAll(loginIntents);
            items.addAll(logoutIntents);
        }

        Map item = new HashMap();
        item.put("label", getString(R.string.settings_category_more_info));
        // Header and not-available rows carry the negative codes -1 and -2 and no intent.
        item.put("activityCode", HEADER_ITEM_ACTIVITY_ID);
        items.add(item);

        Map aboutContactItem = new HashMap();
        aboutContactItem.put("label", getString(R.string.about_title));
        aboutContactItem.put("description", getString(R.string.about_description));
        Intent intent = new Intent(this, AboutActivity.class);
        aboutContactItem.put("intent", intent);
        aboutContactItem.put("activityCode", ABOUT_ACTIVITY_ID);
        items.add(aboutContactItem);
        if (application.checkMarketInstalled()) {
            Map marketItem = new HashMap();
            marketItem.put("label", getString(R.string.settings_check_for_updates_title));
            intent = new Intent();
            String url = getResources().getString(R.string.url_market_details);
            // The package name is appended directly to the resource URL, so that URL is expected
            // to end where a package name can follow.
            intent.setData(Uri.parse(url + getPackageName()));
            marketItem.put("intent", intent);
            marketItem.put("activityCode", MARKET_DETAILS_ACTIVITY_ID);
            items.add(marketItem);
        }
        setContentView(R.layout.account_login);
        listView = (ListView) findViewById(R.id.main_list);
        View headerView = getLayoutInflater().inflate(R.layout.account_login_header, null);
        // Added with isSelectable false, so the header does not react as a list item.
        listView.addHeaderView(headerView, null, false);
        TextView loginInfoText = (TextView) headerView.findViewById(R.id.account_login_legal_text);
        String privacyMessage = getString(R.string.about_privacy_title);
        // The header text resource is a format string into which the privacy title is substituted;
        // the title's position is searched again below to place the link.
        loginInfoText.setText(String.format(loginInfoText.getText().toString(), privacyMessage));
        // The first entry of the aboutUrls array is taken as the privacy policy address.
        String privacyPolicyUrl = getResources().getStringArray(R.array.aboutUrls)[0];
        ServerDocumentOpener privacyPolicyOpener = new ServerDocumentOpener(this, privacyMessage, privacyPolicyUrl);
        // Transparent colours keep the tapped link from being drawn with a highlight.
        loginInfoText.setHighlightColor(Color.TRANSPARENT);
        loginInfoText.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        CharSequence loginInfoTextText = loginInfoText.getText();
        String stringText = loginInfoTextText.toString();
        LinkSpan privacyPolicyLink = new LinkSpan(privacyPolicyOpener);
        // Example: if the formatted text is "See Privacy policy" and the title is "Privacy
        // policy", start is 4 and end is 18; if the title is not found, the text stays without a
        // link.
        int startIndex = stringText.indexOf(privacyMessage);
        int endIndex = startIndex + privacyMessage.length();
        if (startIndex != -1) {
            // A Spannable text is changed in place; otherwise a spannable copy gets the span and
            // is set back on the view.
            if ((loginInfoTextText instanceof Spannable)) {
                Spannable ss = (Spannable) loginInfoTextText;
                ss.setSpan(privacyPolicyLink, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                Spannable sp = SpannableString.valueOf(loginInfoTextText);
                sp.setSpan(privacyPolicyLink, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                loginInfoText.setText(sp);
            }
            MovementMethod movementMethod = loginInfoText.getMovementMethod();
            // Links in a TextView only respond to taps with LinkMovementMethod, so it is installed
            // unless already present.
            if ((movementMethod == null) || !(movementMethod instanceof LinkMovementMethod)) {
                loginInfoText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        AccountListAdapter adapter = new AccountListAdapter(this, this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AccountItemClickListener(this));
        ThemeUtils.applyRtlRecursive((ViewGroup) headerView);
        ThemeUtils.applyRtlToWindow(getWindow());
    }

    /**
     * Builds one row per account: the account name as label, the provider label as description,
     * and an intent to the provider's login activity carrying login_account_type and
     * login_account_name extras. Package and icon are added only when the description is non-null,
     * and an empty array yields an empty list.
     */
    private final List buildAccountItems(String providerLabel, String loginActivityClassName,
            AuthenticatorDescription authenticatorDescription, Account[] accounts) {
        List accountItems = new ArrayList();
        int accountCount = accounts.length;
        for (int i = 0; i < accountCount; i++) {
            Account account = accounts[i];
            Map item = new HashMap();
            Intent intent = new Intent();
            if (authenticatorDescription != null) {
                item.put("packageName", authenticatorDescription.packageName);
                item.put("iconId", authenticatorDescription.iconId);
            }
            item.put("activityCode", ACCOUNT_LOGIN_ACTIVITY_ID);
            intent.setClassName(this, loginActivityClassName);
            item.put("label", account.name);
            item.put("description", providerLabel);
            intent.putExtra("login_account_type", account.type);
            intent.putExtra("login_account_name", account.name);
            item.put("intent", intent);
            accountItems.add(item);
        }
        return accountItems;
    }

    /**
     * Starts the intent stored in the row at this position, using that row's activityCode as the
     * request code.
     */
    protected final void onItemClick(int position) {
        if (position > items.size()) {
            Log.e(TAG, "Got click event for item not in model.");
        } else {
            Map item = (Map) items.get(position);
            startActivityForResult((Intent) item.get("intent"),
                    ((Integer) item.get("activityCode")).intValue());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from a login row closes the screen; any other result code is logged and
        // the list stays open.
        if (requestCode == ACCOUNT_LOGIN_ACTIVITY_ID) {
            if (resultCode == RESULT_OK) {
                if ((data != null) && (data.getExtras() != null)) {
                    // The activation task gets the result intent and is started before the
                    // authenticator result is set and the activity finishes. A result without
                    // extras still closes the screen, but then no activation runs and no
                    // authenticator result is set.
                    new ActivationTask(this, data).execute(new Void[0]);
                    setAccountAuthenticatorResult(data.getExtras());
                }
                finish();
                return;
            }
            Log.w(TAG, "Got unrecognized result code: " + resultCode);
            return;
        } else if (requestCode == ABOUT_ACTIVITY_ID) {
            // Do Nothing
        } else {
            Log.w(TAG, "Got unrecognized request code: " + requestCode);
        }
    }

    /**
     * Request codes stored in each row; the negative ones mark rows that have no intent to start.
     */
    private static final int HEADER_ITEM_ACTIVITY_ID = -1;

    private static final int INVALID_ACTIVITY_ID = -2;

    private static final int ACCOUNT_LOGIN_ACTIVITY_ID = 10;

    private static final int ABOUT_ACTIVITY_ID = 11;

    private static final int MARKET_DETAILS_ACTIVITY_ID = 12;
}
