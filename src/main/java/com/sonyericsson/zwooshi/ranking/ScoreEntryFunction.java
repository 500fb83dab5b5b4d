/*
 * Converts a map entry of contact key and summed score into a ContactScore; a non-Expiry key or
 * non-Float value throws ClassCastException.
 */
package com.sonyericsson.zwooshi.ranking;

import com.sonyericsson.zwooshi.calllog.Expiry;

import java.util.Map;
import com.google.common.base.Function;

final class ScoreEntryFunction implements Function {

    private ContactRanker ranker;
    ScoreEntryFunction(ContactRanker ranker) {
        this.ranker = ranker;
    }

    public Object apply(Object o) {
        Map.Entry entry = (Map.Entry) o;
        return new ContactScore((Expiry) entry.getKey(), ((Float) entry.getValue()));
    }
}
