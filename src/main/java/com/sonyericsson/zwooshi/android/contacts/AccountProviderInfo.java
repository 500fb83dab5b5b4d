/*
 * Names the intent actions one configuration uses: contact taps, settings taps, login-required and
 * client-outdated notices, syncs and widget updates. BaseActionIntents builds them from one prefix.
 */
package com.sonyericsson.zwooshi.android.contacts;

/**
 * The intent action names of one configuration.
 */
public interface AccountProviderInfo {

	/** @return the action of the broadcast sent when a contact in a widget is tapped */
	String pickContactAction();

	/** @return the action of the broadcast telling that this client version is outdated */
	String invalidClientAction();

	/** @return the action of the broadcast telling that a remote account needs a new login */
	String loginRequiredAction();

	/** @return the action of the broadcast sent when the widget's settings icon is tapped */
	String titleBarClickAction();

	/** @return the action that asks for a full (hard) sync */
	String hardSyncAction();

	/** @return the action that redraws all widgets */
	String updateAllWidgetsAction();

	/** @return the action that asks for a check of the call log */
	String triggerCallLogCheckAction();

	/** @return the action of the broadcast sent after the contacts were updated */
	String contactsUpdatedAction();

	/** @return the action sent when the account is gone and the app goes offline */
	String goOfflineAction();
}
