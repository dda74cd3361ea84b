/*
 * Holds a formatted data size split into its number text and its unit, as filled by
 * DataSizeFormatter.formatBytesParts.
 */
package data.manager.data.usage.track.data.stats;

public class SizeText {
    private String value;
    private String unit;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
