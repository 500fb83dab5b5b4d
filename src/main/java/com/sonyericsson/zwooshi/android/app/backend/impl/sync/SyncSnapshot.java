/*
 * What is kept of a sync payload after the sync: the server ids of its contacts in payload order
 * and its rankings per place. findByKey pairs them into OrderedContacts, so that a changed
 * aggregation method can reorder the contacts without asking the server. Serializable, so that
 * SyncResultStore can keep it in a file.
 */
package com.sonyericsson.zwooshi.android.app.backend.impl.sync;

import com.sonyericsson.place.Place;
import com.sonyericsson.zwooshi.android.app.backend.impl.model.RemoteContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The contact ids and rankings of the last sync payload.
 */
public final class SyncSnapshot implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList serverIds = new ArrayList();
    private final HashMap rankings = new HashMap();

    /**
     * Takes the contact server ids and the rankings of a payload; missing parts are kept empty.
     *
     * @param payload the payload
     */
    public SyncSnapshot(SyncPayload payload) {
        Collection items = payload.getContacts();
        if (items != null) {
            for (Iterator it = items.iterator(); it.hasNext();) {
                serverIds.add(((RemoteContact) it.next()).getServerId());
            }
        }
        if (payload.getContexts() != null) {
            rankings.putAll(payload.getContexts());
        }
    }

    /**
     * @param place the place of the ranking
     * @return the contacts ordered by the rankings of that place, or null when the payload had none
     */
    public OrderedContacts findByKey(Place place) {
        RankedData ranking = (RankedData) rankings.get(place);
        return ranking == null ? null : new OrderedContacts(serverIds, ranking);
    }

}
