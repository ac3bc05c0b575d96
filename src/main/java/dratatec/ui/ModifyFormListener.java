/*
 * Dispatches commands for a ModifyForm and for the AppEditForm it opens. Edit opens the editor,
 * and the editor's Save, Delete or Back brings the form back.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Open the editor, return from it, or pass the back command to the user listener
 */
final class ModifyFormListener implements CommandListener {
	private final ModifyForm owner;

    ModifyFormListener(ModifyForm form) {
        this.owner = form;
    }

    public final void commandAction(Command command, Displayable disp) {
    	if (command == ModifyForm.editCommand) {
    		owner.openEditor();
    	} else if (command == AppEditForm.saveCommand || command == AppEditForm.deleteCommand
    			|| command == AppEditForm.backCommand) {
    		owner.showForm();
    	} else if (command == ModifyForm.backCommand && owner.getUserListener() != null) {
    		owner.getUserListener().commandAction(command, disp);
    	}
    }
}
