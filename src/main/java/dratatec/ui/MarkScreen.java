/*
 * Lets the user tick which records in one group carry a "Yes" mark and writes those marks back to
 * the records. The screen's action 5 names three fields: group, item and option. rebuild() fills a
 * popup with the groups, loadItems() filters the owner view by the chosen group and lists one
 * checkbox per record, and save() writes each checkbox back as "Yes" or "No". A dirty flag links
 * these steps: rebuild clears it, clearSelection() and markDirty() set it, and save() does nothing
 * while it is false.
 */
package dratatec.ui;

import dratatec.store.XfrView;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

public final class MarkScreen extends Form {

	public static final Command clearCommand = new Command("Clear", Command.OK, 1);
	public static final Command backCommand = new Command("Back", Command.BACK, 1);

	private CommandListener userListener = null;
	private CommandListener internalListener = null;
	/**
	 * Record view over the screen's "Owner" records. Its filter decides which records loadItems()
	 * lists, and save() relies on its count and indices matching the checkboxes.
	 */
	private XfrView owner = null;
	private ScreenData data = null;
	
	private ChoiceGroup groupChoice = null;
	private FormField groupField = null;
	private ChoiceGroup itemChoice = null;
	private FormField itemField = null;
	private FormField optionField = null;
	
	private boolean dirty = false;

	public MarkScreen(ScreenData screenDef) {
		super("Mark " + screenDef.title);
		data = screenDef;
		internalListener = new MarkScreenListener(this);
		owner = new XfrView(screenDef, "Owner"); 
		owner.setViewMode("YEAR");
		
        // rebuild() below replaces this title with "Mark " plus the same title.
        this.setTitle(this.data.title);
		groupChoice = new ChoiceGroup("Groups", Choice.POPUP);
		itemChoice = new ChoiceGroup("Items", Choice.MULTIPLE);
		
		super.append(groupChoice);
		super.append(itemChoice);

		this.rebuild();
		
		addCommand(backCommand);
		addCommand(clearCommand);
		super.setCommandListener(internalListener);		
		super.setItemStateListener(new MarkScreenItemListener(this));
	}

	/**
	 * Stores the listener instead of installing it, so the internal listener set in the
	 * constructor keeps receiving the commands.
	 */
	public final void setCommandListener(CommandListener listener) {
		this.userListener = listener;
	}
	
	private void rebuild()
	{
		this.groupChoice.deleteAll(); 
		this.itemChoice.deleteAll(); 

		this.setTitle("Mark " + this.data.title);
		this.dirty = false;
		this.data.refreshFields();
				
		Vector fields = this.data.getActionItems(5);
		// Each entry names a field key by position. With fewer than three entries, both choice
		// groups stay empty.
		if (fields.size() < 3)	// group, items, options
			return;
		
		String fieldName = (String) fields.elementAt(0);
		this.groupField = this.data.findField(fieldName);

		fieldName = (String) fields.elementAt(1);
		this.itemField = this.data.findField(fieldName);
		
		fieldName = (String) fields.elementAt(2);
		this.optionField = this.data.findField(fieldName);
		
		if (this.groupField == null || this.itemField == null || this.optionField == null) {
			return;
		}
		
		// Only a field of type 3 serves as the group, and its choices fill the popup.
		if (this.groupField.type != 3)
			return;
		
		Vector choices = this.groupField.choices;
		// Entry 0 is the item field's label and stands for every marked record. With group choices
		// "A","B" and label "Done", the popup reads Done, A, B, and picking Done filters on the
		// item field equal to "Yes".
		this.groupChoice.append(this.itemField.label, null);
		for (int i = 0; i < choices.size(); i++) {
			this.groupChoice.append((String) choices.elementAt(i), null);
		}
		
		this.loadItems();
		this.dirty = false;
	}
	
	/*
	 * Find the user-selected group and load the 
	 * current values for the marked items.
	 */
	private void loadItems()
	{
		this.itemChoice.deleteAll();
		
		String group = this.groupChoice.getString(this.groupChoice.getSelectedIndex());
		if (group.equals(this.itemField.label))
			owner.setFilter(this.itemField.key, "Yes");
		else
			owner.setFilter(this.groupField.key, group);
		
		for (int i = 0; i < owner.getCount(); i++) {
			owner.loadItem(i);
			String id = this.data.getFieldValue(this.itemField.key);
			// getItemText(5) skips the group and item keys and shows the remaining fields of the
			// loaded record. Checkbox i thus stands for record i.
			int ptr = this.itemChoice.append(this.data.getItemText(5), null);
			this.itemChoice.setSelectedIndex(ptr, (id.equals("Yes")));
		}
	}
	
	public final void save()
	{
		boolean setValue = false;
		
		if (!dirty)
			return;
		
		// On a mismatch nothing is written and dirty stays set.
		if (owner.getCount() != this.itemChoice.size())
			return;	// should be same size as it was loaded

		boolean[] selected = new boolean[this.itemChoice.size()];
		this.itemChoice.getSelectedFlags(selected);
		
		// Walks from the last record to the first. For each one it loads the record, sets the item
		// field and replaces record i with the screen's current field values.
		for (int i = selected.length - 1; i > -1; i--) {
			setValue = selected[i];
			String id = (setValue == true) ? "Yes" : "No";
			owner.loadItem(i);
			this.itemField.setValue(id);
			owner.replaceItem(i, this.data);
		}

		dirty = false;
	}
	
	/*
	 * Reset all the marks on the current group
	 */
	public final void clearSelection()
	{
		boolean[] selected = new boolean[this.itemChoice.size()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = false;
		
		this.itemChoice.setSelectedFlags(selected);
		// Only the checkboxes change here; the records are rewritten when save() runs.
		this.dirty = true;
	}
	
	
	/////////////////////////////////////////////////////////////////////
	// handle the group to detail change callbacks.

    static ChoiceGroup getGroupChoice(MarkScreen application) 
    {
    	return application.groupChoice;
    }    
    
    static void reloadItems(MarkScreen application)
    {
    	application.loadItems();
    }
    
    static ChoiceGroup getItemChoice(MarkScreen application)
    {
    	return application.itemChoice;
    }
 
    /**
     * Sets dirty to true whatever the second argument is, and returns true.
     */
    static boolean markDirty(MarkScreen application, boolean dirty)
    {
    	return application.dirty = true;
    }

	static CommandListener getUserListener(MarkScreen application) 
	{
		return application.userListener;
	}

}
