/*
 * Builds one item for each field key listed in action 20 and stores each item's form index in the
 * field's position. saveDefaults reads the items back through those positions and stores their
 * encoded values under "Default" by field key. The form installs its own listener, so
 * setCommandListener only records the outer one.
 */
package dratatec.ui;

import dratatec.AppContext;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * Sets the default value of the fields named in action 20
 */
public final class OptionDefaultsForm extends Form {
    public static final Command saveCommand = new Command("Save", Command.OK, 1);
    public static final Command backCommand = new Command("Back", Command.BACK, 1);

    private CommandListener listener = null;
    private ScreenData data = null;

    public OptionDefaultsForm(ScreenData data) {
        super(data.title);
        this.data = data;
        Vector keys = data.getActionItems(20);
        for (int i = 0; i < keys.size(); i++) {
            FormField fld = data.findField((String) keys.elementAt(i));
            // Keys with no matching field are skipped; saveDefaults makes the same check, so it
            // only reads positions that were set here.
            if (fld != null) {
                // append returns the index of the new item, which saveDefaults later uses to find
                // it with get.
                fld.position = append(fld.createItem());
            }
        }
        addCommand(saveCommand);
        addCommand(backCommand);
        super.setCommandListener(new OptionDefaultsFormListener(this));
    }

    public final void setCommandListener(CommandListener l) {
        listener = l;
    }

    static void saveDefaults(OptionDefaultsForm form) {
        Vector keys = form.data.getActionItems(20);
        for (int i = 0; i < keys.size(); i++) {
            FormField fld = form.data.findField((String) keys.elementAt(i));
            if (fld != null) {
                // Copies the item's current input into the field before its encoded value is
                // stored.
                fld.readItem(form.get(fld.position));
                AppContext.getInstance().getStore().setValue("Default", fld.key, fld.getEncodedValue());
            }
        }
    }

    static CommandListener getCommandListener(OptionDefaultsForm form) {
        return form.listener;
    }
}
