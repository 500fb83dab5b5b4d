/*
 * Converts a map entry of contact key and summed score into a ContactScore; a non-ContactKey key or
 * non-Float value throws ClassCastException.
 */
package com.sonyericsson.zwooshi.ranking;

import com.sonyericsson.zwooshi.calllog.ContactKey;

import java.util.Map;
import com.google.common.base.Function;

final class ScoreEntryFunction implements Function {

    private ContactRanker ranker;
    ScoreEntryFunction(ContactRanker ranker) {
        this.ranker = ranker;
    }

    public Object apply(Object o) {
        Map.Entry entry = (Map.Entry) o;
        return new ContactScore((ContactKey) entry.getKey(), ((Float) entry.getValue()));
    }
}
