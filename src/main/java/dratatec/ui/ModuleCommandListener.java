package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ModuleCommandListener implements CommandListener {
    private final OptionEditForm module;
    ModuleCommandListener(OptionEditForm form) {
        module = form;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == OptionEditForm.addAction) {
            OptionEditForm.addValue(module);
        } else if (command == OptionEditForm.deleteAction) {
            OptionEditForm.deleteValue(module);
        } else if (command == OptionEditForm.backAction) {
            OptionEditForm.saveChoices(module);
            if (OptionEditForm.getCommandListener(module) != null) {
                OptionEditForm.getCommandListener(module).commandAction(
                        OptionEditForm.backAction, displayable);
            }
        }
    }
}
