package dratatec;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import dratatec.store.CommonSettings;

public class UnpairTest {
    @Test
    public void aPairingTheSiteDoesNotKnowIsForgotten() throws Exception {
        Phone.standIn(new ByteArrayOutputStream());
        Phone.start();
        new CommonSettings().setCommon("PC", "777777");
        Phone.press("Accept");
        Phone.open("Sync to website");
        Phone.pressItem("Sync data");
        Phone.waitFor("ERROR");
        assertEquals("Syncronization failed. Unknown pairing, please register again", Phone.text());
        // An unpair reply empties the stored code, and the form then shows an empty Pairing Code
        // field.
        assertEquals("", new CommonSettings().getCommon("PC"));
        Phone.press("OK");
        Phone.open("Sync to website");
        assertEquals("", ((TextField) Phone.item("Pairing Code")).getString());
    }
}
