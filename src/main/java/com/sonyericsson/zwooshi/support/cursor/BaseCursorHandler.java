/*
 * Cursor handler whose query result starts as null until setResult is called.
 */
package com.sonyericsson.zwooshi.support.cursor;

/**
 * Basic implementation of {@link CursorHandler} with no initial result.
 */
public abstract class BaseCursorHandler extends CursorHandler {

    /**
     * Creates a new CursorHandler with no initial result.
     */
    public BaseCursorHandler() {
        super(null);
    }
}
