/*
 * Edits one record of a ScreenData template through an XfrView. The one-argument constructor
 * starts a blank entry under the Owner prefix with recordIndex -1. The four-argument constructor
 * loads an existing record by id and also offers Delete. loadFields appends an item for each
 * action field and its optional unit field and remembers the position returned by append.
 * saveFields reads the items back from those positions, converts values with their units, and then
 * adds or replaces the record. Commands first reach an AppEditFormListener, and the static package
 * accessors expose the outside listener, the record index and the record.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.XfrView;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class AppEditForm extends Form {
    public static final Command backCommand = 
        new Command("Back", Command.BACK, 2);
    public static final Command saveCommand = 
        new Command("Save", Command.BACK, 1);
    public static final Command deleteCommand = 
        new Command("Delete", Command.ITEM, 3);
    private ScreenData app = null;
    private XfrView record = null;
    private CommandListener listener = null;
    private CommandListener commandForwarder = null;
    private int recordIndex = -1;
    private int mode = 1;

    /** View and input sub screen */
    public AppEditForm(ScreenData template) {
        super(template.title);
        // mode must be set before setupCommands, which picks the commands from it.
        mode = 1;
        record = new XfrView(template, "Owner");
        app = template;
        // Clears the template's values so the blank entry starts without values left from earlier
        // use.
        app.clearFieldValues();
        setupCommands();
        loadFields();
    }

    /** View and input sub screen */
    public AppEditForm(ScreenData template, XfrView log, int recordID, 
            CommandListener list) {
        super(template.title);
        mode = 2;
        record = log;
        app = template;
        recordIndex = recordID;
        setupCommands();
        // Goes through the override below, so list is only stored as the forwarder and the
        // internal listener stays installed.
        setCommandListener(list);
        record.loadItem(recordIndex);
        loadFields();
    }

    private void setupCommands() {
        switch (mode) {
        // Mode 2 falls through and also adds Save. Modes 1 and 3 get Save only, and every mode
        // gets Back.
        case 2:
            addCommand(deleteCommand);
        case 1:
        case 3:
            addCommand(saveCommand);
            break;
        default:
            break;
        }
        addCommand(backCommand);
        listener = new AppEditFormListener(this);
        // super is called directly because this class overrides setCommandListener to record only
        // a forwarder.
        super.setCommandListener(listener);
    }

    public final void setCommandListener(CommandListener forwarder) {
        commandForwarder = forwarder;
    }

    private void loadFields() {
        deleteAll();
        setTitle(app.title);
        if (app == null)
            return;
        setTitle(app.title);
        final Vector actionItems = app.getActionItems(1);
        app.validateOdometer(1, record);
        for (Enumeration e = actionItems.elements(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            FormField fld = app.findField(key);
            if (fld != null) {
                // append returns the item's index, which is stored so saveFields can fetch the
                // same item with get.
                fld.position = append(fld.createItem());
                FormField unit = fld.getUnitField();
                if (unit != null) {
                    unit.position = append(unit.createItem());
                }
            }
        }
    }

    protected final void saveFields() {
        if (app == null) {
            return;
        }
        final Vector actionItems = app.getActionItems(1);

        for (Enumeration e = actionItems.elements(); e.hasMoreElements();) {
            String key = (String)e.nextElement();
            FormField fld = app.findField(key);
            if (fld != null) {
                fld.readItem(get(fld.position));
                FormField unit = fld.getUnitField();
                if (unit != null) {
                    unit.readItem(get(unit.position));
                    // The unit item is read first so that convertValue sees the unit chosen on
                    // screen.
                    fld.convertValue(unit.getEncodedValue());
                }
            }
        }
        app.validateOdometer(2, record);
        // A negative index, as set by the blank-entry constructor, adds a new record. Otherwise
        // the loaded record is replaced.
        if (recordIndex < 0) {
            record.addRecord(app);
        } else {
            record.replaceItem(recordIndex, app);
        }
    }

    /** Activates the form */
    public final void show() {
        AppContext context = AppContext.getInstance();
        Display display = context.getDisplay();
        display.setCurrent(this);
    }

    static CommandListener getListener(AppEditForm form) {
        return form.commandForwarder;
    }

    static int getRecordIndex(AppEditForm form) {
        return form.recordIndex;
    }

    static XfrView getRecord(AppEditForm form) {
        return form.record;
    }
}
