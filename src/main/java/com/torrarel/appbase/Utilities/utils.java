package com.torrarel.appbase.Utilities;

public class utils {

    /**
     * CSS colour of an ARGB int, alpha dropped: Color.RED gives "#FF0000".
     */
    public static String toHex(int color){
        // The mask keeps the low 24 bits and %06X pads them, so opaque blue gives "#0000FF".
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
