package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handle the clear command and save before passing the back command on
 */
final class MarkScreenListener implements CommandListener {
	private final MarkScreen owner;
    public void commandAction(Command command, Displayable disp) {
    	// Clear only changes the selection and is not passed on.
    	if (command  == MarkScreen.clearCommand) {
    		owner.clearSelection();
    		return;
    	}
    	// Save, then pass the back command to the user listener
    	if (command == MarkScreen.backCommand) {
    		// Back saves only when a user listener is set. Without one, back neither saves nor
    		// leaves.
    		if (MarkScreen.getUserListener(owner) != null) {
    			owner.save();
    			MarkScreen.getUserListener(owner).commandAction(MarkScreen.backCommand, disp); return;
    		}
     	}
    }
    /**
               * @param screen
               */
    MarkScreenListener(MarkScreen screen) {
            owner = screen;
    }
}
