/*
 * Save first stores the defaults. Every command, Save included, then reaches the outer listener as
 * OptionDefaultsForm.backCommand, so the outer listener only ever sees Back from this form.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OptionDefaultsFormListener implements CommandListener {
    private final OptionDefaultsForm owner;
    OptionDefaultsFormListener(OptionDefaultsForm owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == OptionDefaultsForm.saveCommand) {
           OptionDefaultsForm.saveDefaults(owner);
        }
        if (OptionDefaultsForm.getCommandListener(owner) != null) {
            OptionDefaultsForm.getCommandListener(owner).commandAction(OptionDefaultsForm.backCommand, displayable);
        }
    }
}
