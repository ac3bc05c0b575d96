/*
 * Draws a bar chart of the records in the current view, with the view's description across the top
 * and one record per row below it. The constructor loads the data, builds the navigator and view
 * settings over it, applies the stored period and date, and installs its own listener. After that,
 * setCommandListener only records the outer listener, which CalendarCanvasListener forwards
 * commands to. Arrow keys shift or change the view and repaint, and reload rescales the columns.
 * Painting loads each record in turn into the shared ScreenData, so field reads return the values
 * of the last loaded record.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.XfrView;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Charts the records of a view: one row a record with its label,
 * a bar for its value and the value.
 */
public final class CalendarCanvas extends Canvas {
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command changeViewCommand = new Command("Change View", Command.SCREEN, 2);

    /**
     * Package-private so that CalendarCanvasListener can forward commands to it; while it is null,
     * those commands are dropped.
     */
    CommandListener commandListener = null;
    private CommandListener internalListener = null;
    private ScreenData data = null;
    private XfrView navigator = null;
    private ViewSettings viewState = null;
    private int[] columnWidths = new int[3];

    public CalendarCanvas(ScreenData data) {
        this.data = data;
        // The data is loaded before the navigator and view settings are built over it.
        data.loadFromDatabase();
        navigator = new XfrView(data, "Owner");
        viewState = new ViewSettings(data.title);
        navigator.setView(viewState.period, viewState.loadedAt.getTime());
        addCommand(backCommand);
        addCommand(changeViewCommand);
        internalListener = new CalendarCanvasListener(this);
        // Calls the superclass directly because the override below only stores the listener; the
        // platform must deliver commands to the internal listener.
        super.setCommandListener(internalListener);
        reload();
    }

    /**
     * Keeps the internal listener in place and stores the caller's listener as the target for
     * forwarded commands.
     */
    public final void setCommandListener(CommandListener l) {
        commandListener = l;
    }

    /** Sizes the columns to the screen and repaints */
    public final void reload() {
        int[] widths = navigator.computeColumnWidths();
        int total = widths[0] + widths[1] + widths[2];
        for (int i = 0; i < 3; i++) {
            // Scales each column's share to the screen width. With widths 2, 3 and 1 (total 6) on
            // a 120-pixel screen, this gives 40, 60 and 20. When the total is 0, each column gets
            // a third.
            columnWidths[i] = (total > 0) ? widths[i] * getWidth() / total : getWidth() / 3;
        }
        repaint();
    }

    public final void showOptions() {
        AppContext.getInstance().getDisplay().setCurrent(new ViewSelectForm(viewState, internalListener));
    }

    public final void resume() {
        AppContext.getInstance().getDisplay().setCurrent(this);
    }

    protected final void paint(Graphics g) {
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int rowHeight = font.getHeight() + 2;
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.drawString(navigator.describeView(), 2, 0, Graphics.TOP | Graphics.LEFT);

        // Action 14 lists the field keys: the first gives the row label and the second the charted
        // value. With fewer than two keys, only the header line is drawn.
        Vector keys = data.getActionItems(14);
        if (keys.size() < 2) return;
        String labelKey = (String) keys.elementAt(0);
        String valueKey = (String) keys.elementAt(1);

        // Starts at 1 so the bar width below never divides by zero.
        int max = 1;
        for (int i = 0; i < navigator.getCount(); i++) {
            navigator.loadItem(i);
            max = Math.max(max, AppContext.parseIntValue(data.getFieldText(valueKey)));
        }
        for (int i = 0; i < navigator.getCount(); i++) {
            navigator.loadItem(i);
            // Row 0 holds the view description, so record i is drawn one row lower.
            int top = (i + 1) * rowHeight;
            String value = data.getFieldText(valueKey);
            g.setColor(0x000000);
            g.drawString(data.getFieldText(labelKey), 2, top, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x336699);
            // The bar width is proportional to the value against the largest value. A value of 50
            // with max 200 and a 82-pixel middle column gives 50*80/200 = 20 pixels.
            g.fillRect(columnWidths[0], top + 1, AppContext.parseIntValue(value) * (columnWidths[1] - 2) / max, rowHeight - 2);
            g.setColor(0x000000);
            g.drawString(value, columnWidths[0] + columnWidths[1], top, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
        case Canvas.LEFT:
            navigator.shiftView("PREV");
            break;
        case Canvas.RIGHT:
            navigator.shiftView("NEXT");
            break;
        case Canvas.UP:
            navigator.setViewMode("UP");
            break;
        case Canvas.DOWN:
            navigator.setViewMode("DOWN");
            break;
        // Keys that are not arrow keys return here without a repaint.
        default:
            return;
        }
        repaint();
    }

    static XfrView getNavigator(CalendarCanvas canvas) {
        return canvas.navigator;
    }

    static ViewSettings getViewState(CalendarCanvas canvas) {
        return canvas.viewState;
    }
}
