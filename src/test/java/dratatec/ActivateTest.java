package dratatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ActivateTest {
    /**
     * Opens the activation entry from the current list, enters the number and presses Activate.
     */
    static void activate(String licence) throws Exception {
        Phone.open("Activation pending");
        // MicroEmulator's numeric fields take only int values: the 12 digits that a
        // phone's field takes are put in as its text
        Field text = TextField.class.getDeclaredField("field");
        // The field is private in the emulator's TextField, so it is opened by reflection.
        text.setAccessible(true);
        text.set(Phone.item("License Number"), licence);
        Phone.press("Activate");
    }

    @Test
    public void activationRefusesAWrongKeyOnThePhoneAndOtherNumbersOnline() throws Exception {
        // The stream collects what the server writes.
        Phone.standIn(new ByteArrayOutputStream());
        Phone.accept();
        // digits 5 to 8 hold 16, which no installation's key can hold
        activate("123400161234");
        assertEquals("ERROR", Phone.title());
        assertEquals("Invalid Activation Key", Phone.text());
        Phone.press("Cancel");

        // A number that passes the phone's check must still be refused online, and the expiry
        // count must stay non-zero after the refusal.
        activate("12345");
        Phone.waitFor("ERROR");
        assertEquals("Activation failed. The licence server refuses licence 12345", Phone.text());
        Phone.press("Cancel");
        assertNotEquals(0, AppContext.getInstance().getStore().getExpiryDays());

        Displayable form = Phone.current();
        // An empty number opens a fresh Activate License form, not an error.
        activate("");
        assertEquals("Activate License", Phone.title());
        assertNotSame(form, Phone.current());

        // after the empty try, the menu's screen is the one read
        Phone.press("Cancel");
        activate("4321");
        Phone.waitFor("ERROR");
        assertEquals("Activation failed. The licence server refuses licence 4321", Phone.text());
    }
}
