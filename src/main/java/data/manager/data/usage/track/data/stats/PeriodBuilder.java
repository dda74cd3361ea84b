/*
 * Builds UsagePeriod time windows from Calendar arithmetic for network usage queries. The
 * single-window getters return one period for a preset: last hour, last 12 hours, today,
 * yesterday, week, month or all time. The list getters return consecutive day, week, month or year
 * windows, each followed by a "Total" entry that spans them. Every method works through the shared
 * static Calendar fields and hands them to buildPeriod, which wraps them in a new UsagePeriod.
 * Exceptions are swallowed, so a failure returns whatever had been built so far.
 */
package data.manager.data.usage.track.data.stats;

import android.content.Context;

import data.manager.data.usage.track.data.model.UsagePeriod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PeriodBuilder {

    // Last built period
    private static UsagePeriod period;

    /**
     * Each builder assigns fresh Calendar.getInstance() objects here before changing them, so
     * Calendars stored in periods returned earlier are never modified by a later call.
     */
    private static Calendar startCal;
    private static Calendar endCal;
    /**
     * In the list getters these alias the last entry's start and the first entry's end, so "Total"
     * shares Calendar objects with those two entries.
     */
    private static Calendar totalStartCal;
    private static Calendar totalEndCal;
    /**
     * Used only for the day names in getDayPeriods.
     */
    private static Calendar nowCal;

    // List of UsagePeriod
    private static List<UsagePeriod> periods;

    /**
     * Assigns the shared field period and returns it, so only the returned object should be kept.
     */
    private static UsagePeriod buildPeriod(Calendar startTime, Calendar endTime, String name){
        // A new UsagePeriod is made on each call, so entries in a list are distinct even though
        // the static field is reused. The Calendars are stored as passed, not copied.
        try{
            period = new UsagePeriod();
            period.setStartTime(startTime);
            period.setEndTime(endTime);
            period.setName(name);
        }catch (Exception e){}

        return period;
    }

    /**
     * The window runs from 23:59 of the previous day to 00:01 of the next day; seconds keep their
     * current value. At 14:20:33 on day D, it runs from D-1 23:59:33 to D+1 00:01:33.
     */
    public  static  UsagePeriod getTodayPeriod(Context context){
        try{
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();

            startCal.add(Calendar.DAY_OF_MONTH,-1);
            startCal.set(Calendar.HOUR_OF_DAY, 23);
            startCal.set(Calendar.MINUTE, 59);

            endCal.add(Calendar.DAY_OF_MONTH,1);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 1);

        }catch (Exception e){}

        return buildPeriod(startCal,endCal,"Today");
    }

    /**
     * Runs from one hour before now to two hours after; at 14:20 that is 13:20 to 16:20.
     */
    public  static  UsagePeriod getLastHourPeriod(Context context){
        try{
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();

            endCal.add(Calendar.HOUR_OF_DAY,2);
            startCal.add(Calendar.HOUR_OF_DAY,-1);

        }catch (Exception e){}

        return buildPeriod(startCal,endCal,"Last 1 Hour");
    }

    /**
     * The start is twelve hours back. The end is moved two hours ahead, then one day, then set to
     * 00:01. At 14:20 on day D the end is D+1 00:01, but at 23:00 the two hours cross midnight and
     * the end becomes D+2 00:01.
     */
    public  static  UsagePeriod getLast12HoursPeriod(Context context){
        try{
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();

            endCal.add(Calendar.HOUR_OF_DAY,2);
            startCal.add(Calendar.HOUR_OF_DAY,-12);

            endCal.add(Calendar.DAY_OF_MONTH,1);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 1);

        }catch (Exception e){}

        return buildPeriod(startCal,endCal,"Last 12 Hours");
    }

    /**
     * Runs from 23:59 two days ago to 00:00:01 today, covering all of yesterday. On day D that is
     * D-2 23:59 to D 00:00:01.
     */
    public  static  UsagePeriod getYesterdayPeriod(Context context){
        try{
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();

            startCal.add(Calendar.DAY_OF_MONTH,-2);
            startCal.set(Calendar.HOUR_OF_DAY, 23);
            startCal.set(Calendar.MINUTE, 59);

            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 0);
            endCal.set(Calendar.SECOND, 1);

        }catch (Exception e){}

        return buildPeriod(startCal,endCal,"Yesterday");
    }

    public  static  UsagePeriod getWeekPeriod(Context context){
        try{
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            endCal.add(Calendar.HOUR_OF_DAY,2);

            // The start is taken fresh and placed at 23:59 eight days back. On day D the window
            // runs from D-8 23:59 to two hours after now.
            startCal = Calendar.getInstance();
            startCal.add(Calendar.DAY_OF_MONTH,-8);
            startCal.set(Calendar.HOUR_OF_DAY, 23);
            startCal.set(Calendar.MINUTE, 59);

        }catch (Exception e){}

        return buildPeriod(startCal,endCal,"Week");
    }

    public  static  UsagePeriod getMonthPeriod(Context context){
        try{
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            endCal.add(Calendar.HOUR_OF_DAY,2);

            // Starts at 00:01 on the first day of the current month and ends two hours after now.
            startCal.set(Calendar.DAY_OF_MONTH, 1);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 1);

        }catch (Exception e){}

        return buildPeriod(startCal,endCal,"Month");
    }

    public  static  UsagePeriod getAllTimePeriod(Context context){
        try{
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            endCal.add(Calendar.HOUR_OF_DAY,2);

            // Starts at 23:59 on the same date one year earlier and ends two hours after now.
            startCal.add(Calendar.YEAR,-1);
            startCal.set(Calendar.HOUR_OF_DAY,23);
            startCal.set(Calendar.MINUTE,59);

        }catch (Exception e){}

        return buildPeriod(startCal,endCal,"All Time");
    }


    // Get a list of day periods
    public static  List<UsagePeriod> getDayPeriods(int maxDay,Context context){

        try{

            /**
             * Defining date format
             */
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");

            /**
             * Building a list of UsagePeriod
             */
            periods = new ArrayList<>();
            nowCal = Calendar.getInstance();
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            startCal.add(Calendar.DAY_OF_MONTH,-1);
            startCal.set(Calendar.HOUR_OF_DAY, 23);
            startCal.set(Calendar.MINUTE, 59);

            endCal.add(Calendar.DAY_OF_MONTH,1);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 1);
            totalEndCal = endCal;


            // The first entry covers today with the same bounds as getTodayPeriod. It is named
            // "Today", except that when maxDay is 30 it carries the date instead.
            if(maxDay != 30) {
                periods.add(buildPeriod(startCal,endCal,"Today"));
            } else {
                periods.add(buildPeriod(startCal,endCal,format.format(nowCal.getTime())));
            }

            // Entry i covers the day i days ago: from 23:59 on the day before it to 00:01 on the
            // day after it. Neighbouring entries overlap by about two minutes. maxDay 7 gives
            // today, six earlier days and Total, eight entries in all. With maxDay of 1 or less
            // the loop is skipped.
            for(int i=1;i<maxDay;i++){

                /**
                 * Start Time
                 */
                startCal = Calendar.getInstance();
                /**
                 * End Time
                 */
                endCal = Calendar.getInstance();
                nowCal = Calendar.getInstance();

                /**
                 * Constructing Periods
                 */
                nowCal.add(Calendar.DAY_OF_MONTH,-i);

                startCal.add(Calendar.DAY_OF_MONTH,-i-1);
                startCal.set(Calendar.HOUR_OF_DAY, 23);
                startCal.set(Calendar.MINUTE, 59);

                endCal.add(Calendar.DAY_OF_MONTH,-i+1);
                endCal.set(Calendar.HOUR_OF_DAY, 0);
                endCal.set(Calendar.MINUTE, 1);

                periods.add(buildPeriod(startCal,endCal,format.format(nowCal.getTime())));
            }

            // Total period spanning all of the above
            totalStartCal = startCal;
            // Total runs from the last entry's start to the first entry's end; with maxDay 7 that
            // is 23:59 seven days back to 00:01 tomorrow.
            periods.add(buildPeriod(totalStartCal,totalEndCal,"Total"));

        }catch (Exception e){}

        return periods;
    }

    // Return a list of month periods
    public static List<UsagePeriod> getMonthPeriods(Context context){

        try{
            periods = new ArrayList<>();
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            startCal.set(Calendar.DAY_OF_MONTH, 1);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 1);

            endCal.add(Calendar.HOUR_OF_DAY,2);
            totalEndCal = endCal;

            // Entries are named by the English month name, whatever the device language. The
            // current month runs from day 1 00:01 to two hours after now.
            periods.add(buildPeriod(startCal,endCal,startCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)));

            // Adds the five previous months, so the list holds the current month, five earlier
            // ones and Total, seven entries.
            for(int i=1;i<6;i++){
                startCal = Calendar.getInstance();
                endCal = Calendar.getInstance();

                startCal.add(Calendar.MONTH,-i);
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 1);

                endCal.add(Calendar.MONTH,-i);
                // The end is set to the month's actual last day at 23:59, so a 28-day month ends
                // on day 28.
                endCal.set(Calendar.DAY_OF_MONTH,endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                endCal.set(Calendar.HOUR_OF_DAY,23);
                endCal.set(Calendar.MINUTE,59);

                periods.add(buildPeriod(startCal,endCal,startCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH)));
            }

            // Total period spanning all of the above
            totalStartCal = startCal;
            // Total runs from day 1 of the month five months back to two hours after now.
            periods.add(buildPeriod(totalStartCal,totalEndCal,"Total"));

        }catch (Exception e){}

        return  periods;
    }

    // Return a list of year periods
    public static List<UsagePeriod> getYearPeriods(Context context){

        try{

            periods = new ArrayList<>();
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            startCal.set(Calendar.MONTH, 0);
            startCal.set(Calendar.DAY_OF_MONTH, 1);
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 1);

            endCal.add(Calendar.DAY_OF_MONTH,1);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 1);
            totalEndCal = endCal;

            // The current year runs from 1 January 00:01 to 00:01 tomorrow and is named by its
            // year number.
            periods.add(buildPeriod(startCal,endCal,Integer.toString(startCal.get(Calendar.YEAR))));

            for(int i=1;i<3;i++){
                startCal = Calendar.getInstance();
                endCal = Calendar.getInstance();

                startCal.add(Calendar.YEAR,-i);
                startCal.set(Calendar.MONTH, 0);
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 1);

                // Each earlier year ends at 00:01 on 1 January of the following year. In year Y
                // the entries are Y, Y-1, Y-2 and Total.
                endCal.add(Calendar.YEAR,-i+1);
                endCal.set(Calendar.MONTH, 0);
                endCal.set(Calendar.DAY_OF_MONTH,1);
                endCal.set(Calendar.HOUR_OF_DAY,0);
                endCal.set(Calendar.MINUTE,1);

                periods.add(buildPeriod(startCal,endCal,Integer.toString(startCal.get(Calendar.YEAR))));
            }

            // Total period spanning all of the above
            totalStartCal = startCal;
            // Total runs from 1 January of two years back to 00:01 tomorrow.
            periods.add(buildPeriod(totalStartCal,totalEndCal,"Total"));

        }catch (Exception e){}

        return periods;
    }

    // Return a list of All time periods
    public static List<UsagePeriod> getAllTimePeriods(Context context){

        try{

            periods = new ArrayList<>();
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            // A single window from the current time two years back to two hours after now.
            startCal.add(Calendar.YEAR,-2);

            endCal.add(Calendar.HOUR_OF_DAY,2);

            periods.add(buildPeriod(startCal,endCal,"All Time"));

        }catch (Exception e){}

        return periods;
    }

    // Return a list of week periods
    public static List<UsagePeriod> getWeekPeriods(Context context){
        // The loop reads entries 1 to 4 through i/7, so weekNames must have at least five entries.
        String[] weekNames = new String[]{"This Week", "Last Week","Two Week Ago","Three Week Ago","Four Week Ago"};

        try {
            periods = new ArrayList<>();
            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            startCal.add(Calendar.DAY_OF_MONTH,-7);
            startCal.set(Calendar.HOUR_OF_DAY, 23);
            startCal.set(Calendar.MINUTE, 59);

            endCal.add(Calendar.DAY_OF_MONTH,1);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 1);
            totalEndCal = endCal;

            /**
             * Name of period
             */
            periods.add(buildPeriod(startCal,endCal,weekNames[0]));

            int i = 7;

            // i takes 7, 14, 21 and 28, giving four earlier weeks. The list then holds six entries
            // including Total.
            while(i< 29){

                startCal = Calendar.getInstance();
                endCal = Calendar.getInstance();

                /**
                 * Constructing Periods
                 */
                startCal.add(Calendar.DAY_OF_MONTH,-i-7);
                startCal.set(Calendar.HOUR_OF_DAY, 23);
                startCal.set(Calendar.MINUTE, 59);

                // For i = 7 the week runs from 23:59 fourteen days back to 00:01 six days back,
                // overlapping the previous entry by about two minutes.
                endCal.add(Calendar.DAY_OF_MONTH,-i+1);
                endCal.set(Calendar.HOUR_OF_DAY, 0);
                endCal.set(Calendar.MINUTE, 1);

                /**
                 * Name of period
                 */
                periods.add(buildPeriod(startCal,endCal,weekNames[i/7]));
                i+=7;

            }

            // Total period spanning all of the above
            totalStartCal = startCal;
            // Total runs from 23:59 thirty-five days back to 00:01 tomorrow.
            periods.add(buildPeriod(totalStartCal,totalEndCal,"Total"));

        }catch (Exception e){}

        return periods;
    }

    // Return a list of today periods
    public static List<UsagePeriod> getTodayPeriods(Context context){

        try{

            periods = new ArrayList<>();

            startCal = Calendar.getInstance();
            endCal = Calendar.getInstance();
            startCal.add(Calendar.DAY_OF_MONTH,-1);
            startCal.set(Calendar.HOUR_OF_DAY, 23);
            startCal.set(Calendar.MINUTE, 59);

            endCal.add(Calendar.DAY_OF_MONTH,1);
            endCal.set(Calendar.HOUR_OF_DAY, 0);
            endCal.set(Calendar.MINUTE, 1);

            // A one-entry list with the same bounds as getTodayPeriod.
            periods.add(buildPeriod(startCal,endCal,"Today"));

        }catch (Exception e){}

        return periods;
    }

}
