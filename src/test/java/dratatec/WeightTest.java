/*
 * Exercises the Weight module: adding through the Add form, the History list with its view window,
 * editing and deleting from a row's detail form, and the Units default. One phone is started in
 * BeforeClass at the Weight menu. Each test presses Back to return there so the next test can open
 * its entries, and records added by one test remain for the others. Weights are stored in pounds
 * and shown in kilograms by converting with the factor 2.2.
 */
package dratatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import dratatec.store.XfrView;
import dratatec.ui.ModuleRegistry;
import dratatec.ui.ScreenMenu;

public class WeightTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.accept();
        Phone.open("Weight");
    }

    /**
     * month is 1-based here and Calendar's is 0-based, hence the minus one; the time is set to
     * noon, and milliseconds keep the current clock's value.
     */
    static Date day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, day, 12, 0, 0);
        return c.getTime();
    }

    /** Adds a weight from the Add form and comes back to the Weight menu */
    static void addWeight(Date date, String weight, int unit) throws Exception {
        Phone.open("Add");
        Phone.date(0).setDate(date);
        ((TextField) Phone.item("Weight")).setString(weight);
        ((ChoiceGroup) Phone.item("Unit")).setSelectedIndex(unit, true);
        Phone.press("Save");
        // Saving returns to a List, the Weight menu, so the caller can open the next entry.
        assertTrue(Phone.current() instanceof List);
    }

    static String rows() {
        return Arrays.asList(Phone.entries()).toString();
    }

    @Test
    public void addStoresKilogramsAsPoundsAndShowsThemBackInKilograms() throws Exception {
        // Unit index 1 is kg: 100 kg is stored as 220.0 lb, and converting 220 back gives 99.99,
        // not 100.
        addWeight(new Date(), "100", 1);
        assertEquals("Weight", Phone.title());
        // fetchItem(0)[1] is the value field of the first Owner record.
        assertEquals("220.0", new XfrView(ModuleRegistry.getInstance().findModule("WGT"), "Owner").fetchItem(0)[1]);
        Phone.open("History");
        assertTrue(rows(), rows().contains("99.99"));
        Phone.press("Back");
    }

    @Test
    public void historyShowsTheChosenViewAndTheEditedOrDeletedRow() throws Exception {
        addWeight(day(2026, 3, 15), "150", 0);
        Phone.open("History");
        List history = (List) Phone.current();
        // Entry 0 of History is the view header, so Detail on it opens the view form; the rows
        // after it are records.
        history.setSelectedIndex(0, true);
        Phone.press("Detail");
        Phone.date(0).setDate(day(2026, 3, 20));
        ((ChoiceGroup) Phone.item("View window")).setSelectedIndex(2, true);
        Phone.press("OK");
        assertTrue(Phone.current() instanceof ScreenMenu);
        // The header reads the window and the view date; the length counts that header plus each
        // row in the month.
        assertEquals("MONTH - 20/3/2026", Phone.entries()[0]);
        assertEquals(3, Phone.entries().length);
        assertTrue(rows(), rows().endsWith("150.0]"));
        assertTrue(rows(), rows().contains("15/3/2026 12:00"));

        // Index 2 is the last row, the 150 entry added above.
        history.setSelectedIndex(2, true);
        Phone.press("Detail");
        ((TextField) Phone.item("Weight")).setString("151");
        Phone.press("Save");
        assertTrue(Phone.current() instanceof ScreenMenu);
        assertTrue(rows(), rows().endsWith("151.0]"));

        history.setSelectedIndex(2, true);
        Phone.press("Detail");
        Phone.press("Delete");
        assertTrue(Phone.current() instanceof ScreenMenu);
        // After the delete, one row fewer remains beside the header.
        assertEquals(2, Phone.entries().length);
        Phone.press("Back");
    }

    @Test
    public void unitsSavesTheDefaultUnitThatTheWeightFormShows() throws Exception {
        Phone.open("Units");
        ((ChoiceGroup) Phone.item("Unit")).setSelectedIndex(1, true);
        Phone.press("Save");
        // The default unit is saved under Default/154, the kind code that UnitConverter handles
        // with kg and lb.
        assertEquals("kg", AppContext.getInstance().getStore().getValue("Default", "154"));
        Phone.open("History");
        ((List) Phone.current()).setSelectedIndex(0, true);
        Phone.press("Detail");
        ((ChoiceGroup) Phone.item("View window")).setSelectedIndex(4, true);
        Phone.press("OK");
        List history = (List) Phone.current();
        history.setSelectedIndex(history.size() - 1, true);
        Phone.press("Detail");
        // With kg as the default, the form shows the stored pound value divided by 2.2; for
        // example, 180 lb gives 180 / 2.2 = 81.818…, shown as 81.81.
        assertEquals("81.81", ((TextField) Phone.item("Weight")).getString());
        Phone.press("Back");
        Phone.press("Back");
    }
}
