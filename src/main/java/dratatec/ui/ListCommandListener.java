package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ListCommandListener implements CommandListener {
    private final OptionDefaultsForm list;
    ListCommandListener(OptionDefaultsForm list) {
        this.list = list;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == OptionDefaultsForm.saveCommand) {
           OptionDefaultsForm.saveDefaults(list);
        }
        if (OptionDefaultsForm.getCommandListener(list) != null) {
            OptionDefaultsForm.getCommandListener(list).commandAction(OptionDefaultsForm.backCommand, displayable);
        }
    }
}
