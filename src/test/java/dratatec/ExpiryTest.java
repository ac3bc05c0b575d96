/*
 * Stores an expiry three days in the past before the terms are accepted, then checks that Add
 * shows the activation help instead of a form.
 */
package dratatec;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ExpiryTest {
    @Test
    public void anExpiredTrialShowsTheActivationHelpInsteadOfTheAddForm() throws Exception {
        Phone.start();
        AppContext.getInstance().getStore().setValue("expiry", "days",
                Long.toString(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000));
        Phone.press("Accept");
        // Accepting with an expired trial opens activation, which is cancelled to reach the menu.
        Phone.waitFor("Activate License");
        Phone.press("Cancel");
        Phone.open("Weight", "Add");
        assertEquals("Help", Phone.title());
        assertEquals("This installation requires activation. No new data can be added without activation.",
                ((StringItem) Phone.item("Activation Required")).getText());
    }
}
