/*
 * Runs widget updates on a LooperThread, whose handler is an UpdateWidgetHandler bound to this
 * worker and the owning service.
 */
package com.sonyericsson.zwooshi.android.app.ui.widget;

import android.os.Handler;

import com.sonyericsson.zwooshi.support.LooperThread;

import java.util.concurrent.CountDownLatch;

public final class UpdateWidgetWorker extends LooperThread {

    final UpdateWidgetService service;
    /**
     * The latest nonzero start id seen by the handler, which it passes to stopSelfResult.
     */
    int startId;

    public UpdateWidgetWorker(final UpdateWidgetService service, final CountDownLatch latch) {
        super(latch);
        this.service = service;
    }

    @Override
    protected final Handler createHandler() {
        return new UpdateWidgetHandler(this);
    }
}
