package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Command router handling delete and save before the commands are passed on
 */
final class SettingsListListener implements CommandListener {
	private final SettingsList owner;
    /**
     * Commands are matched by label, so any command labelled "Delete" or "Save" triggers these.
     * Every command, handled or not, then goes to the outer listener.
     */
    public void commandAction(Command command, Displayable disp) {
    	if (command.getLabel().equals("Delete")) owner.deleteSelected(); 
    	else if (command.getLabel().equals("Save")) owner.validateSelection();
    	// Now pass commands through to the listener
 	   if (owner.commandListener != null)
  		  owner.commandListener.commandAction(command, disp); 
    }

    /**
     * @param owner settings list
     */
    SettingsListListener(SettingsList owner) {
            this.owner = owner;
    }
}
