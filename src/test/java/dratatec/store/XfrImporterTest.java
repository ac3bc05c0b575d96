/*
 * Tests XfrImporter on server replies fed in ten-byte chunks, so lines are split across chunk
 * ends, then imported into a second store and read back. reply() clears both stores before use and
 * resets the line store before returning it.
 */
package dratatec.store;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Gauge;

import org.junit.BeforeClass;
import org.junit.Test;

import dratatec.Phone;

public class XfrImporterTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    static XfrImporter reply(String name, String text) throws Exception {
        XfrImporter reply = new XfrImporter(name + "Reply");
        reply.clear();
        // a reply arrives in chunks, one after the other, that may end inside a line
        for (int i = 0; i < text.length(); i += 10) {
            byte[] chunk = text.substring(i, Math.min(i + 10, text.length())).getBytes();
            reply.storeChunk(chunk, chunk.length);
            Thread.sleep(2);
        }
        XfrImporter lines = new XfrImporter(name);
        lines.clear();
        // The Gauge, ranging from 0 to 100, is passed as the progress display for the import.
        lines.importFrom(reply, new Gauge("", false, 100, 0));
        lines.reset();
        return lines;
    }

    @Test
    public void linesSplitAcrossChunksAreImportedAndLookedUp() throws Exception {
        XfrImporter lines = reply("lookup", "xfr|status|ok\nxfr|msg|Got 3 lines\ndata|WGT|1765000000|180|\nxfr|type|both");
        assertEquals("ok", lines.lookupValue("xfr", "status"));
        assertEquals("Got 3 lines", lines.lookupValue("xfr", "msg"));
        assertEquals("both", lines.lookupValue("xfr", "type"));
        // A key with no line yields an empty string.
        assertEquals("", lines.lookupValue("xfr", "expiry"));
        // Only the single data|WGT line is counted.
        assertEquals(1, lines.countRecords("data", "WGT"));
    }

    @Test
    public void applyConfigSetsTheConfLinesAndAddsScreenLines() throws Exception {
        ConfigStore config = new ConfigStore("applyConfig");
        config.setValue("Help", "WGT", "old help");
        config.storeValue("Screen", "WGT", "14,Chart,201,301");
        XfrImporter lines = reply("apply", "conf|1|Help|WGT|new help\nconf|2|Screen|WGT|20,Units,154\nconf|3|Short|x\nxfr|status|ok\n");
        assertEquals(2, lines.applyConfig(config, new Gauge("", false, 100, 0)));
        assertEquals("new help", config.getValue("Help", "WGT"));
        // The Help value is replaced, while the new Screen line is added beside the stored one,
        // making two.
        assertEquals(2, config.countValues("Screen", "WGT"));
    }
}
