package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ForwardingCommandListener implements CommandListener
{
    private final MenuForm owner;

    ForwardingCommandListener(MenuForm form) {
        this.owner = form;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if(cmd == MenuForm.backCommand) {
            MenuForm.handleBack(owner);
        }
        if(MenuForm.getListener(owner) != null) {
            MenuForm.getListener(owner).commandAction(cmd, disp);
        }
    }
}
