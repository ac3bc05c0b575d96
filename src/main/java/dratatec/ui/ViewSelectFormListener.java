/*
 * Handles ViewSelectForm commands: on OK it saves the form's selection first, and then it forwards
 * each command to the form's outer listener, if one is set.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ViewSelectFormListener implements CommandListener
{
    private final ViewSelectForm owner;

    ViewSelectFormListener(ViewSelectForm form) {
        this.owner = form;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if(cmd == ViewSelectForm.okCommand) {
            // Saving before forwarding means the outer listener sees the new selection when it
            // handles OK.
            ViewSelectForm.saveSelection(owner);
        }
        if(ViewSelectForm.getListener(owner) != null) {
            ViewSelectForm.getListener(owner).commandAction(cmd, disp);
        }
    }
}
