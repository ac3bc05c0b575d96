/*
 * Routes commands from the menu screen: selection or Open opens the highlighted entry, Back shows
 * the parent menu, and other commands go to the application's listener.
 */
package dratatec.menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

final class MenuCommandListener
    implements CommandListener
 {
	 private final MenuList menu;
	 
    MenuCommandListener(MenuList menu)
       {
        this.menu = menu;
     }
    
    public final void commandAction(Command cmd, Displayable disp)  {
			// Commands that arrive before activate() is called are dropped.
			if( !MenuList.isActive(menu) ){
				return;
			}
        	if (cmd == List.SELECT_COMMAND || cmd == MenuList.getOpenCommand() ) {
        		menu.selectItem();
            }
        	else if (cmd == MenuList.backCommand) {
        		menu.goToParent();
            }
        	else {
        		if( MenuList.getUserListener(menu) != null ){
        			MenuList.getUserListener(menu).commandAction(cmd, disp);
        		} else {
        			// With no application listener, an unknown command only redraws the current
        			// menu.
        			menu.refresh();
        		}
        	}
    }
}
