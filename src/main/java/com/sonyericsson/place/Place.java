/*
 * Marker type with no members, shared by PlaceType and CustomPlace.
 */
package com.sonyericsson.place;

public interface Place {
    
}
