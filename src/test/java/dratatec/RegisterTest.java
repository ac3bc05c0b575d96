package dratatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class RegisterTest {
    @Test
    public void registerRefusesAnEmptyCodeThenPairsAndOffersSyncAndEmail() throws Exception {
        Phone.standIn(new ByteArrayOutputStream());
        Phone.accept();
        Phone.open("Sync to website");
        Phone.press("Register");
        assertTrue(((StringItem) Phone.item("Registration")).getText().startsWith("ERROR: INVALID CODE 2."));
        // after the empty try, the code is typed on the menu's screen
        Phone.press("Back");
        Phone.open("Sync to website");
        ((TextField) Phone.item("Pairing Code")).setString("123456");
        Phone.press("Register");
        Phone.waitFor("Info");
        // The message names the installation ID, taken here from a new CommonSettings.
        assertEquals("Phone " + new dratatec.store.CommonSettings().getDevId() + " paired with account 123456", Phone.text());
        Phone.press("OK");
        Phone.open("Sync to website");
        assertEquals("Sync data", Phone.item("Sync data").getLabel());
        assertEquals("Email data", Phone.item("Email data").getLabel());
    }
}
