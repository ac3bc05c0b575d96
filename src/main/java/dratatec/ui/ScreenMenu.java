/*
 * Shows a screen's owner records as a list: a row describing the view, a row of field labels, then
 * one row per record built from action 2's fields. refresh() rebuilds every row from the owner
 * view, using detailSource's period and load time. openSelected() maps the selected row back,
 * sending the two header rows to the view settings form and any later row to an editor for that
 * record.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.XfrView;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * Presents a menu of sub-menu options and list of records.
 */
public final class ScreenMenu  extends List {

	public static final Command backCommand = new Command("Back", Command.BACK, 1);
	public static final Command detailCommand = new Command("Detail", Command.OK, 2);

	private CommandListener userListener = null;
	private CommandListener internalListener = null;
	private ViewSettings detailSource = null;
	private ScreenData data = null;
	private XfrView owner = null;

	public ScreenMenu(ScreenData screenDef) {
		super(screenDef.title, List.IMPLICIT);
		this.owner = new XfrView(screenDef, "Owner");
		this.data = screenDef;
		this.detailSource= new ViewSettings(screenDef.title);
		screenDef.loadFromDatabase();
		
		addCommand(backCommand);
		addCommand(detailCommand);
		internalListener = new ScreenMenuListener(this);
		super.setCommandListener(internalListener);
		refresh();
	}

	
	public final void refresh() {
		try {
			deleteAll();
			
			// selection details
			owner.setView(detailSource.period , detailSource.loadedAt.getTime());
			super.append(owner.describeView(), null);
			
			super.append(data.buildItemText(2, true), null);
			for (int i = 0; i < owner.getCount(); i++) {
				owner.loadItem(i);
				super.append(data.getItemText(2), null);
			}
			
			super.setFont(0, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
			super.setFont(1, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM));
			Font normaFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			// Rows from index 2 on are records and get the plain font.
			for (int i = 2; i < super.size(); i++) {
				super.setFont(i, normaFont);
			}
		}
		catch (Exception e) { }
	}
	

	/**
	 * Saves the caller's command listener for later use;
	 * the list keeps its own command router installed.
	 */
	public final void setCommandListener(CommandListener listener) {
		this.userListener= listener;		
	}


	/**
	 * Makes this list the current screen.
	 */
	public final void show() {
		AppContext app_context = AppContext.getInstance();
		Display display = app_context.getDisplay();
		display.setCurrent(this);
	}

	/**
	 * Opens the view settings for the two header rows,
	 * or the details form for the selected record.
	 */
	public final void openSelected() {
		Form next = null;
		int index = getSelectedIndex();
		
		// Rows 0 and 1 are headers. getSelectedIndex returns -1 on an empty list, which also lands
		// here.
		if (index < 2) {
			next = new ViewSelectForm(detailSource, internalListener);
		}
		else {
			// The row index minus the two header rows gives the record index, so row 5 opens
			// record 3.
			next = new AppEditForm(data, owner, index - 2, this.internalListener);
		}

		AppContext app_context = AppContext.getInstance();
		Display display = app_context.getDisplay();
		display.setCurrent(next);
	}

	static CommandListener getUserListener(ScreenMenu screenMenu) 
	{
		return screenMenu.userListener;
	}
}
