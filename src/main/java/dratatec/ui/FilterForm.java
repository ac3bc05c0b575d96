/*
 * Lets the user pick the from and to date-times that limit the entry list, with today's start and
 * end as the defaults. Its own FilterFormListener handles every command: on OK it copies the field
 * values into the public fromDate and toDate, and then it forwards each command to the listener
 * passed to the constructor.
 */
package dratatec.ui;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Presents user with options to set From date and To date
 * for logged entries and passes result to calling form via
 * CommandListener event.
 */

public final class FilterForm extends Form
{
    private static Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command okCommand = new Command("OK", Command.OK, 2);
    public static final Command noFilterCommand = new Command("No filter", Command.OK, 2);

    private CommandListener listener = null;
    private CommandListener internalListener = null;

    private DateField fromDateField = null;
    private DateField toDateField = null;

    /**
     * The public dates are read by EntryListCanvas; they change only when OK is chosen, so Back or
     * No filter leaves the last confirmed range in place.
     */
    public Date fromDate = null;
    public Date toDate = null;

    public FilterForm(CommandListener cl)
    {
        super("View Filter");
        listener = cl;
        fromDate = new Date();
        toDate = new Date();

        append(new StringItem("", "Show entries "));

        fromDateField = new DateField("From date", DateField.DATE_TIME);
        this.append(fromDateField);
        toDateField = new DateField("To date", DateField.DATE_TIME);
        this.append(toDateField);

        // set default values

        Calendar c = Calendar.getInstance();
        // Seconds are zeroed once, so the range runs from 00:00:00 to 23:59:00 of the current day.
        c.set(Calendar.SECOND, 0);
        // from beginning of day
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.HOUR_OF_DAY, 0);
        fromDate = c.getTime();
        fromDateField.setDate(fromDate);
        
        // to end of day
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.HOUR_OF_DAY, 23);
        toDate = c.getTime();
        toDateField.setDate(toDate);

        this.addCommand(backCommand);
	this.addCommand(okCommand);
        this.addCommand(noFilterCommand);
        internalListener = new FilterFormListener(this);
        // The internal listener is registered directly, and the caller's listener is kept apart to
        // receive the forwarded commands.
        super.setCommandListener(internalListener);
    }

    /**
     * Copies the date the user set in each field into the public fields; it must run before the
     * caller reads them.
     */
    static void updateDates(FilterForm filterForm)
    {
        filterForm.fromDate = filterForm.fromDateField.getDate();
        filterForm.toDate = filterForm.toDateField.getDate();
    }

    static CommandListener getListener(FilterForm filterForm)
    {
        return filterForm.listener;
    }
}
