package dratatec.ui;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Save the marks of the group left before another group is loaded,
 * and note a change of the marks
 */
final class MarkScreenItemListener implements ItemStateListener {
	private final MarkScreen owner;

    MarkScreenItemListener(MarkScreen screen) {
        this.owner = screen;
    }

    public final void itemStateChanged(Item item) {
    	// Saving before the reload keeps the marks of the group being left. Reloading first would
    	// lose them.
    	if (item == MarkScreen.getGroupChoice(owner)) {
    		owner.save();
    		MarkScreen.reloadItems(owner);
    	} else if (item == MarkScreen.getItemChoice(owner)) {
    		MarkScreen.markDirty(owner, true);
    	}
    }
}
