package data.manager.data.usage.track.data.model;

import java.util.Calendar;

/**
 * A time range to query, with the name shown for it. PeriodBuilder names its parts start time,
 * end time and name; the custom range calls the same parts start, end and title.
 */
public class UsagePeriod {

    private Calendar startTime;
    private Calendar endTime;
    private String name;

    public Calendar getStartTime() {
        return startTime;
    }

    public void setStartTime(Calendar startTime) {
        this.startTime = startTime;
    }

    public Calendar getEndTime() {
        return endTime;
    }

    public void setEndTime(Calendar endTime) {
        this.endTime = endTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Calendar getStart() {
        return startTime;
    }

    public void setStart(Calendar start) {
        this.startTime = start;
    }

    public Calendar getEnd() {
        return endTime;
    }

    public void setEnd(Calendar end) {
        this.endTime = end;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }
}
