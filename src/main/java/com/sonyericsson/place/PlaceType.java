/*
 * Turns free text into a Place: null or blank input gives DEFAULT, a known constant name gives
 * that constant, and anything else gives a CustomPlace.
 */
package com.sonyericsson.place;

public enum PlaceType implements Place {
    DEFAULT,
    HOME,
    WORK;
    
    public static Place parse(String placeValue) {
        return PlaceType.parseOrCustom(placeValue, DEFAULT);
    }
    
    private static Place parseOrCustom(String placeValue, Place defaultValue) {
        Place value = defaultValue;
        if (!(placeValue == null || placeValue.trim().equals(""))) {
            placeValue = placeValue.trim().toUpperCase();
            try {
                value = PlaceType.valueOf(placeValue);
            } catch (IllegalArgumentException e) {
                // Example: " home " is trimmed and upper-cased to HOME and matches; "gym" becomes
                // GYM, valueOf throws, and the result is CustomPlace("GYM").
                value = new CustomPlace(placeValue);
            }
        }
        return value;
    }
}
