/*
 * A single phone is started for all three tests, and each test ends back on the main menu so the
 * next one can open its entry from it.
 */
package dratatec;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

import dratatec.store.CommonSettings;

public class HelpTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.accept();
    }

    @Test
    public void helpShowsTheModuleHelp() throws Exception {
        Phone.open("Odometer", "Help");
        // The help form's first item must show exactly the help text that AppContext returns for
        // "ODO".
        assertEquals(AppContext.getInstance().getHelp("ODO"), ((StringItem) ((Form) Phone.current()).get(0)).getText());
        Phone.press("Back");
        assertEquals("Odometer", Phone.title());
        // The second Back leaves the Odometer menu for the main menu.
        Phone.press("Back");
    }

    @Test
    public void aboutShowsTheInstallationIdAndVersion() throws Exception {
        Phone.open("About");
        // The installation ID shown must match a newly created CommonSettings.
        assertEquals(new CommonSettings().getDevId(), ((StringItem) Phone.item("Installation ID")).getText());
        assertEquals("2.1", ((StringItem) Phone.item("Version")).getText());
        Phone.press("Back");
        assertEquals("Fitness Log", Phone.title());
    }

    @Test
    public void customActionsShowTheirAlerts() throws Exception {
        Phone.open("Download DCRs");
        assertEquals("Downloaded entries", ((Alert) Phone.current()).getString());
        Phone.press("Back");
        Phone.open("Submit DCRs");
        // The expected text is compared exactly, including its spelling.
        assertEquals("Submited entries", ((Alert) Phone.current()).getString());
        Phone.press("Back");
        assertEquals("Fitness Log", Phone.title());
    }
}
