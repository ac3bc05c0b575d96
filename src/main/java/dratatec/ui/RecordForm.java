package dratatec.ui;

import java.util.Vector;

import dratatec.store.XfrView;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;

/**
 * Creates a form for editing or viewing data represented by
 * a nominated ScreenData object.
 */

public final class RecordForm extends Form
{
    private static final Command backCommand = new Command("Back", Command.BACK, 1);
    private static final Command nextCommand = new Command("Next", Command.OK, 1);
    /**
     * Prev has the same type as Back, but showRecord keeps only one of them on the form at a time.
     */
    private static final Command prevCommand = new Command("Prev", Command.BACK, 1);
    /**
     * This is per form and typed BACK. The listener matches it only through getSaveCommand.
     */
    private Command saveCommand = new Command("Save", Command.BACK, 1);

    private ScreenData database = null;
    private XfrView store = null;

    private CommandListener internalListener = null;
    private CommandListener listener = null;

    // index of the record to replace, -1 adds a new record
    private int recordIndex = -1;
    // index of the displayed field in the list
    private int position = 0;

    public RecordForm(ScreenData database)
    {
	super(database.title);
	store = new XfrView(database, "Owner");
	this.database = database;

	// Field values are cleared so a new entry starts empty.
	database.clearFieldValues();

	internalListener = new RecordFormListener(this);
	super.setCommandListener(internalListener);

        showRecord(0);
    }

    public final void setCommandListener(CommandListener cl)
    {
	listener = cl;
    }

    /**
     * Moves by the given offset and shows that field
     * with its navigation commands.
     */
    private void showRecord(int offset)
    {
        deleteAll();
        setTitle(database.title);
        
        // get the fields selected for this row
        Vector items = database.refreshFields();

        // keep the position within the list of fields
        position += offset;
        position = (position >= items.size()) ? items.size()-1 : position;
        position = (position < 0) ? 0 : position;

        // Build navigation commands from the position
        // and the number of fields.
        Vector fields = this.database.refreshFields();
	// The first field gets Back and the others get Prev. The last field gets Save instead of Next.
	// A single field shows both Back and Save.
	if(this.position == 0) {
            this.addCommand(backCommand);
            this.removeCommand(prevCommand);
	} else {
            this.removeCommand(backCommand);
            this.addCommand(prevCommand);
	}
	if(this.position == fields.size() - 1) {
	    this.addCommand(saveCommand);
            this.removeCommand(nextCommand);
	} else {
	    this.removeCommand(saveCommand);
	    this.addCommand(nextCommand);
	}

	String fieldName = (String) items.elementAt(position);
	FormField fld = this.database.findField(fieldName);
	if(fld == null) {
            return;
        }
	// After deleteAll, this is the only item. readItem uses the index stored here.
	fld.position = append(fld.createItem());
    }

    /**
     * Reads the displayed field's value from its control
     * and checks it.
     */
    private boolean isInputValid()
    {
        Vector fields = database.refreshFields();
        if(position < 0 || position >= fields.size()) {
            return false;
        }
	String fieldName = (String) fields.elementAt(position);
	FormField fld = database.findField(fieldName);
	if(fld == null) return false;
	fld.readItem(get(fld.position));
	// fields of type 1 must not be left empty
	if(fld.type == 1 && fld.getEncodedValue().length() <= 0) return false;

	return true;
    }

    static Command getSaveCommand(RecordForm form)
    {
        return form.saveCommand;
    }

    static boolean checkInput(RecordForm form)
    {
	return form.isInputValid();
    }

    static void saveRecord(RecordForm form)
    {
	if(form.recordIndex < 0) {
	    form.store.addRecord(form.database);
	} else {
	    form.store.replaceItem(form.recordIndex, form.database);
	}
    }

    static CommandListener getListener(RecordForm form)
    {
	return form.listener;
    }

    static Command getNextCommand()
    {
        return nextCommand;
    }

    /**
     * Moving on requires the current field to be valid. An invalid field keeps the form where it
     * is with no message.
     */
    static void goNext(RecordForm form)
    {
        if(form.isInputValid()) {
            form.showRecord(1);
	}
    }

    static Command getPrevCommand()
    {
        return prevCommand;
    }

    static void goPrev(RecordForm form)
    {
        if(form.isInputValid()) {
            form.showRecord(-1);
	}
    }

    static Command getBackCommand()
    {
        return backCommand;
    }
}
