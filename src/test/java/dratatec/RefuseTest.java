/*
 * Refusing the terms ends the MIDlet, so no current MIDlet remains.
 */
package dratatec;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RefuseTest {
    @Test
    public void refuseEndsTheApp() throws Exception {
        Phone.start();
        Phone.press("Refuse");
        assertNull(MIDletBridge.getCurrentMIDlet());
    }
}
