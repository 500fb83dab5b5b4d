/*
 * Holds the string resource ids of one account provider's "login required" notification: its
 * ticker, title and text. Each provider returns one from getState and LoginRequiredReceiver reads
 * the three ids when it builds the notification.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.account;

/**
 * The texts an {@link AccountProvider} shows when its user must log in again.
 */
public final class ProviderState {

    /**
     * String resource id of the notification's ticker text.
     */
    public final int tickerTextId;

    /**
     * String resource id of the notification's title.
     */
    public final int titleTextId;

    /**
     * String resource id of the notification's message.
     */
    public final int messageTextId;

    /**
     * Constructor.
     * @param tickerResId String resource id of the ticker text.
     * @param titleResId String resource id of the title.
     * @param textResId String resource id of the message.
     */
    public ProviderState(final int tickerResId, final int titleResId, final int textResId) {
        this.tickerTextId = tickerResId;
        this.titleTextId = titleResId;
        this.messageTextId = textResId;
    }
}
