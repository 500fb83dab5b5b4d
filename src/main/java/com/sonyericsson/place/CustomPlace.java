/*
 * Holds a free-form place name, as PlaceType.parse builds for text matching no constant, with
 * equality and hashing by that name alone.
 */
package com.sonyericsson.place;

import java.io.Serializable;

public final class CustomPlace implements Place, Serializable {
    private final String name;

    public CustomPlace(String name) {
        // Rejecting null here keeps equals, hashCode and toString from failing on the name.
        if (name == null) {
            throw new IllegalArgumentException("name must not be null.");
        }
        this.name = name;
    }
    
    @Override
    public final boolean equals(Object that) {
        boolean areEqual = true;
        
        if (this != that) {
            if (!(that instanceof CustomPlace)) {
                areEqual = false;
            } else {
                CustomPlace thatCustomPlace = (CustomPlace) that;
                // Case matters: PlaceType passes names upper-cased, but a directly built
                // CustomPlace("gym") is not equal to CustomPlace("GYM").
                if (!this.name.equals(thatCustomPlace.name)) {
                    areEqual = false;
                }
            }
        }
        return areEqual;
    }
    
    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }
    
    @Override
    public final String toString() {
        return this.getClass().getSimpleName() + "{name='" + this.name + "'}";
    }
}
