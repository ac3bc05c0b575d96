/*
 * Reads and writes settings in the "Common" group of the CMNDB config store, and creates a random
 * device id the first time one is requested.
 */
package dratatec.store;

import java.util.Random;

public final class CommonSettings   
{
	private ConfigStore	store	= null;
	
	public CommonSettings() 
	{
		super();
		store = new ConfigStore("CMNDB");
	}
	public final String getCommon(String name)
	{
		return store.getValue("Common",name);
	}
	public final void setCommon(String name, String value)
	{
		store.setValue("Common",name,value);
	}
	
	public final String getDevId()
	{
		String devId = getCommon("DevID");
		// An empty value means no id is stored yet. The new id is a decimal string from 0 to
		// 999999998 with no padding. It is saved, so later calls return the same id.
		if (devId.length() == 0)
		{
			Random rnd = new Random();
			int num = rnd.nextInt(999999999);
			devId = Integer.toString(num);
			setCommon("DevID",devId);
		}
		return devId;
		
	}

}
