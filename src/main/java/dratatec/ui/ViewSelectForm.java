/*
 * Lets the user choose the module filter, view date and view window of a ViewSettings object. The
 * constructor builds the items, and populateChoices preselects the current settings. saveSelection
 * copies the chosen values back and stores the period in the View section, keyed by the filter.
 * The module popup appears only when allEntries is set. Otherwise the fixed filter is shown as
 * plain text.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.ConfigStore;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ViewSelectForm extends Form {
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command okCommand = new Command("OK", Command.OK, 2);

    private CommandListener listener = null;
    private CommandListener commandForwarder = null;
    private ViewSettings viewSettings = null;
    private ChoiceGroup moduleChoice = null;
    private DateField dateField = null;
    private ChoiceGroup windowChoice = null;

    public ViewSelectForm(ViewSettings viewSettings, CommandListener listener) {
        super("Select view");
        this.viewSettings = viewSettings;
        this.listener = listener;

        moduleChoice  = new ChoiceGroup("Modules", Choice.POPUP);
        dateField = new DateField("View date", DateField.DATE);
        // The window choices come straight from ViewSettings.periods, so their indices line up
        // with that array.
        windowChoice = new ChoiceGroup("View window", Choice.EXCLUSIVE, ViewSettings.periods, null);
        if (viewSettings.allEntries) {
            super.append(moduleChoice);
        } else {
            super.append(new StringItem("Module", viewSettings.filter));
        }
        super.append(dateField);
        super.append(windowChoice);

        populateChoices();
        addCommand(backCommand);
        addCommand(okCommand);
        commandForwarder = new ViewSelectFormListener(this);
        super.setCommandListener(commandForwarder);
    }

    private void populateChoices() {
        for (int i = 0; i < ViewSettings.periods.length; i++) {
            // When no period matches, the exclusive group keeps its default selection.
            if (viewSettings.period.equals(ViewSettings.periods[i])) {
                windowChoice.setSelectedIndex(i, true);
            }
        }

        if (viewSettings.allEntries) {
            AppContext context = AppContext.getInstance();
            ConfigStore store = context.getStore();
            Vector values = store.getValues("Apps", "ALL");
            // All is inserted first, which shifts every module one place, hence the i + 1 below.
            // With modules A and B and filter B, index 2 is selected.
            moduleChoice.append("All", null);
            for (int i = 0; i < values.size(); i++) {
                moduleChoice.append((String)values.elementAt(i), null);
                if (viewSettings.filter.equals(values.elementAt(i))) moduleChoice.setSelectedIndex(i + 1, true);
            }
        }

        dateField.setDate(viewSettings.loadedAt);
    }

    static void saveSelection(ViewSelectForm form) {
        AppContext context = AppContext.getInstance();
        ConfigStore store = context.getStore();

        if (form.viewSettings.allEntries) {
            // The filter is replaced only when the popup was shown, so a fixed filter keeps its
            // value.
            form.viewSettings.filter = form.moduleChoice.getString(form.moduleChoice.getSelectedIndex());
        }
        form.viewSettings.period = form.windowChoice.getString(form.windowChoice.getSelectedIndex());
        form.viewSettings.loadedAt = form.dateField.getDate();

        // The period is stored under the filter name, for example "All" when that entry was
        // chosen. The chosen date is kept only in the in-memory settings.
        store.setValue("View", form.viewSettings.filter, form.viewSettings.period);
    }

    static CommandListener getListener(ViewSelectForm form) {
        return form.listener;
    }
}
