/*
 * Tests RecordLog filtering, period views and entry replacement on logs built by log(), each under
 * its own store name so the tests do not see each other's records. The entries a, b and c sit at
 * 15 March noon, three days later and twenty days later. labels() joins their labels in
 * enumeration order, so "cba" means newest first.
 */
package dratatec.store;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.rms.RecordEnumeration;

import org.junit.BeforeClass;
import org.junit.Test;

import dratatec.Phone;

public class RecordLogTest {
    static final long DAY = 24L * 60 * 60 * 1000;
    static long march15;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        Calendar c = Calendar.getInstance();
        // Month 2 is March, because Calendar months start at 0; milliseconds are cleared so each
        // time is exact.
        c.set(2026, 2, 15, 12, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        march15 = c.getTime().getTime();
    }

    static String labels(RecordLog log) throws Exception {
        String result = "";
        for (RecordEnumeration e = log.enumerateEntries(); e.hasNextElement();) {
            result += log.getEntryLabel(e.nextRecordId());
        }
        return result;
    }

    static RecordLog log(String name) {
        RecordLog log = new RecordLog(name, "Owner");
        log.addEntry(march15, new String[] {"a", "Run"});
        // b's time is given in seconds, march15 / 1000 + 259200, and it still sorts between a and
        // c.
        log.addEntry(march15 / 1000 + 3 * 24 * 60 * 60, new String[] {"b", "Swim"});
        log.addEntry(march15 + 20 * DAY, new String[] {"c", "Run"});
        return log;
    }

    @Test
    public void theFieldFilterKeepsTheRecordsWithThatValueNewestFirst() throws Exception {
        RecordLog log = log("fieldFilter");
        assertEquals("cba", labels(log));
        log.setFilter(1, "Run");
        assertEquals("ca", labels(log));
    }

    @Test
    public void theTimeRangeKeepsTheRecordsWithinItInSecondsOrMilliseconds() throws Exception {
        RecordLog log = log("timeRange");
        // The range 16 to 19 March holds only b, on 18 March, even though b was given in seconds.
        log.setFilterRange(march15 + DAY, march15 + 4 * DAY);
        assertEquals("b", labels(log));
    }

    @Test
    public void thePeriodKeepsTheRecordsOfTheViewAndShiftsWithIt() throws Exception {
        RecordLog log = log("period");
        log.setViewTime(march15 + 5 * DAY);
        log.setPeriod("Week");
        assertEquals("ba", labels(log));
        // The month of 20 March holds a and b; c falls on 4 April, so NEXT moves to the month that
        // holds only c.
        log.setPeriod("Month");
        assertEquals("ba", labels(log));
        log.shiftView("NEXT");
        assertEquals("c", labels(log));
        // The quarter of April holds c; PREV gives January to March, which holds a and b; the year
        // holds all three.
        log.setPeriod("Quarter");
        assertEquals("c", labels(log));
        log.shiftView("PREV");
        assertEquals("ba", labels(log));
        log.setPeriod("Year");
        assertEquals("cba", labels(log));
        // from January 31st one month on is February, not March
        log.setViewTime(march15 - 43 * DAY);
        log.setPeriod("Month");
        log.shiftView("NEXT");
        log.shiftView("NEXT");
        assertEquals("ba", labels(log));
    }

    @Test
    public void onlyAnEntryWithItsOwnTimeReplacesAnotherOfThatTime() throws Exception {
        RecordLog log = log("duplicates");
        log.setFilter(1, "Run");
        // An entry at exactly a's time replaces a, so the Run filter then shows c and A.
        log.addEntry(march15, new String[] {"A", "Run"});
        assertEquals("cA", labels(log));
        // Field -1 with an empty value removes the filter.
        log.setFilter(-1, "");
        assertEquals("cbA", labels(log));
        // The forty entries added with time 0 replace nothing, giving 3 + 40 = 43 records.
        for (int i = 0; i < 40; i++) {
            log.addEntry(0, "now");
        }
        assertEquals(43, log.enumerateEntries().numRecords());
    }
}
