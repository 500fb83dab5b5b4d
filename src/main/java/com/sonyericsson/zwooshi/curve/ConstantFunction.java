/*
 * Gives every call the same weight, ignoring both the date and the call record.
 */
package com.sonyericsson.zwooshi.curve;

import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.ranking.InteractionWeight;

import java.util.Date;

public final class ConstantFunction implements InteractionWeight {
    private float value = 0;
    
    public ConstantFunction(float value) {
        this.value = value;
    }
    
    @Override
    public final float weight(Date newest, CallRecord callRecord) {
        return this.value;
    }
}
