/*
 * Turns an action name into a confirmation Alert that stays up until the user dismisses it with
 * Back. Only "Download DCRs" and "Submit DCRs" are recognised, by exact case-sensitive match. Any
 * other name yields an alert that reports an unknown action.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.ConfigStore;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

/**
 * Perform a specific action.
 *
 */
public final class ActionForm extends Form {

    /**
     * Static, so every alert this class builds shares one Back command.
     */
    private static Command backCommand = new Command("Back", Command.BACK, 1);

    public ActionForm(String title) {
        super(title);
    }

    /**
     * Execute the action
     * @param action the name of the action to perform
     * @return the screen to activate
     */
    public final Displayable executeAction(String action) {
        Displayable ret;
        String msg = null;

        // Download first shows a form with an interactive 0 to 100 progress gauge. It then calls
        // preserveSystem on a TmpDB store and reads the owner's lid and lidpw values from the
        // shared store. The caller shows the returned alert next.
        if (action.equals("Download DCRs")) {
            Form form = new Form("Download DCRs");
            Gauge gauge = new Gauge("Progress:", true, 100, 0);

            form.append(gauge);
            ConfigStore tmpstore = new ConfigStore("TmpDB");
            tmpstore.preserveSystem();
            AppContext context = AppContext.getInstance();
            Display display = context.getDisplay();
            display.setCurrent(form);
            ConfigStore store = context.getStore();
            Hashtable params = new Hashtable();
            params.put("lid", store.getValue("Owner", "lid"));
            params.put("lidpw", store.getValue("Owner", "lidpw"));
            msg = "Downloaded entries";
        } else if (action.equals("Submit DCRs")) {
            msg = "Submited entries";
        } else {
            msg = "Unknown execAction ";
        }

        Alert infoBox = new Alert(action,
                msg,
                null,
                AlertType.CONFIRMATION);

        infoBox.addCommand(backCommand);
        infoBox.setTimeout(Alert.FOREVER);
        ret = infoBox;
        return ret;
    }
}
