/*
 * Holds the view settings for one filter name: an empty name means all entries under the name
 * "All". The period is read from the "View" section of the configuration store under that name,
 * with "Month" used when the stored value is empty, and loadedAt records when the settings were
 * read.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.ConfigStore;

import java.util.Date;

public final class ViewSettings
{
    public static final String[] periods = {"Day", "Week", "Month", "Year", "All"};
    public boolean allEntries = true;
    public String filter = "";
    public String period = "";
    public Date loadedAt = null;

    public ViewSettings(String s)
    {
        AppContext ctx = AppContext.getInstance();
        ConfigStore cfg = ctx.getStore();
        
        if(s.length() > 0) {
            filter = s;
            allEntries = false;
        } else {
            filter = "All";
            allEntries = true;
        }
        
        period = cfg.getValue("View", filter);
        // An empty stored value falls back to "Month", one of the names in periods.
        if(period.length() < 1) period = "Month";

        loadedAt = new Date();
    }
}
