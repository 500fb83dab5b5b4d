/*
 * Callback base for CursorQuery: the query reads result and stopped directly, and subclasses
 * change them with setResult and stop while it iterates.
 */
package com.sonyericsson.zwooshi.support.cursor;

import android.database.Cursor;

/**
 * CursorHandler, for easier handling of cursor/result.
 */
public abstract class CursorHandler<T> {
    /**
     * Package-private so CursorQuery can return it directly; it starts as the constructor
     * argument.
     */
    T result;
    /**
     * Never reset to false, so a handler reused after stop() handles no row of the next query.
     */
    boolean stopped = false;

    /**
     * Creates a handler with an initial {@link CursorQuery#query(Cursor, CursorHandler)}
     * result.
     *
     * @param initialResult the initial result object.
     */
    public CursorHandler(T initialResult) {
        result = initialResult;
    }

    /**
     * Call from {@link CursorHandler#onStart(Cursor)} or {@link CursorHandler#onRow(Cursor)}
     * to stop iterating.
     */
    protected final void stop() {
        stopped = true;
    }

    /**
     * Called by the {@link CursorQuery} for every row in the result.
     *
     * @param cursor the cursor being iterated.
     */
    protected abstract void onRow(Cursor cursor);

    /**
     * Called before iteration starts.
     *
     * @param cursor the cursor being iterated
     */
    protected void onStart(Cursor cursor) {
    }

    /**
     * Called when done iterating the cursor or stop() is called.
     *
     * @param cursor the cursor being iterated.
     * @param hadRows true if the query had at least one row.
     */
    protected void onFinished(Cursor cursor, boolean hadRows) {

    }

    /**
     * Explicitly set result object.
     *
     * @param result the result.
     */
    protected final void setResult(T result) {
        this.result = result;
    }

    /**
     * Returns the current result.
     *
     * @return the result that will be returned by the query.
     */
    protected final T getResult() {
        return result;
    }
}
