package dratatec.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Log class to store series of string values in records. Records are
 * stored to a local RMS record store.
 *
 */
public final class RecordLog implements RecordComparator, RecordFilter {
    private RecordStore store = null;
    private int typeId;
    private int sourceId;
    private long viewTime;
    private String period;
    private String rawPeriod;
    private int periodHash;
    private boolean descending;
    private int filterIndex;
    private int filterHash;
    private long filterStart;
    private long filterEnd;
    
    /**
     * Create a new log with given Id and store.
     * @param sourceId_in The ID of the source of data, i.e.; a service or
     * client; also the name of the record store
     * @param typeId_in The Type of data.
     */
    public RecordLog(String sourceId_in, String typeId_in) {
    	// Ids are stored as String.hashCode values. The store is named by the source string and
    	// created if missing. If opening fails, store stays null.
    	try {
            typeId = typeId_in.hashCode();
            sourceId = sourceId_in.hashCode();
            viewTime = System.currentTimeMillis();
            setPeriod("");
            store = RecordStore.openRecordStore(sourceId_in,true);
            descending = true;
            filterIndex = -1;
            filterHash = -1;
            filterStart = 0;
            filterEnd = 0;
        }
        catch (RecordStoreException rse) {
    		System.err.println(rse);
            rse.printStackTrace();
        }
    }
    
    /**
     * Remove the setting which governs descending order in enumeration
     */
    public final void clearDescending(boolean desc) {
        // Always switches to ascending order, whatever desc is.
        descending = false;
    }
    
    /**
     * Add an entry to the log, stamped with the current time.
     * @param time Unused
     * @param val The value of the entry
     */
    public final void addEntry(long time, String val) {
        String values[] = new String[1];
        values[0] = val;
    	addEntry(0,values);
    }
    
    /**
     * A record is: int type, int source, long time, int value count, then that many UTF strings.
     * Every reader relies on this order.
     */
    public final void addEntry(long time, String[] vals) {
    	// Only an entry that carries its own time can duplicate another
    	boolean stamped = ( time != 0 );
    	// Default to now
    	if( time == 0 ){
    		time = (new Date()).getTime();
    	}

    	// Check we don't have duplicates, by time only
        long start = filterStart;
        long end = filterEnd;
        int index = filterIndex;
        filterStart = time;
        filterEnd = time;
        filterIndex = -1;
    	int numDeleted = stamped ? deleteMatching() : 0;
    	if( numDeleted > 0 ){
    		System.err.println("Duplicates deleted : "+numDeleted);
    	}
    	filterStart = start;
    	filterEnd = end;
    	filterIndex = index;

    	// Populate data array
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
    	try {
    		// Write the header
            dos.writeInt(typeId == 0 ? 1 : typeId);
            dos.writeInt(sourceId);
            dos.writeLong(time);

            // Write the values
            dos.writeInt(vals.length);
            for( int i = 0; i < vals.length; i++ ){
     		   	dos.writeUTF(vals[i]);
            }
        
    	} catch (IOException ex) {
    		System.err.println(ex);
            ex.printStackTrace();
            return;
    	}
        byte[] data = baos.toByteArray();

        try {
        	// Let the recordstore create an integer record ID.
        	store.addRecord(data,0,data.length);
        }
        catch (RecordStoreException rse) {
    		System.err.println(rse);
            rse.printStackTrace();
        }
    }
    
    public final void shiftView(String dir) {
        if( dir.length() <= 0 ){
            System.err.println("Blank shift view");
            return;
        }
        // Direction is case-insensitive. Only PREV and NEXT move the view.
        dir = dir.toUpperCase();
        int amount = 0;
        if( dir.equals("PREV") ){
            amount = -1;
        } else if( dir.equals("NEXT") ){
            amount = 1;
        } else {
            System.err.println("Shift view not supported - "+dir);
            return;
        }
        // Move view
        if( period.equals("DAY") ){
            // DAY moves 86,400,000 ms and WEEK moves 604,800,000 ms. Both fit in an int.
            viewTime += (long) (amount * 24 * 60 * 60 * 1000);
        } else if( period.equals("WEEK") ){
            viewTime += (long) (amount * 7 * 24 * 60 * 60 * 1000);
        } else {
            Date view = new Date(viewTime);
            Calendar calView = Calendar.getInstance();
            calView.setTime(view);
            if( period.equals("MONTH") || period.equals("QUARTER") ){
                // QUARTER steps three months. For example, November (10) + 3 gives 13, which wraps
                // to February (1) of the next year.
                int nextMonth = calView.get(Calendar.MONTH) + (period.equals("QUARTER") ? 3 * amount : amount);
                if( nextMonth < 0 ){
                    nextMonth += 12;
                    calView.set(Calendar.YEAR, calView.get(Calendar.YEAR) - 1);
                } else if ( nextMonth > 11 ){
                    nextMonth -= 12;
                    calView.set(Calendar.YEAR, calView.get(Calendar.YEAR) + 1);
                }
                calView.set(Calendar.MONTH, nextMonth);
                // a day the month lacks rolls over: back to the month's last day
                while( calView.get(Calendar.MONTH) != nextMonth ){
                    calView.setTime(new Date(calView.getTime().getTime() - 24L * 60 * 60 * 1000));
                }
            }
           else if( period.equals("YEAR") ){
                calView.set(Calendar.YEAR, calView.get(Calendar.YEAR) + amount);
            }
            viewTime = calView.getTime().getTime();
        }
    }
    
    public final void setFilterRange(long start, long end) {
        filterStart = start;
        filterEnd = end;
    }
    
    /**
     * An empty period clears the period and the time range. Names are case-insensitive. An unknown
     * name is ignored and the previous period is kept.
     */
    public final void setPeriod(String period) {
        if( period.length() <= 0 ){
            this.period = period;
            rawPeriod = period;
            periodHash = 0;
            filterStart  = 0;
            filterEnd = 0;
            return;
        }
        String upper = period.toUpperCase();
       if( upper.equals("DAY") || upper.equals("WEEK") || upper.equals("MONTH") || upper.equals("QUARTER") || upper.equals("YEAR") ){
            this.period = upper;
            rawPeriod = period;
            periodHash = this.period.hashCode();
        }
    }
    
    public final long getViewTime() {
        return viewTime;
    }
    public final void setViewTime(long time) {
        viewTime = time;
    }
    public final String getRawPeriod() {
        return rawPeriod;
    }
    public final String getPeriod() {
        return period;
    }
    
    /**
     * An empty id becomes 0, which matches() treats as any type or source.
     */
    public final void setIds(String sourceId_in, String typeId_in) {
        if( sourceId_in.length() > 0){
            sourceId = sourceId_in.hashCode();
        } else {
            sourceId = 0;
        }
        if( typeId_in.length() > 0){
            typeId = typeId_in.hashCode();
        } else {
            typeId = 0;
        }
    }
    
    /**
     * Close the log.
     */
    public final void close() {
        try {
            store.closeRecordStore();
            System.err.println("Closed "+typeId+":"+sourceId);
        }
        catch (Exception rse) {
            System.err.println(rse);
        }
    }
    
    public final void deleteEntry(int recordID) {
        try {
            // Record ids of 0 or less are skipped.
            if( recordID > 0 ){
                store.deleteRecord(recordID);
            }
        }
        catch (Exception rse) {
    		System.err.println(rse);
            rse.printStackTrace();
        }
    }

    /**
     * Fills at most vals.length values. Returns the header count, capped to that length.
     */
    public final int readEntry(int recordID, String[] vals) {
        if( recordID == 0 ){
            return 0;
        }
        int nEntries = 0;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recordID));
            DataInputStream dis = new DataInputStream(bais);
            // Skip the header
            dis.readInt();
            dis.readInt();
            dis.readLong();
            nEntries = dis.readInt();
            if( nEntries > vals.length ){
                nEntries = vals.length;
            }
            for( int i = 0; i < nEntries; i++ ){
                vals[i] = dis.readUTF();
            }
        }
        catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
        }
        return nEntries;
    }

    /**
     * Returns type, source, time and count as strings, followed by the values. Returns null when
     * the count is 0 or the header cannot be read.
     */
    public final String[] getEntry(int recordID) {
        if( recordID == 0 ){
            return null;
        }
        int type = 0;
        int source = 0;
        long time = 0;
        int nEntries = 0;
        String[] entries = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recordID));
            DataInputStream dis = new DataInputStream(bais);
            type = dis.readInt();
            source = dis.readInt();
            time = dis.readLong();
            nEntries = dis.readInt();
            if( nEntries > 0 ){
                entries = new String[nEntries+4];
                entries[0] = Integer.toString(type);
                entries[1] = Integer.toString(source);
                entries[2] = Long.toString(time);
                entries[3] = Integer.toString(nEntries);
                for( int i = 0; i < nEntries; i++ ){
                    entries[i+4] = dis.readUTF();
                }
            }
        }
        catch (Exception ex) {
            System.err.println(ex);
            ex.printStackTrace();
        }
        return entries;
    }
 
    /**
     * Return the message from the record
     */
   public final String getEntryLabel(int recordID) {
        if( recordID == 0 ){
            return "";
        }
       // The first value, or "" if the record has none.
       String entry = "";
       try {
           ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(recordID));
           DataInputStream dis = new DataInputStream(bais);
           // Skip the header and the value count
           dis.readInt();
           dis.readInt();
           dis.readLong();
           dis.readInt();
           try {
               entry = dis.readUTF();
           } catch (Exception ex){
           }
        }
       catch (Exception ex) {
    		System.err.println(ex);
            ex.printStackTrace();
        }
       return entry;
   }
   
   /**
    * Does this RecordEntry match the criteria. Matching may mean several things
    * depending on how the entry was set up. The filter index allows for returning
    * records which match a particular value for a particular indexed field on the
    * record, which is read from the data portion of the record, as opposed to the
    * header portion.
    */
    public final boolean matches(byte[] buf) {
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream dis = new DataInputStream(bais);
        String tmp = "";
        int type = 0;
        int source = 0;
        long time = 0;
        try {
            type = dis.readInt();
            source = dis.readInt();
            time = dis.readLong();

            // Rule out wrong type and source
            
            if( typeId != 0 && typeId != type ){
                return false;
            }
            if( sourceId != 0 && sourceId != source ){
                return false;
            }
            
            // Filter
            
            if( filterIndex > -1 ){
                // skip the value count
                dis.readInt();
                int index = filterIndex;
                while( index > -1 ){
                    tmp = dis.readUTF();
                    index--;
                }
                if( filterHash == tmp.hashCode() ){
                    return true;
                } else {
                    return false;
                }
            }
            
            // Explicit time filter
            
            else if( time != 0 && (( filterStart != 0 ) || ( filterEnd != 0 )) ){
                // Times below Integer.MAX_VALUE (2,147,483,647) are taken as seconds. For example,
                // 1,700,000,000 becomes 1,700,000,000,000 ms. The range is inclusive at both ends.
                if( time < (long)Integer.MAX_VALUE ){
                    time = time*1000;
                }
                if( time < filterStart ){
                    return false;
                }
                if( time > filterEnd ){
                    return false;
                }
                return true;
            }
            
            // No view period or no date
            
            else if( periodHash == 0 || time == 0 ){
                return true;
            }
            
            // View period during which relative time is a determiner
            
            else {
                // Rule out wrong date
                if( time < (long)Integer.MAX_VALUE ){
                    time = time*1000;
                }
                Calendar cal1 = Calendar.getInstance();
                cal1.setTime(new Date(time));
                Calendar cal2 = Calendar.getInstance();
                cal2.setTime(new Date(viewTime));
                if( cal1.get(Calendar.YEAR) != cal2.get(Calendar.YEAR) ){
                    return false;
                } else if( period.equals("YEAR") ){
                    return true;
                } else if( period.equals("QUARTER") ){
                    // Months 0–2, 3–5, 6–8 and 9–11 form the four quarters.
                    return cal1.get(Calendar.MONTH) / 3 == cal2.get(Calendar.MONTH) / 3;
                }
                if( cal1.get(Calendar.MONTH) != cal2.get(Calendar.MONTH) ){
                    return false;
                } else if( period.equals("MONTH") ){
                    return true;
                }
                // A WEEK match needs the same month, with the record 0–7 days on or before the
                // view day. DAY needs the same day.
                long diff = cal2.get(Calendar.DAY_OF_MONTH) - cal1.get(Calendar.DAY_OF_MONTH);
                if( diff < 0 || diff > 7 ){
                    return false;
                } else if( period.equals("WEEK") ){
                    return true;
                } else if( diff == 0 && period.equals("DAY") ){
                    return true;
                }
            }
        }
        catch (EOFException eof) {
            System.err.println(eof);
        }
        catch (IOException ex) {
            System.err.println(ex);
        }
        return false;
    }

   /**
    * Compare two record entries. Careful, this comparison only cares about times, so
    * cannot associate results from a single comparison with other aspects of the record.
    */
    public final int compare(byte[] buf1, byte[] buf2) {
        ByteArrayInputStream bais1 = new ByteArrayInputStream(buf1);
        ByteArrayInputStream bais2 = new ByteArrayInputStream(buf2);
        DataInputStream dis1 = new DataInputStream(bais1);
        DataInputStream dis2 = new DataInputStream(bais2);
        long time1 = 0;
        long time2 = 0;
        // If either time cannot be read, it stays 0 and sorts as oldest.
        try {
            dis1.readInt();
            dis1.readInt();
            time1 = dis1.readLong();
            dis2.readInt();
            dis2.readInt();
            time2 = dis2.readLong();
        }
        catch (EOFException eof) {
            System.err.println(eof);
        }
        catch (IOException ex) {
            System.err.println(ex);
        }
        
        // Determine order, times in seconds scaled as in matches
        if( time1 < (long)Integer.MAX_VALUE ){
            time1 = time1*1000;
        }
        if( time2 < (long)Integer.MAX_VALUE ){
            time2 = time2*1000;
        }
        // When descending, newer records come first. Equal times are EQUIVALENT.
        if( time1 < time2 ){
            return (descending ? RecordComparator.FOLLOWS : RecordComparator.PRECEDES);
        } else if( time1 > time2 ){
            return (descending ? RecordComparator.PRECEDES : RecordComparator.FOLLOWS);
        }
        return RecordComparator.EQUIVALENT;
    }
    
    /**
     * Return a RecordEnumeration of all entries in the log.
     */
    public final RecordEnumeration enumerateEntries() throws RecordStoreNotOpenException {
        // This log is both the filter and the comparator. Filter changes affect only enumerations
        // made afterwards.
        return store.enumerateRecords(this, this, false);
    }
    
    /**
     * Clear all records matching the filter settings, whatever their type,
     * source or period.
     */
    public final int deleteAllEntries() {
        // Type, source and period are cleared only for this call, so only the index and time
        // filters apply. They are restored afterwards.
        int origType = typeId;
        int origSource = sourceId;
        int origPeriod = periodHash;
        typeId = 0;
        sourceId = 0;
        periodHash = 0;
        int deleted = deleteMatching();
        typeId = origType;
        sourceId = origSource;
        periodHash = origPeriod;
        return deleted;
    }

    /**
     * Clear all records matching the filter settings.
     */
    public final int deleteMatching() {
        int count = 0;
        try {
            RecordEnumeration enum_ = enumerateEntries();
            int id = 0;
            // Every visited id is counted, even one whose delete failed. An exception ends the
            // loop and returns the count so far.
            while( enum_.hasNextElement() ){
                id = enum_.nextRecordId();
                deleteEntry(id);
                count ++;
            }
        }
        catch (Exception ex) {
            // Do nothing
        }
        return count;
    }

   /**
     * Set a filter on the entries by the value of a particular indexed field
     * of the record. Index must start with 0
     */
    public final void setFilter(int filterIndex_in, String value) {
	    	// While filterIndex is above -1, matches() decides on this value alone.
	    	filterIndex = filterIndex_in;
	    	filterHash = value.hashCode();
    }

}
