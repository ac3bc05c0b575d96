/*
 * Compares the changed item by identity with the ModifyForm's group choice, so a change to any
 * other item never triggers reloadItems.
 */
package dratatec.ui;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Reload the items when another group is chosen
 */
final class ModifyFormItemListener implements ItemStateListener {
	private final ModifyForm owner;

    ModifyFormItemListener(ModifyForm form) {
        this.owner = form;
    }

    public final void itemStateChanged(Item item) {
    	if (item == owner.getGroupChoice()) {
    		owner.reloadItems();
    	}
    }
}
