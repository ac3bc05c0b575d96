/*
 * Holds the single shared application state, the current Display and a ConfigStore built on first
 * use, and offers static helpers used across the screens. Callers obtain the object through
 * getInstance, set the Display at startup, and later read it back to switch screens. getStore and
 * getHelp share the same lazily built store. The helpers split delimited text, load images with a
 * blank fallback, turn millisecond times into short day and time text, and parse leading integers.
 * Failures in parsing and image loading are caught and turned into a fallback value.
 */
package dratatec;

import dratatec.store.ConfigStore;
import dratatec.store.RecordLog;
import dratatec.store.XfrView;
import dratatec.ui.ScreenData;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Global application context
 *
 */
public final class AppContext {
    private Display display = null;
    private ConfigStore store = null;

    private AppContext() {
        super();
        display = null;
    }

    private static AppContext instance = null;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public final void setDisplay(Display d) {
        display = d;
    }

    public final Display getDisplay() {
        return display;
    }

    public static XfrView newAppRecord(ScreenData app, String pfx) {
        return new XfrView(app, pfx);
    }

    public static void clearOwnerRecords() {
        RecordLog log = new RecordLog("DrataTec", "Owner");
        log.deleteAllEntries();
    }

    /**
     * Builds the default ConfigStore on the first call and returns that same object on every later
     * call.
     */
    public final ConfigStore getStore() {
        if (store == null)
            store = new ConfigStore();
        return store;
    }

    /**
     * Splits line at every sepChar and trims each piece, keeping empty pieces so field positions
     * stay fixed: with ',' the text "a, ,b," gives "a", "", "b", "". An empty line gives an empty
     * Vector, and line must not be null because its length is read before the try.
     */
    public static Vector splitString(final String line, int sepChar) {
        Vector ret = new Vector();

        if (line.length() <= 0)
            return ret;
        try {
            int len = line.length();
            int pos = line.indexOf(sepChar, 0);
            int last = 0;

            while (pos >= 0) {
                String val;

                if (last == pos) {
                    val = new String("");
                } else {
                    val = line.substring(last, pos);
                }
                ret.addElement(val.trim());
                last = pos + 1;
                pos = line.indexOf(sepChar, last);
            }
            String val;
            if (last < len) {
                val = line.substring(last);
            } else {
                val = new String("");
            }
            ret.addElement(val.trim());
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Load image from the jar file.
     * 
     * @param imageName
     *        name of the image to be loaded
     * @return the loaded image on success,
     *         empty image on a failure
     */
    public static Image loadImage(final String imageName) {
        String fmtImageName;
        Image image = null;

        // Only the part from the last slash onward is kept, so "icons/app.png" and "app.png" both
        // become "/app.png", a path at the root of the jar. A failed load is replaced below with a
        // 1x1 image, so callers never receive null.
        int pos = imageName.lastIndexOf('/');
        fmtImageName = (pos == -1) ? "/" + imageName : imageName
                .substring(pos);

        try {
            if (fmtImageName != null) {
                image = Image.createImage(fmtImageName);
            }
        } catch (Exception e) {
            image = null;
        }

        if (image == null) {
            image = Image.createImage(1, 1);
        }
        return image;
    }

    /**
     * Expects decimal milliseconds since the epoch as text, and any parse failure returns an empty
     * string instead of throwing.
     */
    public static String formatTimestamp(final String stime, int mode) {
        try {
            long time = Long.parseLong(stime);
            return formatDateTime(time, mode);
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Reads the fields in the default time zone. Mode 1 gives day/month/year, mode 2 gives
     * hour:minute, and any other mode gives both, separated by a space. Only minutes are
     * zero-padded, so 9 hours 5 minutes prints as "9:05". Calendar.MONTH counts from zero, hence
     * the added one.
     */
    public static String formatDateTime(final long time, int mode) {
        Date date = new Date(time);

        Calendar cal = Calendar.getInstance();

        cal.setTime(date);
        int dd = cal.get(Calendar.DAY_OF_MONTH);
        int mm = cal.get(Calendar.MONTH);
        int yyyy = cal.get(Calendar.YEAR);
        int hh = cal.get(Calendar.HOUR_OF_DAY);
        int mi = cal.get(Calendar.MINUTE);
        String result = "";

        switch (mode) {
        case 1:
            result += dd;
            result += "/";
            result += (mm + 1);
            result += "/";
            result += yyyy;
            break;
        case 2:
            result += hh;
            result += (mi < 10) ? ":0" : ":";
            result += mi;
            break;
        default:
            result += dd;
            result += "/";
            result += (mm + 1);
            result += "/";
            result += yyyy;
            result += " ";
            result += hh;
            result += (mi < 10) ? ":0" : ":";
            result += mi;
            break;
        }
        return result;
    }


    public final String getHelp(final String key) {
        store = getStore();
        String str = store.getValue( "Help", key);

        return str;
    }

    /**
     * Drops everything from the first dot before parsing, so "12.9" gives 12 and "-3.5" gives -3.
     * Text that still fails to parse, or a null, yields 0.
     */
    public static int parseIntValue(final String text) {
        int result = 0;
        String fldValue = text;

        try {
            int pos = fldValue.indexOf('.');

            if (pos != -1) {
                fldValue = fldValue.substring(0, pos);
            }
            result = Integer.parseInt(fldValue);
        } catch (Exception e) {
        }
        return result;
    }
}
