/*
 * Draws the stored entries as a paged grid on a Canvas and handles the keys, taps and commands
 * that move the selection or change what is listed. The constructor sizes the rows and the page
 * from the font and screen, and weights the column widths. paint() reads the store for the current
 * page. Key and pointer input go through moveSelection(), which clamps currentIndex and repaints.
 * Commands from this canvas, from the detail form, from the filter form and from the delete-all
 * prompt all arrive at commandAction(). Each change to the data ends in confirmAndReload(), which
 * refreshes recordCount and resets the selection to the first entry.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.XfrView;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

/**
 * Shows the logged entries as a grid with a title row,
 * a column header row and one row per record.
 */
public final class EntryListCanvas extends Canvas implements CommandListener
{
    /**
     * The commands are shared by all instances, and commandAction() tells them apart by reference,
     * so each must stay a single object.
     */
    private static Command backCommand = new Command("Back", Command.BACK, 2);
    private static Command detailCommand = new Command("Detail", Command.SCREEN, 1);
    private static Command filterCommand = new Command("View Filter", Command.SCREEN, 3);
    private static Command deleteAllCommand = new Command("Delete All", Command.SCREEN, 3);
    /**
     * Delete and Cancel are only added to the delete-all confirmation form, which reports back to
     * this canvas; Cancel is of type BACK, so it falls through to the reload at the end of
     * commandAction().
     */
    private static Command deleteCommand = new Command("Delete", Command.OK, 3);
    private static Command cancelCommand = new Command("Cancel", Command.BACK, 1);

    /**
     * This is the outer listener set through setCommandListener(); the canvas itself stays the
     * registered listener and forwards only Back to it.
     */
    private CommandListener listener = null;

    /**
     * The ScreenData is shared with the store built from it: after store.loadItem() the cell text
     * is read back from here.
     */
    private ScreenData database = null;
    private XfrView store = null;

    /**
     * A single filter form is kept for the life of the canvas, so the dates chosen last are still
     * offered the next time it opens.
     */
    private FilterForm filterForm = null;
    private Display display = null;

    // Record and page counters of the grid
    private int recordCount = 0;
    /**
     * columnCount is the number of fields in action list 14; currentIndex is the zero-based
     * selected entry; pageSize is the number of data rows that fit below the two header rows.
     */
    private int columnCount = 0;
    private int currentIndex = 0;
    private int pageSize = 0;

    /**
     * Both are fixed in the constructor, so the layout does not follow later changes to the canvas
     * size.
     */
    private int canvasWidth = 0;
    private int rowHeight = 0;

    // Column field names, titles and widths, and whether
    // the entries are filtered by date

    private Vector fieldNames = null;
    /**
     * The three arrays run in parallel with fieldNames, one slot per column.
     */
    private String[] columnTitles = null;
    private int[] columnWeights = null;
    private int[] columnWidths = null;
    /**
     * When this is set, confirmAndReload() limits the store to the filter form's date range and
     * the title shows that range.
     */
    private boolean filtered = false;

    // Save the chosen filter to use for display
    private String fromText = "";
    /**
     * These hold date-only text for the title, set when a filter is applied.
     */
    private String toText = "";

    public EntryListCanvas(ScreenData data)
    {

	database = data;
	// The store is built over the same ScreenData, so loading an item fills the fields that
	// paint() reads.
	store = new XfrView(data, "Owner");
        filtered = false;
        
	display = AppContext.getInstance().getDisplay();

	addCommand(backCommand);
	addCommand(detailCommand);
        addCommand(filterCommand);
        addCommand(deleteAllCommand);

	// The super call registers the canvas itself, because the overridden setCommandListener() only
	// records the outer listener.
	super.setCommandListener(this);

        // Fix column or list header and numbers of rows
        canvasWidth = this.getWidth();
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Each row is the bold font height plus 4 pixels, leaving 2 pixels of padding above and
        // below the text inside the grid lines.
        rowHeight = f.getHeight() + 4;

        // Two rows are held back for the title and the column headers; for example a 208-pixel
        // screen with 16-pixel rows gives 13 - 2 = 11 data rows.
        pageSize = getHeight() / rowHeight - 2;

        recordCount = store.getCount();
        currentIndex = 0;

        filterForm = new FilterForm(this);

        // Get data label names and construct column headings and widths.
	// We use the width property and the available screen width
        // to calculate the size of each column. Field sizes are
        // a relative value.

	fieldNames = data.getActionItems(14);
        // Each field name in action list 14 becomes one column, in list order.
        columnCount = fieldNames.size();
	columnTitles = new String[columnCount];
	columnWidths = new int[columnCount];
	columnWeights = new int[columnCount];
        int divisor = 0;
        for(int i = 0; i < columnCount; i++) {
           String name = (String) fieldNames.elementAt(i);
           FormField fld = data.findField(name);
           columnTitles[i] = fld.label;
           columnWeights[i] = fld.width;
           // The divisor is the sum of all the weights, so each column gets its share of the
           // screen width.
           divisor += fld.width;
        }
        for(int i = 0; i < columnCount; i++) {
           // Integer division drops the remainder: with a width of 176 and weights 2, 1, 1 the
           // divisor is 4 and the widths are 88, 44 and 44.
           columnWidths[i] = (canvasWidth * columnWeights[i]) / divisor;
        }
    }
    
    /**
     * Overrides the Canvas method, so that callers set the listener that receives Back while the
     * canvas keeps handling every other command itself.
     */
    public final void setCommandListener(CommandListener cl)
    {
	listener = cl;
    }
    
    /**
     * Paints in layers: the background and highlight, the grid lines, the arrows, the title, the
     * headers, the help text and then the page of entries. Each layer sits in its own try block;
     * an exception returns at once, so the layers after it are not drawn.
     */
    protected final void paint(Graphics g)
    {
	Font fontTitle = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	Font fontContent = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font helpFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        
        int rowsAvailable = 0;
        // Only as many rows are laid out as there are entries, up to one page.
        int rowsToDisplay = (recordCount > pageSize) ? pageSize : recordCount;

        // Paint background, stripe rows and then paint grid lines
        try {
            // Draw background color
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            // Draw title and column header backgrounds
            g.setColor(0x336699);
            g.fillRect(0, 0, canvasWidth, rowHeight);
            // The title row and the column header row share one dark background.
            g.fillRect(0, rowHeight, canvasWidth, rowHeight);
            // Draw background for content cells depending on row mod page size
            int top = rowHeight;
            for(int i = 0; i < rowsToDisplay; i++) {
                top += rowHeight;
                // The highlighted row is the selected entry's position within its page; with 11
                // rows and currentIndex 13 it is row 2.
                if(i == (currentIndex % rowsToDisplay)) {
                   g.setColor(0xCCFFFF);
                } else if (i % 2 == 0) {
                   g.setColor(0xFFFFFF);
                } else {
                   g.setColor(0xFFFFFF);
                }
                g.fillRect(0, top, canvasWidth, rowHeight);
            }
	} catch (Exception fe) {
            return;
	}
        
	try {
            // Draw grid lines - allowing for the intrusion
            // of title and column heads.
	    g.setColor(0xCCCCCC);
            // The two extra rows cover the title and the header; the loop uses <= so that a line
            // is also drawn under the last row.
            rowsAvailable = (rowsToDisplay + 2);
            for(int i = 0; i <= rowsAvailable; i++) {
                g.drawLine(0, i * rowHeight, canvasWidth, i * rowHeight);
            }
            int left = 0;
            for(int i = 0; i < columnCount; i++) {
                // Vertical lines begin at the header row, so the title row spans the full width
                // without dividers.
                g.drawLine(left, rowHeight, left, rowsAvailable * rowHeight);
                left += columnWidths[i];
            }
            // The right border sits at canvasWidth - 1 because a line drawn at canvasWidth would
            // fall outside the canvas.
            g.drawLine(canvasWidth-1, rowHeight, canvasWidth-1, rowsAvailable * rowHeight);
	} catch (Exception fe) {
            return;
	}

        // Draw nav arrows
	try {
            int width = getWidth();
            int height = getHeight();
            // The four arrows mark the edge zones that pointerPressed() treats as up, down and
            // page moves.
            g.drawImage(AppContext.loadImage("goleft.png"), 0, height / 2, Graphics.LEFT | Graphics.VCENTER);
            g.drawImage(AppContext.loadImage("goright.png"), width, height / 2, Graphics.RIGHT | Graphics.VCENTER);
            g.drawImage(AppContext.loadImage("goup.png"), width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            g.drawImage(AppContext.loadImage("godown.png"), width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
        } catch (Exception e) {
            return;
        }

        // Draw title text
	try {
            g.setFont(fontTitle);
            g.setColor(0xFFFFFF);
            // draw relative to cell
            g.setClip(2, 2, canvasWidth - 4, rowHeight - 4);
            // The title shows a one-based position, such as "Item 3 of 25", with the date range
            // added when a filter is on.
            String text = "Item " + (currentIndex + 1) + " of " + recordCount;
            if(filtered) {
               text = text + " from " + fromText + " to " + toText;
            }
            g.drawString(text, 2, 2, Graphics.TOP | Graphics.LEFT);
        } catch (Exception fe) {
            return;
	}

        // Draw column titles
	try {
            g.setFont(fontTitle);

            int left = 0;
            for(int i = 0; i < columnCount; i++) {
                 // Each header is clipped to its column with a 2-pixel inset, so text that is too
                 // wide is cut off rather than run into the next column.
                 g.setClip(left + 2, rowHeight + 2, columnWidths[i] - 4, rowHeight - 4);
                 g.drawString(columnTitles[i], left + 2, rowHeight + 2, Graphics.TOP | Graphics.LEFT);
                 left += columnWidths[i];
            }
        } catch (Exception fe) {
            return;
	}

        // Draw help text
        // If the normal page size isn't completely filled, we have
        // plenty of room to add some handy comments.
	try {
            // The help text appears only when at least three page rows are left empty, so it uses
            // the bottom two screen rows without covering any entry.
            if(rowsToDisplay < (pageSize - 2)) {
                g.setFont(helpFont);
                g.setColor(0xCCCCCC);
                // second row from bottom
                g.setClip(0, getHeight() - rowHeight * 2, getWidth(), rowHeight);
                g.drawString("Up & Down keys to navigate by item.", getWidth() / 2, getHeight() - rowHeight, Graphics.BOTTOM | Graphics.HCENTER);
                // bottom row
                g.setClip(0, getHeight() - rowHeight, getWidth(), rowHeight);
                g.drawString("Left & Right keys to flip pages.", getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            }
        } catch (Exception fe) {
            return;
	}

        // Load the current page of data and display it
	try {
            g.setFont(fontContent);
            g.setColor(0x000000);
            // The page is found by whole division: with 11 rows and currentIndex 13, page 1 begins
            // at record 11.
            int page = currentIndex / rowsToDisplay;
            int record = page * rowsToDisplay;

            for(int i = 0; i < rowsToDisplay; i++) {
                // The last page can be partly filled, so rows past the final entry are left blank.
                if(record + i >= recordCount) {
                    break;
                }
		int top = (i + 2) * rowHeight;
		// loadItem() must run before the field text is read, because it fills the shared
		// ScreenData; a null result leaves that row empty.
		if(store.loadItem(record+i) == null) {
                    continue;
		}
                int left = 0;
                for(int j = 0; j < columnCount; j++) {
                     g.setClip(left + 2, top + 2, columnWidths[j] - 4, rowHeight - 4);
                     String fieldName = (String) fieldNames.elementAt(j);
                     g.drawString(this.database.getFieldText(fieldName), left + 2, top + 2, Graphics.TOP | Graphics.LEFT);
                     left += columnWidths[j];
                }
            }
	} catch (Exception fe) {
            return;
            }
    }

    /**
     * Re-applies the date range, or clears the view mode when no filter is on, then re-counts the
     * entries and selects the first one. The alert is shown with this canvas as the screen that
     * follows it, so the grid returns when the alert is dismissed.
     */
    private void confirmAndReload(String msg)
    {
        Alert info = new Alert("Confirm", msg, null, AlertType.CONFIRMATION);

        // reload log from store
        if(filtered) {
            // The form's dates are the ones stored by FilterFormListener on OK, so the range from
            // the last confirmed filter is used.
            store.setViewRange(filterForm.fromDate.getTime(), filterForm.toDate.getTime());
        } else {
            store.setViewMode("");
        }
        recordCount = store.getCount();
        currentIndex = 0;

        display.setCurrent(info, this);
    }

    private void showItemDetails()
    {
	// The detail form gets the selected index and this canvas as its listener, so its Save and
	// Delete commands come back to commandAction() here.
	AppEditForm form = new AppEditForm(database, store, currentIndex, this);
	display.setCurrent(form);
    }

    private void applyFilter(boolean doFilter)
    {
        filtered = doFilter;
        if(filtered) {
           // The title texts use date-only format even though the filter fields also hold times.
           fromText = AppContext.formatDateTime(filterForm.fromDate.getTime(), DateField.DATE);
           toText = AppContext.formatDateTime(filterForm.toDate.getTime(), DateField.DATE);
	}
        // The reload is what makes a new filter, or its removal, take effect on the count and the
        // selection.
        confirmAndReload("Loading Data");
    }

    /**
     * Clamps the new index to the range 0 to recordCount - 1: with 25 entries, index 20 plus a
     * page of 11 gives 24. With no entries the result stays 0, because of Math.max.
     */
    private void moveSelection(int offset)
    {
        int oldIndex = currentIndex;
        if(currentIndex + offset < 0) {
            currentIndex = 0;
        } else if (currentIndex + offset > recordCount - 1) {
            currentIndex = Math.max(recordCount - 1, 0);
        } else {
            currentIndex += offset;
	}
        // A move that the clamp cancels out, such as Up on the first entry, causes no repaint.
        if(oldIndex != currentIndex) {
            // redraw display if previous item not equal to current
            repaint();
        }
    }
    
    /**
     * Taps within 20 pixels of an edge, and within 10 pixels either side of that edge's midpoint,
     * act as the arrows. Any other tap is turned into a grid row and selects that entry.
     */
    protected final void pointerPressed(int x, int y)
    {
	int mgn = 20;
        int row = y / rowHeight;

        int height = getHeight();
        int width = getWidth();
        int left = width / 2 - 10;
        int right = width / 2 + 10;
        int top = height / 2 - 10;
        int bottom = height / 2 + 10;

        if(y < mgn && x > left && x < right) {
            moveSelection(-1);
        } else if (y > height - mgn && x > left && x < right) {
            moveSelection(1);
        } else if (x < mgn && y > top && y < bottom) {
            moveSelection(-pageSize);
        } else if (x > width - mgn && y > top && y < bottom) {
            moveSelection(pageSize);
        } else {
            // Two rows are taken off for the title and the header; with 16-pixel rows, a tap at y
            // = 70 gives row 4 and then row 2.
            row = row - 2;
            // rows on screen show the current page of records
            int rowsShown = (recordCount > pageSize) ? pageSize : recordCount;
            if(row >= 0 && row < rowsShown) {
                // A row on screen is moved onto the current page: with 11 rows shown and
                // currentIndex 13, row 2 becomes entry 13.
                row += (currentIndex / rowsShown) * rowsShown;
            }
            if((row >= 0) && (row < recordCount)) {
                if(row != currentIndex) {
                   currentIndex = row ;
                   // redraw display if selected item not current item
                   repaint();
                }
            }
        }
    }

    /**
     * Held keys repeat the same move, so the selection keeps scrolling while a key stays down.
     */
    public final void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
    }
    
    protected final void keyPressed(int keyCode)
    {
        
        int amount = 0;
        // Keys are read as game actions, so the device's own arrow and select keys map to up,
        // down, page back, page forward and detail.
        switch(getGameAction(keyCode)) {
        case Canvas.UP:
            amount = -1;
            break;
        case Canvas.DOWN:
            amount = 1;
            break;
        case Canvas.LEFT:
            amount = -pageSize;
            break;
        case Canvas.RIGHT:
            amount = pageSize;
            break;
        case Canvas.FIRE:
            showItemDetails(); 
            return; 
        default:
           return;
        }

        moveSelection(amount);
    }

    /**
     * Commands from the four screens that report here are told apart by reference. Commands that
     * change data return after a reload; any other BACK-type command, such as Cancel or the filter
     * form's Back, reaches the reload at the end.
     */
    public final void commandAction(Command cmd, Displayable disp)
    {
	// These two commands come from the detail form opened by showItemDetails().
	if(cmd == AppEditForm.deleteCommand) {
            confirmAndReload("Entry deleted");
            return;	    
	} else if(cmd == AppEditForm.saveCommand) {
            confirmAndReload("Entry saved");
            return;
	} else if(cmd == detailCommand) {
	    showItemDetails();
	} else if(cmd == filterCommand) {
	    display.setCurrent(filterForm);
	} else if(cmd == FilterForm.okCommand) {
            applyFilter(true);
	    return;
	} else if(cmd == FilterForm.noFilterCommand) {
            applyFilter(false);
            return;
	} else if(cmd == deleteAllCommand) {
	    String msg = "You have chosen to permanently delete entries from the phone. Are you sure you want to delete all entries ?" ;
            Form form = new Form("Delete All");
	    form.append(new StringItem("", msg));
	    form.addCommand(deleteCommand);
	    form.addCommand(cancelCommand);
	    form.setCommandListener(this);
	    display.setCurrent(form);
        } else if(cmd == deleteCommand) {
            // After deleting, the view mode and filter are cleared so the count reflects the empty
            // store.
            store.deleteAll();
            store.setViewMode("");
            filtered = false;
            confirmAndReload("Entry deleted");
            return;
        } else if(listener != null && cmd == backCommand) {
	    listener.commandAction(cmd, disp);
	    return;
            }

        // any other back command reloads the data
        if(cmd.getCommandType() == Command.BACK) {
            confirmAndReload("Loading Data");
        }
    }
}
