package dratatec.store;

import dratatec.AppContext;
import dratatec.ui.ScreenData;
import dratatec.ui.UnitConverter;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;

public final class XfrView 
{
	private ScreenData		source		= null;
	private RecordLog		store		= null;
	private Vector			ids			= new Vector();
	private String[]		buffer		= null;
	
	public XfrView(ScreenData screen, String recName)
	{
		super();
		source = screen;
		store = new RecordLog(screen.getName(), recName);
		store.setIds(screen.getName(),recName);
		// One buffer sized to the screen's item count is shared by every fetchItem call. A
		// returned array is overwritten by the next fetch.
		buffer = new String[screen.getItemCount()];
		setViewMode("");
	}
	/**
	 * Replaces the item at the index with a new record
	 */
	public final void replaceItem(int itemNum, ScreenData logEntry)
	{
		// The new record is not placed at itemNum. The ids are reloaded, so indexes follow the
		// store's enumeration again.
		removeItem(itemNum);
		addRecord(logEntry);
		reloadIds();
	}
	/**
	 * Stores the field values of the entry and clears them
	 */
	public final void addRecord(ScreenData logEntry)
	{
		long time = logEntry.getTimeValue();
		store.addEntry(time,logEntry.getFieldValues());
		// The entry's fields are cleared after storing. The ids are not reloaded, so getCount
		// leaves out the new record until the view changes.
		logEntry.clearFieldValues();
	}
	/**
	 * @param time time of the record
	 * @param valueSet values to store
	 */
	public final void writeRecord(long time,String[] valueSet)
	{
		store.addEntry(time,valueSet);
	}
	/**
	 * Deletes the identified record
	 * @param itemNum is the index in the current view
	 */
	public final void removeItem(int itemNum)
	{
		// An index outside the current view is ignored.
		if (itemNum >= 0 && itemNum < ids.size())
		{
			Integer rec = (Integer) ids.elementAt(itemNum);
			store.deleteEntry(rec.intValue());
			ids.removeElementAt(itemNum);
		}
	}
    public final void shiftView(String dir)
	{
    	store.shiftView(dir);
    	reloadIds();
	}
	
	/** 
	 * @param rangeStart is start time of select range
	 * @param rangeEnd is end time of select range
	 */
	public final void setViewRange(long rangeStart, long rangeEnd)
	{
		store.setFilterRange(rangeStart, rangeEnd);
		reloadIds();
	}
	
	/** 
	 * @param newView is DAY | WEEK | MONTH | YEAR to select view
	 * @param newEnd is end date of select range
	 */
	public final void setView(String newView, long newEnd)
	{

		store.setViewTime(newEnd);
		setViewMode(newView);
	}
	
	/** 
	 * @param mode is DAY | WEEK | MONTH | YEAR to select view
	 */
	public final void setViewMode(String mode)
	{
		String upperCase = mode.toUpperCase();
		
		String newView = upperCase;
		// An empty mode or "ALL" clears the period. Any other string except UP and DOWN is stored
		// upper-cased as given.
		if (mode.length() != 0 && !upperCase.equals("ALL"))
		{
			String[] segments = {"DAY","WEEK","MONTH","YEAR",""};
	
			if (upperCase.equals("UP") || upperCase.equals("DOWN"))
			{
				String currentView = store.getPeriod();
				// default to undefined time period
				int viewIndex = segments.length - 1;
				for (int i = 0; i < segments.length; i++)
				{
					if (currentView.equals(segments[i]))
					{
						viewIndex = i;
						break;
					}
				}
				if (upperCase.equals("UP"))
				{
					// UP steps toward DAY and wraps from DAY to YEAR. DOWN steps toward YEAR and
					// wraps from YEAR to DAY.
					newView = segments[viewIndex <= 0 ? 3 : viewIndex - 1];
				}
				else
				if (upperCase.equals("DOWN"))
				{
					newView = segments[viewIndex >= 3 ? 0 : viewIndex + 1];
				}
			}
				
			store.setPeriod(newView);
			reloadIds();
		}
		else
		{
			store.setPeriod("");
			reloadIds();
		}
	}
	
	private void reloadIds()
	{
		// The list is cleared first, so if enumeration fails the view keeps only the ids read
		// before the failure.
		ids.removeAllElements();
		try
		{
			RecordEnumeration list = store.enumerateEntries();
			while (list.hasNextElement())
			{
				int index = list.nextRecordId();
				ids.addElement(new Integer(index));
			}
		}
		catch (Exception e)
		{
			
		}
	}
	/** 
	 * @return the current view period
	 */
	public final String getCurrentView()
	{
		return store.getPeriod();
	}
	/**
	 * @return int size of current view
	 */
	public final int getCount()
	{
		return ids.size();
	}
	/**
	 * @param key field to match on
	 * @param value value to match
	 */
	public final void setFilter(String key,String value)
	{
	    store.setFilter(source.indexOfField(key),value);
	    reloadIds();
	}
	/**
	 * Gets the entry at a specific index
	 * @param itemNum is the itemNum to get
	 * @return entry
	 */
	public final String[] readItem(int itemNum)
	{

		String[] entry = null;
		
		// Returns null when the index is outside the current view.
		if ((itemNum >= 0) && (itemNum < ids.size()))
		{
			Integer rec = (Integer) ids.elementAt(itemNum);
			entry = store.getEntry(rec.intValue());
		}
		
		return entry;
	}
	
	/**
	 * Loads field data for current screen with a log entry
	 * 
	 * @param itemNum of item to load
	 */
	public final String[] loadItem(int itemNum)
	{
		String[] entry = fetchItem(itemNum);
		if (entry == null) return null;
		
		source.setFieldValues(entry);
		return entry;
	}
	
	/**
	 * Fetches field data for current screen with a log entry
	 * 
	 * @param itemNum of item to load
	 * @return entity
	 */
	public final String[] fetchItem(int itemNum)
	{
		String[] entry = null;
	
		if ((itemNum >= 0) && (itemNum < ids.size()))
		{
			Integer rec = (Integer) ids.elementAt(itemNum);
			store.readEntry(rec.intValue(),buffer);
			entry = buffer;
		}
		return entry;
	}

	public final String describeView()
	{
		long rangeEnd = store.getViewTime();
		String leftName = store.getRawPeriod() + " - ";
		
		return leftName + AppContext.formatDateTime(rangeEnd,1);
	}


    public final int deleteAll()
	{
		int total = store.deleteMatching();
		return total;
	}
	
	/**
	 * @return column widths for the chart
	 */
    public final int[] computeColumnWidths()
	{
		// These defaults are used when the chart setting has fewer than three comma-separated
		// parts.
		int[] colWidths = new int[3];
		colWidths[0] = 40;
		colWidths[1] = 260;
		colWidths[2] = 20;
		
		AppContext app = AppContext.getInstance();
		ConfigStore config = app.getStore();
		int unitConvType = 0;
		
		String widthStr = config.getValue("Chart", source.screenName);
		
		Vector segments = AppContext.splitString(widthStr, ',');
		if (segments.size() < 3) return colWidths;
		
		String unit = "anything";
		// Only exactly four parts enable conversion. The fourth part is both parsed as the
		// conversion type and used as the key of the default unit. A type of 0 or less leaves the
		// widths unconverted.
		if (segments.size() == 4)
		{
			String unitName = (String) segments.elementAt(3);
			unitConvType = AppContext.parseIntValue(unitName);
			unit = config.getValue("Default", unitName);
		}
		
		for (int i = 0; i < 3; i++)
		{
			String str = (String) segments.elementAt(i);
			int value = AppContext.parseIntValue(str);
			if (unitConvType > 0)
			{
				UnitConverter unitConv = new UnitConverter(unitConvType);
				value = AppContext.parseIntValue(unitConv.convert(str,unit,1));
			}
			colWidths[i] = value;
		}
		return colWidths;
	}
}
