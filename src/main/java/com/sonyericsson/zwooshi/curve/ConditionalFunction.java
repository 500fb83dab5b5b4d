/*
 * Hands weighting to one of two InteractionWeight functions, chosen for each call record by the
 * condition's a method; only the chosen function is evaluated.
 */
package com.sonyericsson.zwooshi.curve;

import com.google.common.base.Predicate;
import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.ranking.InteractionWeight;

import java.util.Date;

public final class ConditionalFunction implements InteractionWeight {
    private final Predicate condition;
    private final InteractionWeight trueFunction;
    private final InteractionWeight falseFunction;

    public ConditionalFunction(Predicate condition, InteractionWeight trueFunction, InteractionWeight falseFunction) {
        this.condition = condition;
        this.trueFunction = trueFunction;
        this.falseFunction = falseFunction;
    }
    
    @Override
    public final float weight(Date reference, CallRecord callRecord) {
        // The date and the record pass unchanged to the chosen function, so conditions can be
        // nested by using another ConditionalFunction as either branch.
        if (this.condition.apply(callRecord)) {
            return this.trueFunction.weight(reference, callRecord);
        }
        return this.falseFunction.weight(reference, callRecord);
    }
}
