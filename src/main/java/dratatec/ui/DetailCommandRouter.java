package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handle the clear command and save before passing the back command on
 */
final class DetailCommandRouter implements CommandListener {
	private final MarkScreen owner;
    public void commandAction(Command command, Displayable prev) {
    	if (command  == MarkScreen.clearCommand) {
    		owner.clearSelection();
    		return;
    	}
    	// Save, then pass the back command to the user listener
    	if (command == MarkScreen.backCommand) {
    		if (MarkScreen.getUserListener(owner) != null) {
    			owner.save();
    			MarkScreen.getUserListener(owner).commandAction(MarkScreen.backCommand, prev); return;
    		}
     	}
    }
    /**
               * @param viewForm
               */
    DetailCommandRouter(MarkScreen viewForm) {
            owner = viewForm;
    }
}
