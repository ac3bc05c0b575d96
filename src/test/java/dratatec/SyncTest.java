package dratatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Enumeration;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import dratatec.store.XfrView;
import dratatec.ui.ModuleRegistry;
import dratatec.ui.ScreenData;
import stubs.SyncServer;

public class SyncTest {
    static ByteArrayOutputStream mail = new ByteArrayOutputStream();
    static SyncServer site;

    @BeforeClass
    public static void pairThePhone() throws Exception {
        site = Phone.standIn(mail);
        Phone.accept();
        Phone.open("Sync to website");
        ((TextField) Phone.item("Pairing Code")).setString("654321");
        Phone.press("Register");
        Phone.waitFor("Info");
        Phone.press("OK");
    }

    /**
     * Sums getCount of an Owner XfrView over each module in ModuleRegistry; for example, it is 14
     * just after the sync and 15 after Load.
     */
    static int records() {
        int count = 0;
        for (Enumeration e = ModuleRegistry.getInstance().getModules(); e.hasMoreElements();) {
            count += new XfrView((ScreenData) e.nextElement(), "Owner").getCount();
        }
        return count;
    }

    @Test
    public void syncDataSendsEveryRecordThenLoadPutsTheAccountsOtherLinesInThePhone() throws Exception {
        long now = System.currentTimeMillis();
        // These two lines enter the account as if another phone had uploaded them, so the account
        // ends with the 14 lines the phone carries plus these 2, giving 16.
        site.hold("654321", "data|WGT|" + now + "|3|" + now + "|170|other phone");
        site.hold("654321", "data|WGT|" + (now + 1) + "|2|" + (now + 1) + "|171");
        Phone.open("Sync to website");
        Phone.pressItem("Sync data");
        Phone.waitFor("Load Data");
        // Lines sent back by the server are not yet among the phone's records while the Load Data
        // screen is up.
        assertEquals(14, records());
        assertEquals(16, site.lines("654321").size());
        assertEquals("Received 14 lines, the account holds 16", Phone.text());
        Phone.press("Load");
        assertEquals("Fitness Log", Phone.title());
        // Pressing Load adds one record: the count goes from 14 to 15.
        assertEquals(15, records());
        Phone.open("Weight", "History");
        String rows = Arrays.toString(Phone.entries());
        assertTrue(rows, rows.contains("170"));
        Phone.press("Back");
        Phone.press("Back");
    }

    @Test
    public void emailDataShowsTheReplyAndTheStandInWritesTheMail() throws Exception {
        Phone.open("Sync to website");
        Phone.press("Email");
        Phone.waitFor("Info");
        // Both numbers come from records() rather than a fixed count, so the assertion holds
        // whatever records the other tests left.
        assertEquals("Received " + records() + " lines, the account holds " + records(), Phone.text());
        assertTrue(mail.toString().startsWith("To: account 654321"));
        assertTrue(mail.toString().contains("data|CHK|"));
        Phone.press("OK");
        assertEquals("Fitness Log", Phone.title());
    }

    @Test
    public void withTheSiteDownTheServerCannotBeReached() throws Exception {
        String address = System.getProperty("sync.server");
        // Nothing listens on port 1 of the loopback address, so the connection fails.
        System.setProperty("sync.server", "http://127.0.0.1:1/sync/");
        Phone.open("Sync to website");
        Phone.pressItem("Sync data");
        Phone.waitFor("ERROR");
        // The address is restored before the assertions, so a failed assert cannot leave later
        // tests pointed at the dead port.
        System.setProperty("sync.server", address);
        assertEquals("Cannot connect to server", Phone.text());
        Phone.press("Cancel");
        assertEquals("Fitness Log", Phone.title());
    }
}
