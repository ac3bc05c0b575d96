/*
 * Handles every command of a FilterForm: it stores the chosen dates on OK and then passes each
 * command on to the form's outer listener, if one is set.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class FilterFormListener implements CommandListener
{
    private final FilterForm owner;

    FilterFormListener(FilterForm form) {
        this.owner = form;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if(cmd == FilterForm.okCommand) {
            // The dates are stored first, so the outer listener sees the new range when it handles
            // OK.
            FilterForm.updateDates(owner);
        }
        if(FilterForm.getListener(owner) != null) {
            FilterForm.getListener(owner).commandAction(cmd, disp);
        }
    }
}
