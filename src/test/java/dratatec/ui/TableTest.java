/*
 * Drives the Weight table canvas: editing the second row through its detail form, narrowing rows
 * with the date filter, and Delete All with both cancel and delete. Each change ends on a Confirm
 * screen that confirm() dismisses before the table is current again. weights reads the same
 * records directly, and setViewMode("") is called again before each read that follows a change.
 */
package dratatec.ui;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import dratatec.Phone;
import dratatec.store.XfrView;

public class TableTest {
    /** Dismisses the confirmation that the grid shows before it comes back */
    static void confirm() throws Exception {
        assertEquals("Confirm", Phone.title());
        Phone.press("OK");
    }

    @Test
    public void tableNavigatesEditsFiltersAndDeletesAll() throws Exception {
        Phone.accept();
        Phone.open("Weight", "Table");
        EntryListCanvas table = (EntryListCanvas) Phone.current();
        XfrView weights = new XfrView(ModuleRegistry.getInstance().findModule("WGT"), "Owner");
        assertEquals(2, weights.getCount());

        // the second row, edited in its detail form
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.FIRE);
        assertEquals("180.0", ((TextField) Phone.item("Weight")).getString());
        ((TextField) Phone.item("Weight")).setString("181");
        Phone.press("Save");
        confirm();
        assertEquals(table, Phone.current());
        weights.setViewMode("");
        assertEquals("181.0", weights.fetchItem(1)[1]);

        // the date filter keeps the rows of the chosen days
        Phone.press("View Filter");
        Calendar day = Calendar.getInstance();
        // The filter runs from midnight to 23:00 of the day that holds this instant, and the first
        // row it keeps holds 178.5.
        day.setTimeInMillis(1765400000000L);
        day.set(Calendar.HOUR_OF_DAY, 0);
        Phone.date(0).setDate(day.getTime());
        day.set(Calendar.HOUR_OF_DAY, 23);
        Phone.date(1).setDate(day.getTime());
        Phone.press("OK");
        confirm();
        assertEquals(table, Phone.current());
        Phone.key(Canvas.FIRE);
        assertEquals("178.5", ((TextField) Phone.item("Weight")).getString());
        Phone.press("Back");
        confirm();

        // Delete All asks first
        Phone.press("View Filter");
        Phone.press("No filter");
        confirm();
        Phone.press("Delete All");
        assertEquals("Delete All", Phone.title());
        // Cancel still ends on a Confirm screen, and both records remain.
        Phone.press("Cancel");
        confirm();
        weights.setViewMode("");
        assertEquals(2, weights.getCount());
        Phone.press("Delete All");
        Phone.press("Delete");
        confirm();
        assertEquals(table, Phone.current());
        weights.setViewMode("");
        assertEquals(0, weights.getCount());
    }
}
