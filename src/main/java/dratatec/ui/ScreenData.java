package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.ConfigStore;
import dratatec.store.XfrView;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Container to hold screen settings and dataset values.
 */
public final class ScreenData {
	
    public String title;	// screen title
    public String screenName;	// screen identifier

	// negative once the activation has expired
	private int activationState = 0;

	// Field definition data
	private Hashtable fieldsByKey = new Hashtable();
	private Vector fieldList = new Vector(); // holds current values

    private Hashtable itemsByAction = new Hashtable();
    private Hashtable defsByName = new Hashtable();
    private Hashtable actionNames = new Hashtable();
    private Vector actionIds = new Vector();
    private Vector actionNameList = new Vector();
    private Hashtable actionIdByName = new Hashtable();

	private boolean valid = false;
	private boolean fieldsLoaded = false;
	private boolean screenLoaded = false;
	private int version;
	private String timeFieldName = null;
	private String suffix;
	private Vector definitionParts = null;	// the definition's parts, as read
	
	/**
	 * A definition has nine colon-separated parts: name, title, version, five action definitions
	 * and a suffix. Any other count leaves the object invalid with nothing set. A non-numeric
	 * version throws NumberFormatException.
	 */
	public ScreenData(String definition)
    {
    	Vector parts = AppContext.splitString(definition, ':');
		if (parts.size() != 9) {
			valid = false;
			return;
		}
		
		this.definitionParts = parts;
		this.screenName = (String) parts.elementAt(0);
		this.title = (String) parts.elementAt(1);
		this.version = Integer.parseInt((String) parts.elementAt(2));
		this.registerActionDef((String) parts.elementAt(3));
		this.registerActionDef((String) parts.elementAt(4));
		this.registerActionDef((String) parts.elementAt(5));
		this.registerActionDef((String) parts.elementAt(6));
		this.registerActionDef((String) parts.elementAt(7));
		this.suffix = (String) parts.elementAt(8);
		if (this.screenName.length() > 0 && this.title.length() > 0)
			valid = true;
		else
			valid = false;
    }
	
	/*
	 * check if all components were setup
	 * from the supplied string
	 */
	public final boolean isValid() { return valid; }
	
	// Store a record of the defined actions
    private void registerActionDef(String definition) {
    	// An action definition is "code,label,key,...". Removing the code and label leaves only
    	// field keys in the stored vector. A non-numeric code drops the definition.
    	Vector parts = AppContext.splitString(definition, ',');
		if (parts.size() == 0)
			return;
    	
		String code = (String) parts.elementAt(0);
		String label = (String) parts.elementAt(1);
		
		parts.removeElementAt(1);
		parts.removeElementAt(0);
		
		Integer action_id = new Integer(-1);
		try {
			action_id = Integer.valueOf(code);
		}
		catch (Exception e) {
			return;
		}
		
		// Listed ids become named actions. Registering an id again replaces its map entries but
		// appends a second entry to actionIds and actionNameList.
		switch (action_id.intValue()) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 11:
		case 12:
		case 14:
		case 20:
		{
			// The same vector is stored under both id and label, and getActionItems returns it
			// directly, so a change shows through both.
			itemsByAction.put(action_id, parts);
			defsByName.put(label, parts);
			actionNames.put(action_id, label);
			actionIds.addElement(action_id);
			actionNameList.addElement(label);
			actionIdByName.put(label, action_id);
			break;
		}

		// registered for lookup only
		case 10:
		{
			itemsByAction.put(action_id, parts);
			defsByName.put(label, parts);
			break;
		}
			
		default: {
			break;
		}
		}
    }
	
	public final int getItemCount()
	{
		return getLoadableFields().size();
	}
	
	// get fields for the identified action id
    public final Vector getActionItems(int index)
	{
		Vector items = (Vector) this.itemsByAction.get(new Integer(index));
		if (items == null)
			return new Vector();
		else
			return items;
	}

    /*
     * Returns the record content as one string, 
     * matching the same definition used in 
     * the record store.
     */
    public final String toString() 
    { 
		// Built from the parts as read, so actions added from the store are not included.
		String content = "" + screenName + ":";
		content += title + ":";
		content += version + ":";
		
		// the five action slots as defined, empty ones included
		for (int i = 3; i < 8; i++) {
			content += (String) this.definitionParts.elementAt(i) + ":";
		}

		content += suffix;
		return content;
    }
    
    /*
     * Returns the screen identifier.
     */
    public final String getName()
    {
		return screenName;
    }
    
	public final void loadData(String data)
    {
		// Expects one colon-separated value per loaded field, in fieldList order. A count mismatch
		// drops the whole record.
		if (!this.setFieldValues(AppContext.splitString(data, ':')))
			return;
		long timeValue = this.getTimeValue();
	    XfrView owner = AppContext.newAppRecord(this, "Owner");
	    owner.writeRecord(timeValue, this.getFieldValues());
	    this.clearFieldValues();
    }
	
	/*
	 * Read the external config settings for this screen
	 */
	private void loadScreenDefs()
    {
		if (this.screenLoaded == true)
			return;
		
		AppContext app_context = AppContext.getInstance();
		ConfigStore store = app_context.getStore();
	    // A negative value makes action 1 show the activation screen instead of the editor.
	    this.activationState = store.getExpiryDays();
	    
		// look for extension commands from store
		Vector items = store.getValues("Screen", screenName);
		
		for (int i = 0; i < items.size(); i++) {
			String item = (String) items.elementAt(i);
			registerActionDef(item);
		}
		
		this.screenLoaded = true;
    }
	
	
	/*
	 * Loads the field definitions from the application's store.
	 */
	public final void loadFromDatabase()
	{
		AppContext app_context = AppContext.getInstance();
		loadFieldsFromDB(app_context.getStore()); 
	}
	
	/*
	 * Read the current field definitions from the configuration store.
	 * 
	 * Extracts the set of defined field reference keys, then finds their
	 * settings in the configuration store. The loaded fields are kept in
	 * fieldsByKey and fieldList so other class methods can look them up.
	 */
	public final void loadFieldsFromDB(ConfigStore dbase)
	{
		if (this.fieldsLoaded == true)
			return;

		// Store actions are read first because they can add action 10, 1 or 11, which decides the
		// keys loaded below. The flag is set before loading, so this runs only once.
		this.loadScreenDefs();
		
		this.fieldsLoaded = true;

		Vector keys = getLoadableFields();
		if (keys.size() == 0) {
			return;
		}
			
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);
			String settings = dbase.getValue("Field", key);
			// Keys without settings are skipped, so fieldList can be shorter than the key list.
			if (settings.length() <= 0) {
				continue;
			}
			
			FormField field = new FormField(settings);
			if (field.isLoaded()) {
				// Indexed by label but searched by key. A repeated label replaces the earlier
				// entry here, while both stay in fieldList.
				this.fieldsByKey.put(field.label, field);
				this.fieldList.addElement(field);
				
				// Types 3 and 4 get choices and a default, and type 8 holds help text. Type 2
				// marks the time field, where the last one wins. Type 12 reads its unit settings
				// under the key given by its mode.
				if (field.type == 3 ||
					field.type == 4) {
					field.loadChoices(dbase.getValue("Options", field.key), dbase.getValue("Default", field.key));
				}
				else if (field.type == 8) {
					field.setValue(dbase.getValue("Help", field.key));
				}
				else if (field.type == 2) {
					this.timeFieldName = field.key;
				}
				else if (field.type == 12) {
					String defKey = Integer.toString(field.mode);
					field.defineUnit(dbase.getValue("Field", defKey), dbase.getValue("Options", defKey), dbase.getValue("Default", defKey));
				}
			}
		}
	}
	
    // get list of field keys used when the form needs to 
   // present field (or group) values: action 10, else 1, else 11
    private Vector getLoadableFields()
	{
		Vector items = (Vector) this.itemsByAction.get(new Integer(10));
		if (items != null)
			return items;
			
		items = (Vector) this.itemsByAction.get(new Integer(1));
		if (items != null)
			return items;
			
		items = (Vector) this.itemsByAction.get(new Integer(11));
		if (items != null)
			return items;
		
		return new Vector();
	}
    
    // re-load fields/values in the edit form
    public final Vector refreshFields()
	{
		this.loadFromDatabase();
		return getLoadableFields();
	}
    
	/*
	 * Gets the index of a field in the current edit form
	 */
	public final int indexOfField(String label) 
	{
		// Compares with the field key. The position found equals the column in a stored row.
		for (int i = 0; i < fieldList.size(); i++) {
			FormField field = (FormField) fieldList.elementAt(i);
			if (label.equals(field.key))
				return i;
		}
		
		return -1;
	}

	/**
	 * Also matches a field's unit field. Hashtable order is unspecified, so with a repeated key
	 * either field may be returned; no match gives null.
	 */
	public final FormField findField(String key) 
    { 
		FormField testField = null;
		Enumeration fields = this.fieldsByKey.elements();

		while (fields.hasMoreElements()) {
			testField = (FormField) fields.nextElement();
			if (key.equals(testField.key))
				return testField;
			else if ((testField = testField.getUnitField()) != null) {
				if (key.equals(testField.key))
					return testField;
			}
		}
		
    	return null;
    }

	/* 
	 * get the list storage value for a data editor field 
	 */
	public final String getFieldValue(String key)
	{
		FormField field = this.findField(key);
		if (field == null) {
			return "";
		}
		else {
			return field.getEncodedValue();
		}
	}
	
	/* 
	 * get the list display format for a field 
	 */
	public final String getFieldText(String key)
	{
		FormField field = this.findField(key);
		if (field == null) {
			return "";
		}
		else {
			return field.getDisplayValue();
		}
	}
	
	// get encoded values for all the fields
	public final String[] getFieldValues() 
	{
		String[] value = new String[this.fieldList.size()];
		
		for (int i = 0; i < this.fieldList.size(); i++) {
			FormField field = (FormField) this.fieldList.elementAt(i);
			// Help fields are stored as empty strings. Positions match fieldList, as
			// setFieldValues expects.
			if (field.type == 8)
				value[i] = "";
			else
				value[i] = field.getEncodedValue();
		}
		
		return value;
	}

	public final void clearFieldValues() 
	{
		FormField field = null;
		Enumeration fields = this.fieldsByKey.elements();

		while (fields.hasMoreElements()) {
			field = (FormField) fields.nextElement();
			if (field.type != 8)
				field.setValue("");
		}
	}

	// set all the field data values
    private boolean setFieldValues(Vector values) 
    { 
		this.refreshFields();	// load current field settings	

		if (values.size() != this.fieldList.size()) {
			return false;
		}
		
		for (int i = 0; i < this.fieldList.size(); i++) {
			FormField field = (FormField) this.fieldList.elementAt(i);
			String value = (String) values.elementAt(i);
			field.setValue(value);
		}
		return true;
    }

    // used to set values of the loadable fields
    // from the form edits. // skip over "Help" fields
    public final void setFieldValues(String[] values) 
    { 
    	this.refreshFields();	// load current field settings	
		
		if (values.length != this.fieldList.size()) {
			return;
		}

		for (int i = 0; i < this.fieldList.size(); i++) {
			FormField field = (FormField) this.fieldList.elementAt(i);
			
			// Help fields keep their text, but their slot in values still counts for position.
			if (field.type == 8)
				continue;
			
			field.setValue(values[i]);
		}
    }


	/*
	 * Creates the appropriate Diplayable/Canvas for the
	 * supplied command label.
	 */
	public final Displayable createScreen(String actionName) 
	{
		// help screen
		if (actionName.equalsIgnoreCase("Help"))
			return new HelpForm(screenName, title);

		FormField field = null;
		int actionID = -1;
		
		// find action routine
		this.loadScreenDefs(); 
		Integer value = (Integer) this.actionIdByName.get(actionName);
		if (value == null) {
			actionID = -1;
		}
		else
			actionID = value.intValue();

		// refresh fields to ensure we're not using stale details
		this.refreshFields(); 

		Vector actionItems = (Vector) this.defsByName.get(actionName);
		if (actionItems == null)
			actionItems = new Vector();
		
		// Unknown names and actions without keys give null.
		if (actionItems.size() < 1) {
			return null;
		}

		Displayable next = null;
		
		switch (actionID) {
		
		// edit screen data
		case 1:
		{
			if (this.activationState < 0) {
				next = new HelpForm("EXPIRED", "Activation Required");
			}
			else
				next = new AppEditForm(this);
			break;
		}

		// browse menus for options and entries
		case 2:
		{
			next = new ScreenMenu(this);
			break;
		}

		// lists screen records for edit/insert
		case 3:
		{
			next = new ModifyForm(this);
			break;
		}

		// popup editor for the first field of the action
		case 4:
		{
			field = this.findField((String) actionItems.elementAt(0));
			next = new OptionEditForm(field);
			break;
		}

		// mark structure - editor with match fields
		case 5:
		{
			next = new MarkScreen(this);
			break;
		}

		case 6:
		{
			next = new RecordForm(this);
			break;			
		}

		case 7:
		case 8:
			next = new QuizForm(this, actionID);
			break;

		case 11:
		{
			next = new EntryListCanvas(this);
			break;
		}
	
		case 14:
		{
			next = new CalendarCanvas(this);
			break;
		}
		
		case 20:
		{
			next = new OptionDefaultsForm(this);
			break;
		}

		default:
			next = null;
			break;
		}
		
		return next;
	}

	
	/*
	 * Builds the display text of a list item for the
	 * given action from the current field values.
	 */
	public final String getItemText(int action)
	{
		return buildItemText(action, false);
	}


	public final String buildItemText(int action, boolean useFieldName)
	{
		String out = "";
		
		Vector itemKeys = this.getActionItems(action);
		int sentry = itemKeys.size();
		// Action 5 skips its group and item keys, and action 6 its first key.
		int startIndex = 0;
		
		// actions 6 and 5 do not show their leading items
		if (action == 6)
			startIndex = 1;
		else if (action == 5)
			startIndex = 2;

		// print all summary field into a single line
		for (int i = startIndex; i < sentry; i++) {
			String data = "-";
			// A missing field adds nothing, since "-" is only appended when the field exists.
			FormField field = this.findField((String) itemKeys.elementAt(i));
			
			if (field != null) {
				if (useFieldName)
					data = field.label;
				else
					data = field.getDisplayValue(); 
				
				// fixed width
				if (i + 1 < sentry) {
					if (data.length() > field.width)
						data = data.substring(0, field.width);
					for (int len = field.width + 2 - data.length(); len > 0; len--) {
						data += ' ';
					}
				}
				out += data;
			}
		}
		
		return out;
	}

	/*
	 * Returns the date value of the date-mode field.
	 */
	public final long getTimeValue()
    {
		long timeValue = 0;
		String timeText;
		
		if (timeFieldName == null)
			return 0;
		
		timeText = this.getFieldValue(timeFieldName);
		if (timeText.length() > 0) {
			// A non-numeric value throws NumberFormatException. No time field or an empty value
			// gives 0.
			timeValue = Long.parseLong(timeText);
		}
			
		return timeValue;
    }
    

	/*
	 * Validate odometer reading - called after edit
	 * to apply custom checks.
	 */
	public final void validateOdometer(int field_mode, XfrView owner) 
    {
	    FormField distField;
	    FormField prevField;
	    FormField rangeField;
	    String dispValue;
	    String[] row;
	    int index;
	    
    	// Hack - hard check for mileage fields in ODO page
		if (this.screenName.compareTo("ODO") == 0) {

			int dist = 0;
			int prev = 0;
			int range = 0;

			distField = this.findField("254"); // Distance
			prevField = this.findField("255"); // Prev ODO
			rangeField = this.findField("258"); // Range
			
			if (field_mode == 2) {
				try {
					dispValue = distField.getEncodedValue();
					if (dispValue.length() > 0) 
						dist = Integer.parseInt(dispValue);
					
					dispValue = prevField.getEncodedValue();
					if (dispValue.length() > 0) 
						prev = Integer.parseInt(dispValue);
					
					dispValue = rangeField.getEncodedValue();
					if (dispValue.length() > 0) 
						range = Integer.parseInt(dispValue);
				}
				catch (Exception e) {
					return;
				}
				
				// all fields set except rangeField, so do a calculation
				if (dist > 0 && prev > 0 && range == 0) {
					// Fills in only the one missing value, and only when the result is positive:
					// prev 1200 and distance 1000 give range 200.
					range = prev - dist;
					if (range > 0)
						rangeField.setValue(Integer.toString(range));
				}
				else if (dist > 0 && prev == 0 && range > 0) {
					// Distance 1000 and range 200 give prev 1200.
					prev = dist + range;
					if (prev > dist)
						prevField.setValue(Integer.toString(prev));
				}
			}
			else if (field_mode == 1) {
				// pre-load the distance with the first record's "255" value
				
				row = owner.fetchItem(0);
				// The first record's "255" column, found by its fieldList position, seeds the
				// distance.
				index = this.indexOfField("255");
				
				if (index >= 0 && row != null && row.length > index) {
					distField.setValue(row[index]); 
				}
		    }
		}
	
	    return;
    }
    
}
