package dratatec.ui;

import dratatec.AppContext;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/*
 A field is defined by a comma delimited line of exactly five values:
 label, key, type code, width, mode

       type code (specifies the field type and the widget used for input):
       1 Text
       2 Date, stored as a millisecond timestamp string - mode is the DateField input mode
       3 List, popup choice
       4 List, exclusive choice
       6, 8 Information text (label and value)
       7 Object (value, option1, option2, ...)
       11 Secure text
       12 Number field with a linked unit selector field. The value is converted
       for display and for storage by UnitConverter depending on the selected unit.
       14 Image: with mode 1 the label and value are shown, otherwise a spacer

       Width and mode are the TextField size and input constraints for text fields.
*/

public final class FormField {
  public String key = "";
  public String label = "";
	public int type = 0;
	public int width = 0;
	public int mode = 0;
	private String value = "";
  public Vector choices = new Vector();
	public int position = 0;
	private boolean loaded = false;
	private FormField unitField = null;
	
  /**
   * Needs exactly five comma separated parts, otherwise the field stays unloaded. A non-numeric
   * type, width or mode throws NumberFormatException from here.
   */
  public FormField(String fielddef) {
  	Vector def = AppContext.splitString(fielddef, ',');
  	if (def.size() != 5) {
  		// Incomplete definition: the field stays unloaded
  		return;
  	}
  	label = (String)def.elementAt(0); key = (String)def.elementAt(1);
  	type = Integer.parseInt((String)def.elementAt(2));
  	width = Integer.parseInt((String)def.elementAt(3));
  	mode = Integer.parseInt((String)def.elementAt(4));
  	loaded = true;
  }
  
  public final String toString() {
  	// Always six or more parts: the choices follow the mode, so a field without choices ends in a
  	// trailing comma.
  	String str = label + "," + key +"," + type + "," + width + "," + mode + "," + joinChoices();
  	return str;
  }
  private String joinChoices() {
  	String join = ("");
  	if (choices.size() > 0) {
  		join = (String)choices.elementAt(0);
  		for (int ix = 1; ix < choices.size(); ix++) {
  			join += "," + (String)choices.elementAt(ix);
  		}
  	}
  	return join;
  }
  private String[] choiceArray() {
  	// Empty choices give an empty array, so the ChoiceGroup is built with no entries.
  	String[] cvec = {};
  	if (choices.size() > 0) {
    	cvec = new String[choices.size()];
      for (int ix = 0; ix < choices.size(); ix++) {
      	cvec[ix] = (String)choices.elementAt(ix);
      }
  	}
    return cvec;
  }

  public final void loadChoices(String cset, String cval) {
	  choices = AppContext.splitString(cset, ','); value = cval;
  }
  public final void setValue(String newval) {
  	  switch (type) {
  	  // Pads with zeros up to 13 characters, e.g. "1234567890" becomes "1234567890000". Longer
  	  // values are kept as they are.
  	  case 2:	value = newval; // date, padded to a millisecond timestamp
          while (value.length() < 13)
        	  value +='0';
        	  break;
  	  case 7: // object: value followed by its options
        Vector objval = AppContext.splitString(newval, ',');
        // Fewer than two parts leaves both value and choices unchanged.
        if (objval.size() < 2) break;
        // e.g. "a,b,c" gives value "a" and choices [b, c], which getEncodedValue joins back to
        // "a,b,c".
        value = (String)objval.elementAt(0);
        objval.removeElementAt(0);
        choices = objval;
      	break;
      default: value = newval;
    }
    }
  /*
     Encode field for storage
  */
  public final String getEncodedValue() {
  	String encval = null;
  	switch (type) {
  	// With no choices this ends in a comma, e.g. "a,".
  	case 7: encval = (value + "," + joinChoices()); break; 
  	default: encval = value; 
  	}
	  return encval;
  }
  
  /*
  Map field to a displayable value
*/
  public final String getDisplayValue() {
	String dispval = getEncodedValue();
	switch (type) {
  	case 12:
  	  // Without a unit field the stored value is shown unconverted. Direction 1 converts for
  	  // display, 2 converts for storage.
  	  if (unitField != null) {
  		  String utype = unitField.getEncodedValue();
  		  UnitConverter convunit = new UnitConverter(mode);
  		  dispval = convunit.convert(value, utype, 1);
    	}
  	  break;
  	case 2:
  		dispval = AppContext.formatTimestamp(value, mode); break;
  	}
  	return dispval;
  }
  
  /**
   * If the target is a choicegroup, ensure that the required string is selected
   * @param widget
   * @param txt
   */
  private static void selectChoice(ChoiceGroup widget, String txt) {
  	String wtxt;
	for (int ix=0; ix<widget.size(); ix++) {
		wtxt = widget.getString(ix);
	  	if(wtxt.equals(txt)) {
	  		widget.setSelectedIndex(ix, true);
	  		return; //Selected
	  	}
	}
  }
  
  public final Item createItem() {
  	Item widget = null;
  	String cset[] = null;
  	ChoiceGroup choicelist = null;
  	String label = this.label + ": ";
  	switch(type) {
    case 3:
    	cset = choiceArray();
    	choicelist = new ChoiceGroup(label, ChoiceGroup.POPUP, cset, null);
      selectChoice(choicelist,value);
      widget = choicelist;
    	break;
    case 4:
    	cset = choiceArray();
      choicelist = new ChoiceGroup(label, ChoiceGroup.EXCLUSIVE, cset, null);
      selectChoice(choicelist,value);
      widget = choicelist;
      break;
    case 8:
    	StringItem notes = new StringItem(label, value);
      notes.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      notes.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
      widget = notes;
      break;
    case 2:
    	int datemode = mode;
    	// An out of range mode is replaced by DATE_TIME and also written back to mode, so later
    	// formatting uses the same mode.
    	if (datemode < DateField.DATE || datemode > DateField.DATE_TIME) datemode = mode = DateField.DATE_TIME;
      DateField datefield = new DateField(label, datemode);
      try {
        long tlong= Long.parseLong(value);
        // A zero, negative or unparsable timestamp shows the current time instead.
        if (tlong > 0L) {
        	datefield.setDate(new Date(tlong));
        } else {
        	datefield.setDate(new Date());
        }
      } catch (Exception e) {
        datefield.setDate(new Date());
      }
      widget = datefield;
      break;
    case 6:
     	StringItem richprop = new StringItem(label, value);
        richprop.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        richprop.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        widget = richprop;
    	break;
    case 11:
    	case 1: widget = new TextField(label, value, width, mode);
      break;
    case 12:
    	// Always DECIMAL, because mode here is the UnitConverter argument rather than input
    	// constraints.
    	widget = new TextField(label, getDisplayValue(), width, TextField.DECIMAL);
      break;
	case 14:
		if (mode ==1) {
			widget = new StringItem(this.label, value);
		} else {
	        widget = new Spacer(40,5);	
		}
		break;
	default: // Unsupported field type
        widget = new StringItem ("-", "-");
      }
      return widget;
    }

  /**
   * Read the value of an item created by createItem.
   * @param source Item
   * @return false if the field type is not supported
   */
  public final boolean readItem(Item source) {
	boolean ok = true;
      switch (type) {
    case 3:
    case 4:
    	ChoiceGroup grp = (ChoiceGroup) source;
    	value = grp.getString(grp.getSelectedIndex());
    	break;
	case 12:
	case 1:
	case 11:
		// For type 12 this is the displayed text in the selected unit; convertValue turns it back
		// into storage units.
		value = ((TextField)source).getString();
		break;
	case 2:
    	Date date = ((DateField)source).getDate();
    	String millis = Long.toString(date.getTime());
    	millis = millis.trim();
    	// Keeps only the first ten digits of the millisecond string.
    	value = millis.substring(0, 10);
    	break;
	case 8:
    case 6:
    case 14:
    	// Do Nothing
      break;
	  default: // Unsupported field type
		ok = false;
	}
	return ok;
  }
  
  /**
   * Create a field for conversion from units
   * @param fieldDef
   * @param choiceDef
   * @param unitVal
   */
  public final FormField defineUnit(String fieldDef, String choiceDef, String unitVal) {
  	// Only type 12 fields with both definitions non-empty get a unit field. Otherwise null is
  	// returned and any existing unit field stays.
  	FormField ufield = null;
	if (type != 12) return ufield;
  	if (fieldDef.length() > 0 && choiceDef.length() > 0) {
  		unitField = new FormField(fieldDef); ufield = unitField;
  		unitField.loadChoices(choiceDef, unitVal);
  	}
  	return ufield;
  }
  
  public final FormField getUnitField() {
    return unitField;
  }
  
  /**
   * Convert the value from the given unit for storage
   * @param unitType
   */
  public final void convertValue(String unitType) {
	UnitConverter convunit = new UnitConverter(mode);
	value = convunit.convert(value, unitType, 2);
  }
  public final boolean isLoaded() { return loaded; }
}
