/*
 * A plain holder with no checks: every setter stores its value as given, and unset fields stay
 * null or 0. Usage is held in two forms, as preformatted text and as a raw byte count in
 * totalBytes.
 */
package data.manager.data.usage.track.data.model;

import android.net.Uri;

/**
 * One app row of the per-app usage list: who it is, its formatted foreground and background
 * usage, its share of the total and the bar length.
 */
public class AppUsageItem {

    private String appName;
    private int uid;
    private String packageName;
    /**
     * The icon is held as a Uri, so the item carries a reference to the image rather than the
     * image data.
     */
    private Uri iconUri;
    private String backgroundUsageText;
    private String foregroundUsageText;
    /**
     * The only raw number among the usage fields, in bytes. The text fields hold strings formatted
     * elsewhere, and nothing here derives them from this value.
     */
    private long totalBytes;
    private int progress;
    /**
     * Kept as ready text. No code here computes it from totalBytes or progress.
     */
    private String percentageText;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public void setIconUri(Uri iconUri) {
        this.iconUri = iconUri;
    }

    public String getBackgroundUsageText() {
        return backgroundUsageText;
    }

    public void setBackgroundUsageText(String backgroundUsageText) {
        this.backgroundUsageText = backgroundUsageText;
    }

    public String getForegroundUsageText() {
        return foregroundUsageText;
    }

    public void setForegroundUsageText(String foregroundUsageText) {
        this.foregroundUsageText = foregroundUsageText;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPercentageText() {
        return percentageText;
    }

    public void setPercentageText(String percentageText) {
        this.percentageText = percentageText;
    }
}
