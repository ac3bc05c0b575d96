/*
 * Maps an application name and an action name to the screen to show. The CUSTOM application runs
 * the action through an ActionForm. Any other name is looked up in the ModuleRegistry, and the
 * module found there is asked to create the screen.
 */
package dratatec.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public final class ActionLauncher {
    private String appName = "";
    private String actionName = "";

    /**
     * Fallback screen for an unknown module, or for a module that returns no screen. It stays up
     * until Back is chosen.
     */
    private static Displayable missingActionAlert() {
        Alert ret = new Alert("Missing Action",
                "This feature is pending implementation",
                null,
                null);
        ret.setTimeout(Alert.FOREVER);
        ret.addCommand(new Command("Back", Command.BACK, 1));
        return ret;
    }

    public ActionLauncher(String app, String action) {
        appName = app;
        actionName = action;
    }

    public final Displayable resolveAction() {
        Displayable ret = null;

        if (appName.equals("CUSTOM")) {
            ActionForm form = new ActionForm(actionName);
            return form.executeAction(actionName);
        }
        final ModuleRegistry moduleRegistry = ModuleRegistry.getInstance();
        ScreenData module = moduleRegistry.findModule(appName);

        if (module == null) {
            ret = missingActionAlert();
        } else {
            ret = module.createScreen(actionName);
            if (ret == null) {
                ret = missingActionAlert();
            }
        }
        return ret;
    }
}
