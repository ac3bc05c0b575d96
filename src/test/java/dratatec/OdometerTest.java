/*
 * Checks that Log prefills Start with the last reading, 12230. After End is set to 12300 and
 * saved, the stored record holds start, end and trip 12300 - 12230 = 70, and reopening Log starts
 * at 12300.
 */
package dratatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import dratatec.store.XfrView;
import dratatec.ui.ModuleRegistry;

public class OdometerTest {
    @Test
    public void logStartsFromTheLastReadingAndComputesTheTrip() throws Exception {
        Phone.accept();
        Phone.open("Odometer", "Log");
        assertEquals("12230", ((TextField) Phone.item("Start")).getString());
        ((TextField) Phone.item("End")).setString("12300");
        Phone.press("Save");
        // Reads record 0 through a new XfrView over the ODO module; fields 1 to 3 hold start, end
        // and trip.
        String[] saved = new XfrView(ModuleRegistry.getInstance().findModule("ODO"), "Owner").fetchItem(0);
        assertArrayEquals(new String[] {"12230", "12300", "70"}, new String[] {saved[1], saved[2], saved[3]});
        Phone.open("Log");
        assertEquals("12300", ((TextField) Phone.item("Start")).getString());
    }
}
