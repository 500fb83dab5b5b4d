/*
 * Weights a call by its age in whole days, read off a ValueCurve.
 */
package com.sonyericsson.zwooshi.curve;

import com.sonyericsson.zwooshi.calllog.CallRecord;
import com.sonyericsson.zwooshi.ranking.InteractionWeight;

import java.util.Date;

public final class CurveDecayFunction implements InteractionWeight {
    private final ValueCurve curve;

    public CurveDecayFunction(ValueCurve curve) {
        this.curve = curve;
    }
    
    @Override
    public final float weight(Date newest, CallRecord callRecord) {
        // Division truncates toward zero, so a call 36 hours old gives 1 day. A call a day or more
        // after newest goes negative, and valueAt treats that as position 0.
        int elapsedDays = (int)((newest.getTime() - callRecord.getDate().getTime()) / (1000 * 60 * 60 * 24));
        return this.curve.valueAt(elapsedDays);
    }
}
