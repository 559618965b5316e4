/*
 * Converts user-entered weights, distances and heights between metric and imperial strings, and
 * adds two display helpers. Each unit method returns an empty string for null or empty input and
 * accepts a comma as the decimal separator. Output is formatted with Locale.US, so it always uses
 * a dot. Non-numeric input throws NumberFormatException from parseDouble.
 */
package com.aldazo.trackme.lite.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.aldazo.trackme.lite.classes.App;

import java.util.Locale;

public class Conversor {

    private static final double BASE_CONVERSAO_QUILOS_2_POUNDS  = 2.20462262;
    private static final double BASE_CONVERSAO_QUILOMETROS_2_MILHAS  = 0.621371192;
    private static final double BASE_CONVERSAO_METROS_2_FEET  = 3.2808399;

    /**
     * Rounds to a whole number: "70" kg gives 154.32 and is returned as "154". Going back, "154"
     * pounds gives 69.85 and returns "70".
     */
    public static String Quilos2Pounds(String quilos){
        return quilos == null || Utils.isEmptyDB(quilos) ? "" : String.format(Locale.US, "%.0f", Double.parseDouble(quilos.replace(",", ".")) * BASE_CONVERSAO_QUILOS_2_POUNDS);
    }

    public static String Pounds2Quilos(String pounds){
        return pounds == null || Utils.isEmptyDB(pounds) ? "" : String.format(Locale.US, "%.0f", Double.parseDouble(pounds.replace(",", ".")) / BASE_CONVERSAO_QUILOS_2_POUNDS);
    }

    /**
     * Keeps one decimal: "10" km returns "6.2", and "6.2" miles gives 9.978, which is returned as
     * "10.0".
     */
    public static String Quilometros2Milhas(String quilometros){
        return quilometros == null || Utils.isEmptyDB(quilometros) ? "" : String.format(Locale.US, "%.1f", Double.parseDouble(quilometros.replace(",", ".")) * BASE_CONVERSAO_QUILOMETROS_2_MILHAS);
    }

    public static String Milhas2Quilometros(String milhas){
        return milhas == null || Utils.isEmptyDB(milhas) ? "" : String.format(Locale.US, "%.1f", Double.parseDouble(milhas.replace(",", ".")) / BASE_CONVERSAO_QUILOMETROS_2_MILHAS);
    }

    public static String Metros2Feets(String metros){
        return metros == null || Utils.isEmptyDB(metros) ? "" : String.format(Locale.US, "%.0f", Double.parseDouble(metros.replace(",", ".")) * BASE_CONVERSAO_METROS_2_FEET);
    }

    public static String Feets2Metros(String pes){
        return pes == null || Utils.isEmptyDB(pes) ? "" : String.format(Locale.US, "%.0f", Double.parseDouble(pes.replace(",", ".")) / BASE_CONVERSAO_METROS_2_FEET);
    }

    /**
     * Scales dp to pixels with the application's display metrics, so the result depends on the
     * device density.
     */
    public static float DpToPixel(int dp) {
        Resources resources = App.getMyResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Uses powers of 1000. exp is the floor of log base 1000 of the byte count and picks the
     * prefix letter, so 1500000 gives exp 2, prefix M and "1.5 MB". Anything under 1000, including
     * zero or negatives, prints as plain bytes, and a non-numeric string throws
     * NumberFormatException.
     */
    public static String getSizeString(String sizeStr) {
        long bytes = Long.parseLong(sizeStr);
        boolean si = true;

        int unit = si ? 1000 : 1024;
        String result = "";
        if (bytes < unit)
            result = bytes + " B";
        else {
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? ("kMGTPE").charAt(exp-1) : ("KMGTPE").charAt(exp-1)) + (si ? "" : "i");
            result = String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }

        return result;
    }

}
