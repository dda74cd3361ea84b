package data.manager.data.usage.track.data.stats;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Picks a binary unit (1 KB = 1024 bytes) and formats to at most one decimal place.
 */
public class DataSizeFormatter {

    // Decimal formatter for data size
    private static DecimalFormat formatter;

    /**
     * Returns formatted data size with unit
     */
    public static String formatBytes(double bytes){

        // The formatter is a shared static field, so concurrent calls on different threads share
        // one instance.
        formatter = new DecimalFormat("#.#");

        // Negative input fails every test and falls through to the final branch, yielding "".
        if (inRange(bytes, 0, 1L << 10)) {
            // Less than 1 KB
            return "0 MB";
        } else if (inRange(bytes, 1L << 10, 1L << 20)) {
            // Less than 1 MB
            return formatValue(bytes / (1L << 10))  + " KB";
        } else if (inRange(bytes, 1L << 20, 1L << 30)) {
            // Less than 1 GB
            return formatValue(bytes / (1L << 20))  + " MB";
        } else if (inRange(bytes, 1L << 30, 1L << 40)) {
            // Less than 1 TB
            return formatValue(bytes / (1L << 30))  + " GB";
        } else if (inRange(bytes, 1L << 40, 1L << 50)) {
            // Less than 1 PB
            return formatValue(bytes / (1L << 40))  + " TB";
        } else
            return  "";
    }

    /**
     * Return formatted value and unit
     */
    public static SizeText formatBytesParts(double bytes){
        // Returns an object with null value and unit when bytes is negative or at least 1 PB.
        SizeText sizeText = new SizeText();
        formatter = new DecimalFormat("#.#");

        // Unlike formatBytes, values under 1 KB report "0 KB" rather than "0 MB".
        if (inRange(bytes, 0, 1L << 10)) {
            // Less than 1 KB
            sizeText.setValue("0");sizeText.setUnit("KB");
        } else if (inRange(bytes, 1L << 10, 1L << 20)) {
            // Less than 1 MB
            sizeText.setValue(formatValue(bytes / (1L << 10)));sizeText.setUnit("KB");
        } else if (inRange(bytes, 1L << 20, 1L << 30)) {
            // Less than 1 GB
            sizeText.setValue( formatValue(bytes / (1L << 20)));sizeText.setUnit("MB");
        } else if (inRange(bytes, 1L << 30, 1L << 40)) {
            // Less than 1 TB
            sizeText.setValue( formatValue(bytes / (1L << 30)));sizeText.setUnit("GB");
        } else if (inRange(bytes, 1L << 40, 1L << 50)) {
            // Less than 1 PB
            sizeText.setValue( formatValue(bytes / (1L << 40)));sizeText.setUnit("TB");
        }

        return sizeText;
    }

    // Private method to decimal format data size value with rounding to UP
    // Private method for helping the public methods
    private static String formatValue(double value) {
        // Rounding up means any fraction bumps the last digit: 1536.1 bytes / 1024 = 1.50009...,
        // which prints as "1.6".
        formatter.setRoundingMode(RoundingMode.UP);
        return formatter.format(value);
    }

    // Private method for checking the range of data size
    // (helper method for the public methods)
    private static boolean inRange(double bytes, double start, double end){
        // Half-open range, so a value exactly on a boundary such as 1024 takes the larger unit and
        // prints "1 KB".
        return start <= bytes && bytes < end ;
    }
}
