package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.XfrView;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Display a list of pre-filtered items for modification, offer an edit dialog
 */
public final class ModifyForm extends Form {
	public static final Command editCommand = new Command("Edit", Command.OK, 1);
	public static final Command backCommand = new Command("Back", Command.BACK, 1);
	private CommandListener externalListener = null;
	/**
	 * The form's own handler stays installed on the Form; the external listener is only kept for
	 * getUserListener.
	 */
	private CommandListener commandHandler = null;
	private XfrView view = null;
	private ScreenData screenData = null;
	private ChoiceGroup groupChoice = null;
	private FormField groupField = null;
	private ChoiceGroup itemChoice = null;
	private FormField itemField = null;
	
    public ModifyForm(ScreenData itemDef) {
      super("Modify " + itemDef.title);
      screenData = itemDef;
      commandHandler = new ModifyFormListener(this);
      view = new XfrView(itemDef, "Owner");
      view.setViewMode("YEAR");
      super.setTitle(itemDef.title);
      groupChoice = new ChoiceGroup("Groups", ChoiceGroup.POPUP);
      itemChoice = new ChoiceGroup("Items", ChoiceGroup.EXCLUSIVE);
      super.append(groupChoice);
      // Both lists must be appended before loadGroups fills them.
      super.append(itemChoice);
      loadGroups();
      super.addCommand(backCommand);
      super.addCommand(editCommand);
      super.setCommandListener(commandHandler);
      super.setItemStateListener(new ModifyFormItemListener(this));
    }

    /**
     * Keep the listener that receives the commands passed on by this form
     * @param listener
     */
    public final void setCommandListener(CommandListener listener) {
    	// Deliberately does not call super, so commands still reach commandHandler first.
    	externalListener = listener;
    }

    private void loadGroups() {
    	groupChoice.deleteAll();
    	itemChoice.deleteAll();
    	super.setTitle("Modify " + screenData.title);
    	screenData.refreshFields();
    	// Load a vector with the keys of the group and item fields
		Vector predicate = screenData.getActionItems(6);
		// Any early return leaves both lists empty, so nothing can be edited.
		if (predicate.size() < 2) return; // Requires both group and slice fields
        String groupKey = (String)predicate.elementAt(0);
        groupField = screenData.findField(groupKey);
        String itemKey = (String)predicate.elementAt(1);
        itemField = screenData.findField(itemKey);
        if (groupField == null || itemField == null) return; // Unexpected error
        // Only a popup choice field (type 3) supplies group names.
        if (groupField.type != 3) return; // Expect a single choice field
    	// Load group names e.g. (Owner) from the Group field
        Vector values = groupField.choices;
        for (int ix = 0; ix < values.size(); ix++) {
        	groupChoice.append((String)values.elementAt(ix), null); 
        }
        loadItems();
    }

    private void loadItems() {
    	itemChoice.deleteAll();
    	if (groupChoice.size() == 0) return; // no group loaded
    	// Use single choice selector present in the Group selector
    	// and apply choice as a filter to the view
    	String groupVal = groupChoice.getString(groupChoice.getSelectedIndex());
    	// The selected group filters the view, so the items list holds one entry per filtered row.
    	view.setFilter(groupField.key, groupVal);
    	for (int ix = 0; ix < view.getCount(); ix++) {
    		// Each row must be loaded before getItemText reads it. The item index then equals the
    		// view row index, which openEditor depends on.
    		view.loadItem(ix);
    		itemChoice.append(screenData.getItemText(6), null); 
    	}
    }
    
    public final void openEditor() {
    	int idx = itemChoice.getSelectedIndex();
    	// The list index is passed as the view row index.
    	AppEditForm eform = new AppEditForm(screenData, view, idx, commandHandler);
    	AppContext ctx = AppContext.getInstance();
        Display display = ctx.getDisplay();
        display.setCurrent(eform);
    }
    
    public final void showForm() {
    	AppContext ctx = AppContext.getInstance();
        Display display = ctx.getDisplay();
        display.setCurrent(this);
        // Reloads on every show so the list reflects edits made in the editor.
        loadItems();
    }

    ChoiceGroup getGroupChoice() {
    	return groupChoice;
    }

    void reloadItems() {
    	loadItems();
    }

    CommandListener getUserListener() {
    	return externalListener;
    }
	
 }
