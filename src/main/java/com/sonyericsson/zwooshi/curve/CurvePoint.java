/*
 * One control point, whose package-private fields ValueCurve reads directly.
 */
package com.sonyericsson.zwooshi.curve;

final class CurvePoint {
    int position;
    float value;

    public CurvePoint(int position, float value) {
        this.position = position;
        this.value = value;
    }
}
