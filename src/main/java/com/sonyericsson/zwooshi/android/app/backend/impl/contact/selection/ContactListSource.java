package com.sonyericsson.zwooshi.android.app.backend.impl.contact.selection;

import java.util.List;

/**
 * Abstraction over the source of contacts.
 */
public interface ContactListSource {
    /**
     * Loads a page of contacts.
     *
     * @param pageSize the size of the page to load.
     * @return the loaded contacts.
     */
    List loadPage(int pageSize);
}
