/*
 * The text form of DataUsage, with a total added for each network: ten string fields, each set and
 * read as given. Nothing here checks that a total matches its received and sent values, and any
 * field left unset stays null, so readers must handle missing text.
 */
package data.manager.data.usage.track.data.model;

/**
 * One row of Wi-Fi, SIM 1 and SIM 2 figures for a named period, already formatted as text.
 */
public class FormattedUsage {

    /**
     * Display label of the period; the row carries no time bounds.
     */
    private String name;
    private String wifiReceived;
    private String wifiSent;
    /**
     * Stored, not computed. Whatever string the caller formats is kept, even one that disagrees
     * with received plus sent.
     */
    private String wifiTotal;
    /**
     * The SIM fields follow the same received, sent, total pattern as Wi-Fi, in the same order as
     * the fields of DataUsage.
     */
    private String simOneReceived;
    private String simOneSent;
    private String simOneTotal;
    private String simTwoReceived;
    private String simTwoSent;
    private String simTwoTotal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWifiReceived() {
        return wifiReceived;
    }

    public void setWifiReceived(String wifiReceived) {
        this.wifiReceived = wifiReceived;
    }

    public String getWifiSent() {
        return wifiSent;
    }

    public void setWifiSent(String wifiSent) {
        this.wifiSent = wifiSent;
    }

    public String getWifiTotal() {
        return wifiTotal;
    }

    public void setWifiTotal(String wifiTotal) {
        this.wifiTotal = wifiTotal;
    }

    public String getSimOneReceived() {
        return simOneReceived;
    }

    public void setSimOneReceived(String simOneReceived) {
        this.simOneReceived = simOneReceived;
    }

    public String getSimOneSent() {
        return simOneSent;
    }

    public void setSimOneSent(String simOneSent) {
        this.simOneSent = simOneSent;
    }

    public String getSimOneTotal() {
        return simOneTotal;
    }

    public void setSimOneTotal(String simOneTotal) {
        this.simOneTotal = simOneTotal;
    }

    public String getSimTwoReceived() {
        return simTwoReceived;
    }

    public void setSimTwoReceived(String simTwoReceived) {
        this.simTwoReceived = simTwoReceived;
    }

    public String getSimTwoSent() {
        return simTwoSent;
    }

    public void setSimTwoSent(String simTwoSent) {
        this.simTwoSent = simTwoSent;
    }

    public String getSimTwoTotal() {
        return simTwoTotal;
    }

    public void setSimTwoTotal(String simTwoTotal) {
        this.simTwoTotal = simTwoTotal;
    }
}
