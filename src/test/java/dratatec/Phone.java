package dratatec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import stubs.SyncServer;

/**
 * Test helper: runs the DrataTec MIDlet in MicroEmulator's headless mode and
 * drives it as a user would, through its soft keys, lists, items and keys.
 */
public final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet with a home folder of its own; the terms screen shows */
    public static void start() throws Exception {
        // Deleting the temp file and making a folder of its name gives each start an empty home of
        // its own, and so a fresh store.
        File home = File.createTempFile("phone", "");
        home.delete();
        home.mkdirs();
        System.setProperty("user.home", home.getPath());
        Headless.main(new String[] {"--usesystemclassloader", "dratatec.DrataTec"});
        waitFor("Terms of Service");
    }

    /** Starts the MIDlet and accepts the terms: the main menu shows */
    public static void accept() throws Exception {
        start();
        press("Accept");
        waitFor("Fitness Log");
    }

    public static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return access().getCurrent();
    }

    public static String title() {
        return current().getTitle();
    }

    /** Waits until a screen with the title shows */
    public static void waitFor(String title) throws Exception {
        // Polls every 50 ms, up to 200 times, about 10 seconds. The loop tolerates there being no
        // screen yet.
        for (int i = 0; i < 200 && !(current() != null && title.equals(current().getTitle())); i++) {
            Thread.sleep(50);
        }
        if (!title.equals(current().getTitle())) {
            throw new AssertionError("expected screen " + title + " but was " + current().getTitle());
        }
    }

    public static Command command(Displayable d, String label) throws Exception {
        // getCommands is not public, so it is read by reflection. The first command with the label
        // wins.
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        throw new AssertionError("no command " + label + " on " + d.getTitle());
    }

    /** Presses the soft key with the label on the current screen */
    public static void press(String label) throws Exception {
        Displayable d = current();
        // Calls the command listener directly, as the soft key would, then waits for the screen
        // changes.
        access().commandAction(command(d, label), d);
        settle();
    }

    /** Waits until the screen changes queued so far are done */
    public static void settle() throws Exception {
        // Each round queues an empty task on the display's serial queue and waits for it to run.
        // Three rounds let work queued during earlier rounds finish too. Stops once the MIDlet is
        // gone.
        for (int round = 0; round < 3 && MIDletBridge.getMIDletAccess() != null; round++) {
            final Object done = new Object();
            // The lock is held while queueing, so the notify cannot come before the wait. Each
            // wait gives up after 5 seconds.
            synchronized (done) {
                access().getDisplay().callSerially(new Runnable() {
                    public void run() {
                        synchronized (done) {
                            done.notify();
                        }
                    }
                });
                done.wait(5000);
            }
        }
    }

    /** Opens the entries of the current list one after the other, as menu selections */
    public static void open(String... entries) throws Exception {
        for (int i = 0; i < entries.length; i++) {
            List list = (List) current();
            list.setSelectedIndex(indexOf(list, entries[i]), true);
            // The list's select command is private. Sending it acts as picking the entry.
            Field select = List.class.getDeclaredField("selCommand");
            select.setAccessible(true);
            access().commandAction((Command) select.get(list), list);
            settle();
        }
    }

    public static int indexOf(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return i;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + list.getTitle());
    }

    public static String[] entries() {
        List list = (List) current();
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Entries are trimmed, so padded labels compare equal.
            result[i] = list.getString(i).trim();
        }
        return result;
    }

    /** The item of the current form whose label starts with the text */
    public static Item item(String label) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            // The first item whose label starts with the text wins, so a short prefix may match an
            // earlier item. Items without a label are skipped.
            if (form.get(i).getLabel() != null && form.get(i).getLabel().startsWith(label)) {
                return form.get(i);
            }
        }
        throw new AssertionError("no item " + label + " on " + form.getTitle());
    }

    /** Presses the default command of the item with the label, as a button press */
    public static void pressItem(String label) throws Exception {
        Item item = item(label);
        // The item's default command and its listener are private, so they are read by reflection.
        // The item must have a listener.
        Field command = Item.class.getDeclaredField("defaultCommand");
        Field listener = Item.class.getDeclaredField("commandListener");
        command.setAccessible(true);
        listener.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
        settle();
    }

    /** The text of the current form's first item */
    public static String text() {
        return ((StringItem) ((Form) current()).get(0)).getText();
    }

    /** Starts the stand-in of the companion website and points the app at it */
    public static SyncServer standIn(ByteArrayOutputStream mail) throws Exception {
        SyncServer server = new SyncServer(new PrintStream(mail, true));
        // Binding port 0 picks a free port. It is closed so the server can listen on it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        server.listen(port);
        // The property holds the server's base URL with its trailing slash.
        System.setProperty("sync.server", "http://127.0.0.1:" + port + "/sync/");
        return server;
    }

    /** The n-th date field of the current form (the host keeps no label for them) */
    public static DateField date(int n) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            // n counts down only on date fields, so 0 gives the first and 1 the second.
            if (form.get(i) instanceof DateField && n-- == 0) {
                return (DateField) form.get(i);
            }
        }
        throw new AssertionError("no date field on " + form.getTitle());
    }

    /** Tells the current form that the item changed, as the phone does on input */
    public static void change(Item item) throws Exception {
        // fireItemStateListener is private in Form, so it is called by reflection.
        Method m = Form.class.getDeclaredMethod("fireItemStateListener", Item.class);
        m.setAccessible(true);
        m.invoke(current(), item);
        settle();
    }

    /** Presses a key of the current canvas by its game action */
    public static void key(int gameAction) throws Exception {
        // The current screen must be a Canvas. Its own key code for the game action is pressed.
        access().keyPressed(((Canvas) current()).getKeyCode(gameAction));
        settle();
    }
}
