/*
 * Builds every action name by joining the subclass's getPackagePrefix to a fixed suffix, so one
 * prefix yields the whole set: prefix P gives P.PICK_CONTACT, P.HARD_SYNC and so on.
 */
package com.sonyericsson.zwooshi.android.contacts.smart;

import com.sonyericsson.zwooshi.android.contacts.AccountProviderInfo;

abstract class BaseActionIntents implements AccountProviderInfo {

    public final String pickContactAction() {
        return getPackagePrefix() + ".PICK_CONTACT";
    }

    public final String invalidClientAction() {
        return getPackagePrefix() + ".INVALID_CLIENT";
    }

    public final String loginRequiredAction() {
        return getPackagePrefix() + ".LOGIN_REQUIRED";
    }

    public final String titleBarClickAction() {
        return getPackagePrefix() + ".TITLE_BAR_CLICK";
    }

    public final String hardSyncAction() {
        return getPackagePrefix() + ".HARD_SYNC";
    }

    public final String updateAllWidgetsAction() {
        return getPackagePrefix() + ".UPDATE_ALL_WIDGETS";
    }

    public final String triggerCallLogCheckAction() {
        return getPackagePrefix() + ".TRIGGER_CALL_LOG_CHECK";
    }

    public final String contactsUpdatedAction() {
        return getPackagePrefix() + ".CONTACTS_UPDATED";
    }

    public final String goOfflineAction() {
        return getPackagePrefix() + ".GO_OFFLINE";
    }

    /**
     * Called afresh on every lookup and never cached, so each action name reflects whatever prefix
     * this returns at that moment.
     */
    protected abstract String getPackagePrefix();
}
