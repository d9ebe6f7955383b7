package com.lanvotra.huodongji.util;

public class DistanceUtil {

    /**
     * A distance in metres as text: under 1000 m as "N m", else "N.N km". A text that is not a
     * number is returned as it is ("" for null).
     */
    public static String showDistance(String distance) {
        if (distance == null) {
            return "";
        }
        double metres;
        try {
            metres = Double.parseDouble(distance.trim());
        } catch (NumberFormatException e) {
            return distance;
        }
        if (metres < 1000) {
            return Math.round(metres) + " m";
        }
        return String.format(java.util.Locale.US, "%.1f km", metres / 1000);
    }
}
