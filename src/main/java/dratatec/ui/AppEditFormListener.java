package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Save or delete the edited record before the command is passed on
 */
final class AppEditFormListener implements CommandListener {
	private final AppEditForm owner;

    AppEditFormListener(AppEditForm form) {
        this.owner = form;
    }

    /**
     * Save and delete act on the record before the owner's listener hears the command, so it sees
     * the changed record. Commands other than save, delete and back stop here.
     */
    public final void commandAction(Command command, Displayable disp) {
    	if (command == AppEditForm.saveCommand) {
    		owner.saveFields();
    	} else if (command == AppEditForm.deleteCommand) {
    		AppEditForm.getRecord(owner).removeItem(AppEditForm.getRecordIndex(owner));
    	} else if (command != AppEditForm.backCommand) {
    		return;
    	}
    	// pass the command on to the listener
    	if (AppEditForm.getListener(owner) != null) {
    		AppEditForm.getListener(owner).commandAction(command, disp);
    	}
    }
}
