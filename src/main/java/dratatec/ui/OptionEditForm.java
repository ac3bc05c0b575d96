/*
 * Shows a field's choices in an exclusive ChoiceGroup, with a text field for entering a new
 * option. addValue and deleteValue change only the ChoiceGroup. saveChoices joins its entries,
 * loads them into the field and stores them under "Options" by field key. The form installs its
 * own command listener and a ChoiceWatcher, so setCommandListener only records the outer listener.
 */
package dratatec.ui;

import dratatec.AppContext;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Edits the options of one choice field
 */
public final class OptionEditForm extends Form {
    public static final Command addAction = new Command("Add", Command.OK, 1);
    public static final Command deleteAction = new Command("Delete", Command.ITEM, 2);
    public static final Command backAction = new Command("Back", Command.BACK, 1);

    private CommandListener listener = null;
    private FormField field = null;
    private ChoiceGroup optionChoice = null;
    private TextField newOption = null;

    public OptionEditForm(FormField field) {
        super(field.label);
        this.field = field;
        optionChoice = new ChoiceGroup("Options", ChoiceGroup.EXCLUSIVE);
        for (int i = 0; i < field.choices.size(); i++) {
            optionChoice.append((String) field.choices.elementAt(i), null);
        }
        // New options are limited to 32 characters.
        newOption = new TextField("New option", "", 32, TextField.ANY);
        append(optionChoice);
        append(newOption);
        addCommand(backAction);
        addCommand(addAction);
        addCommand(deleteAction);
        super.setCommandListener(new OptionEditFormListener(this));
        setItemStateListener(new ChoiceWatcher(this));
    }

    public final void setCommandListener(CommandListener l) {
        listener = l;
    }

    static void addValue(OptionEditForm form) {
        // The input is trimmed; blank input is ignored and the text field keeps it. Duplicate
        // options are appended as well.
        String value = form.newOption.getString().trim();
        if (value.length() > 0) {
            form.optionChoice.append(value, null);
            form.newOption.setString("");
        }
    }

    static void deleteValue(OptionEditForm form) {
        int index = form.optionChoice.getSelectedIndex();
        // The index is -1 when no entry is selected, for example when the group is empty.
        if (index >= 0) {
            form.optionChoice.delete(index);
        }
    }

    static void saveChoices(OptionEditForm form) {
        String options = "";
        for (int i = 0; i < form.optionChoice.size(); i++) {
            // Joins the entries with commas, so "a" and "b" become "a,b"; an empty group gives "".
            if (i > 0) options += ',';
            options += form.optionChoice.getString(i);
        }
        // The field's encoded value is read before loadChoices replaces its choices.
        form.field.loadChoices(options, form.field.getEncodedValue());
        AppContext.getInstance().getStore().setValue("Options", form.field.key, options);
    }

    static CommandListener getCommandListener(OptionEditForm form) {
        return form.listener;
    }
}
