/*
 * Describes a curve over integer positions 0 to 29 by control points and evaluates it by linear
 * interpolation. The first valueAt call after any addPoint rebuilds a 30-entry cache. Positions up
 * to the first point take its value, positions between two points interpolate, and positions past
 * the last point keep the last value; with no points every entry is 0.
 */
package com.sonyericsson.zwooshi.curve;

import java.util.ArrayList;
import java.util.Iterator;

public final class ValueCurve {
    private ArrayList points = new ArrayList();
    private float[] cache = null;
    private final int size;
    
    public ValueCurve() {
        this.size = 30;
    }
    
    public final float valueAt(int position) {
        if (this.cache == null) {
            this.cache = new float[this.size];
            for (int i = 0; i < this.size; ++i) {
                float lastValue = 0;
                CurvePoint lastPoint = null;
                float value = 0;
                boolean found = false;
                
                int pointCount = this.points.size();
                // Points are scanned in insertion order, so the interpolation follows positions
                // only when points were added in ascending position.
                for (Iterator it = this.points.iterator(); it.hasNext();) {
                    CurvePoint point = (CurvePoint) it.next();
                    
                    if (lastPoint == null && i <= point.position) {
                        // before the first point
                        value = point.value;
                        found = true;
                        break;
                    }
                    
                    // Two points at the same position can never satisfy this range, so the
                    // division below never divides by zero. Example: points (0, 1.0) and (10, 0.0)
                    // give (1-0)/(0-10)*(5-0)+1 = 0.5 at position 5.
                    if (lastPoint != null && i > lastPoint.position && i <= point.position) {
                        // between lastPoint and point
                        value = (lastPoint.value - point.value) / (lastPoint.position - point.position)
                                    * (i - lastPoint.position) + lastPoint.value;
                        found = true;
                        break;
                    }
                    
                    lastPoint = point;
                    lastValue = lastPoint.value;
                }
                
                if (!found && pointCount > 0) {
                    // after the last point
                    value = lastValue;
                }
                
                this.cache[i] = value;
            }
        }
        
        if (position >= 0 && position < this.cache.length) {
            return this.cache[position];
        }
        // Positions beyond the end take the last entry, and negative positions take the first.
        if (position >= this.cache.length) {
            return this.cache[this.cache.length - 1];
        }
        
        return this.cache[0];
    }
    
    public final ValueCurve addPoint(int position, float value) {
        if (this.cache != null) {
            this.cache = null;
        }
        
        if (position < 0) {
            position = 0;
        }
        
        if (position > (this.size - 1)) {
            position = (this.size - 1);
        }
        
        this.points.add(new CurvePoint(position, value));
        return this;
    }
}
