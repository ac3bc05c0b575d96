package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handle menu commands, passing the back command on to the user listener
 */
final class ScreenMenuListener implements CommandListener {
	private final ScreenMenu owner;
    /**
     * This also receives the commands of the view selection and edit forms the menu opens. OK,
     * save and delete show the menu and refresh it, since the data may have changed. Back from
     * those forms only shows it. Other commands are ignored.
     */
    public void commandAction(Command command, Displayable disp) {
    	if (command ==  ScreenMenu.detailCommand) {
    		owner.openSelected();
    		return;
    	}
    	if (command == ViewSelectForm.okCommand || command == AppEditForm.saveCommand || command == AppEditForm.deleteCommand) {
    		// show the menu again and refresh it
			owner.show(); owner.refresh(); return;
    	}
    	if (command == ViewSelectForm.backCommand || command == AppEditForm.backCommand) {
    		owner.show();
    		return;
    	}
    	if (command == ScreenMenu.backCommand) {
    		if (ScreenMenu.getUserListener(owner) != null)
      	  		ScreenMenu.getUserListener(owner).commandAction(command, disp);
    		return;
    	}
    }

    /**
     * @param owner menu receiving the commands
     */
    ScreenMenuListener(ScreenMenu owner) {
            this.owner = owner;
    }
}
