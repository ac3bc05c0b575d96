package dratatec.ui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Toggle commands based on the type of the changed item
 */
final class ChoiceWatcher implements ItemStateListener {
	private final OptionEditForm owner;
/**
 * Choosing in a choice group offers delete and hides add; editing a text field does the reverse.
 * Other item types leave the commands as they are.
 */
public void itemStateChanged(Item item) {
	if (item instanceof ChoiceGroup) {
		// Disable insert and enable delete
		owner.removeCommand(OptionEditForm.addAction);
		owner.addCommand(OptionEditForm.deleteAction);
    } else if (item instanceof TextField) {
    	// Enable insert and disable delete    
    	owner.removeCommand(OptionEditForm.deleteAction);
    	owner.addCommand(OptionEditForm.addAction);
    } 
  } 
/**
   * @param owner form whose commands are toggled
   */
  ChoiceWatcher(OptionEditForm owner) {
          this.owner = owner;
  }
}
