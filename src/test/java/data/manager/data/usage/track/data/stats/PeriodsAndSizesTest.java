/*
 * Checks PeriodBuilder's lists of named periods and DataSizeFormatter's text for byte counts, as
 * plain JUnit tests with no Robolectric runner. Period lists are compared by name, and the Total
 * entry's start and end are checked against the periods it spans. Byte counts are checked on each
 * side of the 1024 steps between units.
 */
package data.manager.data.usage.track.data.stats;

import data.manager.data.usage.track.data.model.UsagePeriod;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class PeriodsAndSizesTest {

    private static List<String> names(List<UsagePeriod> periods) {
        List<String> names = new ArrayList<>();
        for (UsagePeriod period : periods) {
            names.add(period.getName());
        }
        return names;
    }

    @Test
    public void dayPeriodsRunFromTodayBackAndEndWithATotalSpanningThemAll() {
        List<UsagePeriod> days = PeriodBuilder.getDayPeriods(7, null);
        // Seven days plus a Total entry make 8.
        assertEquals(8, days.size());
        assertEquals("Today", days.get(0).getName());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(yesterday.getTime()), days.get(1).getName());

        UsagePeriod total = days.get(7);
        assertEquals("Total", total.getName());
        // assertSame checks identity: Total holds the very Calendar objects of today's end and the
        // seventh day's start.
        assertSame(days.get(0).getEndTime(), total.getEndTime());
        assertSame(days.get(6).getStartTime(), total.getStartTime());
        assertTrue(days.get(1).getEndTime().after(days.get(1).getStartTime()));

        String today = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
        // With 30 days even the first entry is named by its date, not Today.
        assertEquals(today, PeriodBuilder.getDayPeriods(30, null).get(0).getName());
    }

    @Test
    public void weekMonthYearAndAllTimeListsHaveTheirNamesInOrder() {
        assertEquals(List.of("This Week", "Last Week", "Two Week Ago", "Three Week Ago", "Four Week Ago", "Total"),
                names(PeriodBuilder.getWeekPeriods(null)));

        List<String> months = names(PeriodBuilder.getMonthPeriods(null));
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, -5);
        assertEquals(7, months.size());
        // The entry at index 5 is the month five back from this one, named in full English; index
        // 6 is Total.
        assertEquals(month.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH), months.get(5));
        assertEquals("Total", months.get(6));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Three years counting back from the current one, then Total.
        assertEquals(List.of("" + year, "" + (year - 1), "" + (year - 2), "Total"), names(PeriodBuilder.getYearPeriods(null)));
        assertEquals(List.of("All Time"), names(PeriodBuilder.getAllTimePeriods(null)));
        assertEquals(List.of("Today"), names(PeriodBuilder.getTodayPeriods(null)));
    }

    @Test
    public void formatBytesPicksBinaryUnitsAndRoundsUp() {
        assertEquals("0 MB", DataSizeFormatter.formatBytes(0));
        // Below 1024 bytes the text is 0 MB, not a count of bytes.
        assertEquals("0 MB", DataSizeFormatter.formatBytes(1023));
        assertEquals("1 KB", DataSizeFormatter.formatBytes(1024));
        // 1536.1 / 1024 = 1.50010 KB, rounded up at one decimal to 1.6 KB.
        assertEquals("1.6 KB", DataSizeFormatter.formatBytes(1536.1));
        assertEquals("1 MB", DataSizeFormatter.formatBytes(1 << 20));
        assertEquals("2.5 GB", DataSizeFormatter.formatBytes(2.5 * (1L << 30)));
        assertEquals("1 TB", DataSizeFormatter.formatBytes(1L << 40));
        // 1 << 50 is 1024 TB, past the largest unit, and formats as an empty string.
        assertEquals("", DataSizeFormatter.formatBytes(1L << 50));
    }

    @Test
    public void formatBytesPartsSplitsValueAndUnit() {
        SizeText small = DataSizeFormatter.formatBytesParts(500);
        // 500 bytes is under 1 KB and splits into value 0 and unit KB.
        assertEquals("0", small.getValue());
        assertEquals("KB", small.getUnit());
        SizeText mega = DataSizeFormatter.formatBytesParts(3 * (1 << 20));
        assertEquals("3", mega.getValue());
        assertEquals("MB", mega.getUnit());
        assertEquals("0", DataSizeFormatter.formatBytesParts(0).getValue());
    }
}
