/*
 * Moves transfer data through a RecordLog owned by "xfr". storeChunk saves raw text chunks.
 * importFrom, called on another importer, rejoins the chunk text into '|'-separated lines and
 * stores each line as a string array keyed by its first two fields. applyConfig then copies
 * five-field "conf" records into a ConfigStore. The key set by setIds stays on the store between
 * calls, so adding and enumerating use whatever key was set last.
 */
package dratatec.store;

import dratatec.AppContext;

import java.util.Vector;

import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordEnumeration;

public final class XfrImporter 
{
	private RecordLog	store	= null;

	public XfrImporter(String storeName)
	{
		super();
		store = new RecordLog(storeName,"xfr");
		store.clearDescending(false);
	}
	/**
	 * @param name field to match on
	 * @param value value to match
	 */
	public final void appendRecord(String name,String value,String[] valueSet)
	{
		// At least two slots are needed because slots 0 and 1 are overwritten with the key. Null
		// or shorter arrays are ignored.
		if (valueSet == null) return;
		if (valueSet.length < 2) return;
		
		valueSet[0] = name;
		valueSet[1] = value;
		store.setIds(name,value);
		store.addEntry(0,valueSet);
	}
	/** 
	 * @return fields from index 4 on, separated by '|'
	 */
	public final String getRecordText(int recNum)
	{
		String[] ary = store.getEntry(recNum);
		String text = "";
		// Fields 0 to 3 are skipped. For example, {a,b,c,d,x,y} gives "x|y", and an entry with
		// four or fewer fields gives "".
		for (int i = 4; i < ary.length; i++)
		{
			if (i > 4) text += '|';
			text += ary[i];
		}
		return text;
	}
	/** 
	 * @return fields from index 4 on, separated by '|'
	 */
	private String buildRecordText(int recNum)
	{
		String[] ary = store.getEntry(recNum);
		String text = "";
		for (int i = 4; i < ary.length; i++)
		{
			if (i > 4) text += '|';
			text += ary[i];
		}
		return text;
	}
	
	public final String lookupValue(String fieldName, String fieldValue)
	{
		String value = "";
		String[] entry = new String[3];
		int recordId = findFirstRecordId(fieldName,fieldValue);
		// A missing record yields id 0. Only an entry of exactly three fields returns its third
		// field; anything else returns "".
		if (store.readEntry(recordId,entry) == 3)
		{
			value = entry[2];
		}
		
		return value;
	}
	
	private boolean importLine(String csv)
	{
		Vector ary = AppContext.splitString(csv, '|');
		int cnt = ary.size();
		
		if (cnt < 1) 
		{
			return false;
		}
		
		String name = "";
		String value = "";
		// A one-field line is stored under an empty name and value.
		if (cnt > 1)
		{
			name = (String) ary.elementAt(0);
			value = (String) ary.elementAt(1);
			
		}
		store.setIds(name,value);
		String[] valueSet = new String[cnt];
		ary.copyInto(valueSet);

		store.addEntry(0,valueSet);
		
		return true;
	}
	
	/**
	 * Imports the lines held in the records of another importer
	 * 
	 */
	public final void importFrom(XfrImporter logEntry,Gauge gauge)
	{
		try
		{
			// If enumeration fails and returns null, the resulting exception is caught, so nothing
			// is imported.
			RecordEnumeration list = logEntry.enumerate();
			
			String carry = "";
			
			gauge.setMaxValue(list.numRecords());
			
			int cnt = 0;
			while (list.hasNextElement())
			{
				cnt++;
				gauge.setValue(cnt);
				int index = list.nextRecordId();
				// Leftover text from the previous chunk is prepended so a line split across chunks
				// is joined. For example, "a|b\nc|" then "d\n" imports "a|b" and then "c|d".
				String text = carry + logEntry.buildRecordText(index);
				
				// process each line ending in LF, keep the unfinished rest
				int leftIndex = 0;
				while (leftIndex < text.length())
				{
					int rightIndex = text.indexOf('\n', leftIndex);
					if (rightIndex == -1)
					{
						carry = text.substring(leftIndex);
						break;
					}
					
					String csv = text.substring(leftIndex, rightIndex);
					carry = "";
					importLine(csv);
					
					leftIndex = rightIndex + 1;
				}
			}
			// A final line with no trailing LF is imported here.
			if (carry.length() > 0)
			{
				importLine(carry);
			}
		}
		catch(Exception e)
		{

		}
	
	}
	public final void storeChunk(byte[] buffer, int cnt)
	{
		// Decodes the first cnt bytes with the platform default charset.
		String text = new String(buffer,0,cnt);
		store.addEntry(0,text);
	}
	
	/**
	 * Applies the stored "conf" entries to a config store
	 * @return number of entries applied
	 */
	public final int applyConfig(ConfigStore dest, Gauge gauge)
	{
		int total = 0;

		store.setIds("conf","");
		int count = 0;
		try
		{
			// One array is reused for every record. Fields 2, 3 and 4 hold the group, name and
			// value.
			String[] valueSet = new String[5];

			RecordEnumeration list = store.enumerateEntries();
			gauge.setMaxValue(list.numRecords());
			while (list.hasNextElement())
			{
				int index = list.nextRecordId();
				int size = store.readEntry(index, valueSet);
				if (size == 5)
				{
					String group = valueSet[2];
					String name = valueSet[3];
					String value = valueSet[4];
					// Screen values are appended without deleting earlier ones, so several can
					// build up. All other groups replace their existing value.
					if (group.compareTo("Screen") == 0)
					{
						dest.storeValue(group, name, value);
					}
					else
					{
						dest.setValue(group, name, value);
					}
					total++;
				}
				// count advances the gauge for every record, while total counts only the records
				// applied.
				count++;
				gauge.setValue(count);
			}
		}
		catch (Exception e)
		{
		
		}
		return total;
	}
	
	
	private int findFirstRecordId(String recName,String recValue)
	{
		int recordId = 0;
		
		store.setIds(recName,recValue);
		try {
			RecordEnumeration list = store.enumerateEntries();
			// There is no hasNextElement check. With no match, the exception is caught and 0 is
			// returned.
			recordId = list.nextRecordId();
		} catch (Exception e) {
		
		}
		return recordId;
	}
	
	public final int countRecords(String recName,String recValue)
	{
		int numRecords = 0;
		
		try
		{
			store.setIds(recName,recValue);
			RecordEnumeration list = store.enumerateEntries();
			numRecords = list.numRecords();
		}
		catch (Exception e)
		{
			
		}
		return numRecords;
	}

	public final void release()
	{
		// Every method uses store, so none may be called after release.
		store.close();	
		store = null;
	}

    public final void clear()
	{
    	store.deleteAllEntries();
	}
    public final void reset()
    {
    	// Clears the key used by later adds and enumerations.
    	store.setIds("","");
    }

    public final RecordEnumeration enumerate()
	{
		RecordEnumeration  recList = null;
		try
		{
			recList = store.enumerateEntries();
		}
		catch(Exception e)
		{
			
		}
		return recList;
	}
}
