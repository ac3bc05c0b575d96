/*
 * Forwards only HelpForm's Back command to the help form's outer listener, when one is set; any
 * other command is ignored.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class HelpFormListener implements CommandListener
{
    private final HelpForm owner;

    HelpFormListener(HelpForm form) {
        this.owner = form;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if(cmd == HelpForm.backCommand) {
            if(HelpForm.getListener(owner) != null) {
                HelpForm.getListener(owner).commandAction(HelpForm.backCommand, disp);
            }
        }
    }
}
