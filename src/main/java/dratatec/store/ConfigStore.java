package dratatec.store;

import dratatec.AppContext;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordEnumeration;

public final class ConfigStore
{
	private RecordLog	store	= null;
	
	public ConfigStore() 
	{
		super();
		store = new RecordLog("CDBFitness","Owner");
		store.clearDescending(false);
	}

	/**
	 * Constructs a configStore with a DB name
	 * @param name is the record store name
	 */
	public ConfigStore(String name) 
	{
		super();
		store = new RecordLog(name,"Owner");
		store.clearDescending(false);
	}
	/**
	 * @return days until expiry, 0 for no expiry, -1 if the stored value is invalid
	 * 
	 */
	public final int getExpiryDays()
	{
		String expStr = getValue("expiry","days");
		
		int result = 0;
		if (expStr.length() > 0) 
		{
			// "000" is what setExpiryDays stores for a non-positive count, and it reads back as 0.
			if (!expStr.equals("000"))
			{
				try
				{
					// The stored value is an absolute expiry time in milliseconds. Dividing by
					// milliseconds per day truncates toward zero, so 36 hours left gives 1 and
					// under a day gives 0, the same as no expiry. A past expiry gives a negative
					// count.
					long dur = Long.parseLong(expStr) - System.currentTimeMillis();
					result = (int) (dur / (24L*60L*60L*1000L));
				}
				catch (Exception e) 
				{
					new StringBuffer().append("Invalid expiry ").append(expStr).toString();
					result = -1;
				}
			}
		}
		else
		{
			// With nothing stored, the first read starts a 28-day period from now and saves it.
			result = 28;
			setExpiryDays(result);
		}
		new StringBuffer().append("Expiry ").append(result).toString();
		return result;
	}
	/**
	 * Sets expiry the given number of days from now, no expiry if not positive
	 * 
	 */
	public final void setExpiryDays(int expiryDays)
	{
		String expStr = "000";
		
		if (expiryDays > 0)
		{
			long timeNow = System.currentTimeMillis();
			// The days are widened to long before multiplying. 28 days is 2,419,200,000 ms, which
			// is more than an int can hold.
			long expiry = timeNow + ((long)expiryDays * 24L * 60L * 60L * 1000L);
			expStr = Long.toString(expiry);
		}
		
		setValue("expiry", "days", expStr);
		new StringBuffer().append("Expiry ").append(expStr).toString();
	}

	
	/** 
	 * @return the stored root menu group
	 */
	public final String getMenuGroup ()
	{
		String value = getValue("MenuGroup","ROOT");
		return value;
	}
	/** 
	 * @param grpName is group of the configuration value
	 * @param valueName is name of the configuration value
	 */
	public final void setConfig(String grpName, String valueName)
	{
		store.setIds(grpName,valueName);
		System.err.println("Config grp:" + grpName + " name:" + valueName);
	}
	
    /**
     * Erases all data from store
     */
    public final void clear()
	{
    	store.deleteAllEntries();
	}
	

	public final void preserveSystem()
	{
		// All three values are read before the wipe. They are written back only when the
		// disclaimer date is non-empty; otherwise the store is left empty.
		String expiryDays = getValue("disclaimer","date");
		String rand = getValue("system","devid");
		String version = getValue("Product","Version");
		store.deleteAllEntries();
		
		if (expiryDays != null && expiryDays.length() > 0)
		{
			setValue("disclaimer","date",expiryDays);
			setValue("system","devid",rand);
			setValue("Product","Version",version);
		}
	}
	public final void setValue(String group, String name, String value)
	{
		// Deleting first keeps one value per key. storeValue appends instead, so a key can hold
		// several values, which getValues reads.
		deleteRecords(group, name);
		storeValue(group, name, value);
	}

	public final void storeValue(String group, String name, String value)
	{
		// Each method sets the ids itself rather than relying on an earlier call, because other
		// methods here change them.
		store.setIds(group, name);
		store.addEntry(0,value);
	}
	
	/**
	 * @return configuration item matching requested name, empty if not found
	 */
	public final String getValue(String recName,String recValue)
	{
		// When nothing matches, findRecordId gives 0, and that id is passed on as is.
		int recId = findRecordId(recName,recValue);
		String value = store.getEntryLabel(recId);
		
		return value;
	}
	
	/**
	 * @return Vector of Strings stored under the key and name, up to the first empty one
	 */
	public final Vector getValues(String valueKey,String valueName)
	{
		Vector entries = new Vector();
		
		store.setIds(valueKey, valueName);
		try
		{
			RecordEnumeration list = store.enumerateEntries();
			while (list.hasNextElement())
			{
				int index = list.nextRecordId();
				String name = store.getEntryLabel(index);
				// Reading stops at the first empty label, so later values are not returned. Any
				// exception returns an empty vector rather than a partial one.
				if (name.length() > 0)
				{
					entries.addElement(name);
				}
				else
				{
					break;
				}
			}
		}
		catch (Exception e)
		{
			entries.removeAllElements();
		}
		return entries;
	}
	
	/**
	 * @return comma separated field definition
	 */
	private static String buildDateString(String name,int id,int jstkey,int jstLeft, int formatKey)
	{
		String str = name + ",";
		str += Integer.toString(id);
		str += ",";
		str += Integer.toString(2);
		str += ",";
		str += Integer.toString(jstLeft);
		str += ",";
		str += Integer.toString(formatKey);
		
		return str;
	}
	/**
	 * Loads configuration values from a resource unless a menu group is already set
	 * @return false if the resource is missing or cannot be read
	 */
	public final boolean importResource(String resName, Gauge gauge)
	{
		final int COLUMN_COUNT = 3;
		
		boolean result = false;
		// update the date and time fields for version 2.1
		String version = getValue("Product", "Version");
		// Any version other than "2.1", including none, rewrites these entries and then marks 2.1,
		// so this runs once. It comes before the menu group check so it applies even when the
		// import is skipped.
		if (version.compareTo("2.1") != 0)
		{
			setValue("Field","201",buildDateString("Date",201,2,16,3));
			setValue("Field","202",buildDateString("Date",202,2,10,1));
			setValue("Field","203",buildDateString("Time",203,2,8,2));
			setValue("Help","EXPIRED","This installation requires activation. No new data can be added without activation.");
			setValue("Product", "Version", "2.1");
		}
			
		String currId = getMenuGroup();
		// A stored menu group means the configuration was already loaded.
		if (currId.length() > 0)
		{
			return true;
		}
		InputStream inStream = null;
		InputStreamReader inFile = null;
		Vector ary = null;
	    try
	    {
	    	Class cl = this.getClass();
	    	if (( inStream = cl.getResourceAsStream(resName) ) != null)
		    {
	    		inFile = new InputStreamReader(inStream);
	    		StringBuffer buffer = new StringBuffer();
	    		int ch;
	    		// Only '\n' ends a line, so a last line without one is never stored. Lines that do
	    		// not split into exactly three fields are skipped. Values are appended, so
	    		// repeated keys build up.
	    		while ((ch = inFile.read()) > -1) {
	    			if (ch == '\n') {
	    				String csv = buffer.toString();
	    				ary = AppContext.splitString(csv, '|');
						if (ary.size() == COLUMN_COUNT) {
							storeValue((String) ary.elementAt(0),(String) ary.elementAt(1),(String) ary.elementAt(2));
						}
	    				// The capacity is at least the length, and delete clamps its end to the
	    				// length, so this empties the buffer.
	    				buffer.delete(0, buffer.capacity());
	    				gauge.setValue(3);
	    			} else {
	    				buffer.append((char) ch);
	    			}
	    		}
	    		inFile.close();
	    		result = true;
		    }
	    	else
	    	{
	    		result = false;
	    	}
	    }
	    catch (Exception e)
	    {
	    	result = false;
	    }
		
	    return result;
	}
	
	/**
	 * Deletes all records matching the key and name
	 * 
	 */
	public final void deleteRecords(String recName,String recValue)
	{
		store.setIds(recName,recValue);
		try
		{
			RecordEnumeration list = store.enumerateEntries();
			while (list.hasNextElement())
			{
				int record = list.nextRecordId();
				store.deleteEntry(record);
			}
		}
		catch (Exception e)
		{
		
		}
	}
	/**
	 * @return id of the first matching record, 0 if none
	 */
	private int findRecordId(String recName,String recValue)
	{
		int recId = 0;
		
		store.setIds(recName,recValue);
		try {
			RecordEnumeration list = store.enumerateEntries();
			boolean hasItems = list.hasNextElement();
			if (hasItems)
			{
				recId = list.nextRecordId();
			}
		} catch (Exception e) {
		
		}
		// 0 when nothing matches or the enumeration fails.
		return recId;
	}

	/**
	 * @return number of records matching the key and name
	 */
	
	public final int countValues(String key,String recName)
	{
		int numRecords = 0;
		
		try
		{
			store.setIds(key,recName);
			RecordEnumeration list = store.enumerateEntries();
			numRecords = list.numRecords();
		}
		catch (Exception e)
		{
			
		}
		return numRecords;
	}

}
