/*
 * Routes an OptionEditForm's add, delete and back commands to that form's static helpers and
 * ignores all other commands. On back it saves the choices first and then passes backAction to the
 * form's outside listener, if one is set.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OptionEditFormListener implements CommandListener {
    private final OptionEditForm owner;
    OptionEditFormListener(OptionEditForm form) {
        owner = form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == OptionEditForm.addAction) {
            OptionEditForm.addValue(owner);
        } else if (command == OptionEditForm.deleteAction) {
            OptionEditForm.deleteValue(owner);
        } else if (command == OptionEditForm.backAction) {
            OptionEditForm.saveChoices(owner);
            if (OptionEditForm.getCommandListener(owner) != null) {
                OptionEditForm.getCommandListener(owner).commandAction(
                        OptionEditForm.backAction, displayable);
            }
        }
    }
}
