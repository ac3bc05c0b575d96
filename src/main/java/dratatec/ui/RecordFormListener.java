/*
 * Handles RecordForm commands. Save checks the displayed field, adds or replaces the record, and
 * only then tells the outer listener. Next and Prev move between fields only when the current one
 * passes the same check. Back is forwarded unchanged when an outer listener is set.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class RecordFormListener implements CommandListener
{
    private final RecordForm owner;

    RecordFormListener(RecordForm form) {
        this.owner = form;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        // the save command checks and saves the field content
        // before it is passed on to the listener.
        if(cmd == RecordForm.getSaveCommand(owner)) {
            // When the field fails the check, nothing is saved and the outer listener is not told,
            // so the form stays open for correction.
            if(RecordForm.checkInput(owner)) {
                RecordForm.saveRecord(owner);
            } else {
                return;
            }
            // then pass to listener
            if(RecordForm.getListener(owner) != null) {
                // The outer listener hears of the save only after the store has been written.
                RecordForm.getListener(owner).commandAction(RecordForm.getSaveCommand(owner), disp);
            }
        } else if(cmd == RecordForm.getNextCommand()) {
            RecordForm.goNext(owner);
        } else if(cmd == RecordForm.getPrevCommand()) {
            RecordForm.goPrev(owner);
        } else if (cmd == RecordForm.getBackCommand() && RecordForm.getListener(owner) != null) {
            RecordForm.getListener(owner).commandAction(RecordForm.getBackCommand(), disp);
        }
    }
}
