/*
 * Keeps, for each list title, the chosen entry in the store's "Settings" area. loadSettings
 * selects the stored entry, validateSelection stores the selected one, and deleteSelected removes
 * an entry from the list but not from the store.
 */
package dratatec.ui;

import dratatec.AppContext;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

/**
 * List of the entries of a sub menu; Save stores the chosen entry
 */
public final class SettingsList extends List {
    /**
     * Save has the BACK type, so the platform places it as the list's back action.
     */
    private static final Command saveCommand = new Command("Save", Command.BACK, 1);
    private static final Command deleteCommand = new Command("Delete", Command.ITEM, 2);

    public CommandListener commandListener = null;

    public SettingsList(CommandListener listener, String title, int mode) {
        super(title, List.EXCLUSIVE);
        commandListener = listener;
        addCommand(saveCommand);
        addCommand(deleteCommand);
        super.setCommandListener(new SettingsListListener(this));
    }

    /** Selects the entry stored for this list */
    public final void loadSettings(Hashtable path) {
        String chosen = AppContext.getInstance().getStore().getValue("Settings", getTitle());
        for (int i = 0; i < size(); i++) {
            // If several entries match, the last match stays selected. With no match, or nothing
            // stored, the selection is left as it was.
            if (getString(i).equals(chosen)) {
                setSelectedIndex(i, true);
            }
        }
    }

    public final void validateSelection() {
        // An empty list has no selection, so nothing is stored.
        if (getSelectedIndex() >= 0) {
            AppContext.getInstance().getStore().setValue("Settings", getTitle(), getString(getSelectedIndex()));
        }
    }

    public final void deleteSelected() {
        if (getSelectedIndex() >= 0) {
            // Only the list changes; a value stored earlier for this title stays in the store.
            delete(getSelectedIndex());
        }
    }
}
