/*
 * Adds one weight on 15 March 2026, opens the Weight chart, and sets a month view on that day. It
 * then checks the navigator's count and the painted bar, and that the arrow keys move the period
 * and change the view window.
 */
package dratatec.ui;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import dratatec.Phone;

public class ChartTest {
    @Test
    public void chartShowsTheRowsOfTheViewThatTheKeysAndTheViewFormMove() throws Exception {
        Phone.accept();
        Phone.open("Weight", "Add");
        Calendar march = Calendar.getInstance();
        march.set(2026, 2, 15, 12, 0, 0);
        Phone.date(0).setDate(march.getTime());
        ((TextField) Phone.item("Weight")).setString("150");
        Phone.press("Save");

        Phone.open("Chart");
        CalendarCanvas chart = (CalendarCanvas) Phone.current();
        // Change View opens the view form; OK returns to the same chart instance.
        Phone.press("Change View");
        Phone.date(0).setDate(march.getTime());
        ((ChoiceGroup) Phone.item("View window")).setSelectedIndex(2, true);
        Phone.press("OK");
        assertEquals(chart, Phone.current());
        assertEquals("MONTH - 15/3/2026", CalendarCanvas.getNavigator(chart).describeView());
        assertEquals(1, CalendarCanvas.getNavigator(chart).getCount());

        // the bar of the one row is painted
        Image image = Image.createImage(chart.getWidth(), chart.getHeight());
        chart.paint(image.getGraphics());
        int[] pixels = new int[chart.getWidth()];
        int row = 0;
        // Scans rows from the top for a pixel of colour 0x336699, with the mask dropping alpha,
        // and stops at the first row found; row > 0 only proves the bar was drawn.
        for (int y = 0; y < chart.getHeight() && row == 0; y++) {
            image.getRGB(pixels, 0, chart.getWidth(), 0, y, chart.getWidth(), 1);
            for (int x = 0; x < pixels.length; x++) {
                if ((pixels[x] & 0xFFFFFF) == 0x336699) {
                    row = y;
                }
            }
        }
        assertEquals(true, row > 0);

        // RIGHT moves to April, which holds no rows; LEFT returns to March with its one row.
        Phone.key(Canvas.RIGHT);
        assertEquals(0, CalendarCanvas.getNavigator(chart).getCount());
        Phone.key(Canvas.LEFT);
        assertEquals(1, CalendarCanvas.getNavigator(chart).getCount());
        // UP changes the window from MONTH to WEEK, and two DOWN presses from WEEK reach YEAR.
        Phone.key(Canvas.UP);
        assertEquals("WEEK", CalendarCanvas.getNavigator(chart).getCurrentView());
        Phone.key(Canvas.DOWN);
        Phone.key(Canvas.DOWN);
        assertEquals("YEAR", CalendarCanvas.getNavigator(chart).getCurrentView());
        Phone.press("Back");
        assertEquals("Weight", Phone.title());
    }
}
