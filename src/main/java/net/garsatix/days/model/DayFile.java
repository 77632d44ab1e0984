package net.garsatix.days.model;

/**
 * The JSON body of a day synced to Drive.
 */
public final class DayFile {
    public int date;
    public String memo;
    public int style_id;
    public int sequence;
    public int notification;

    public String getFileTitle() {
        return date + " " + memo + ".json";
    }
}
