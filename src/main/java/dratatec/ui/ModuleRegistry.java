/*
 * Keeps one shared list of ScreenData modules built from the configuration's Apps values, showing
 * progress on a Gauge. It then gives each module the rows stored under its screen name, so
 * loadModules must run before loadData.
 */
package dratatec.ui;

import dratatec.store.ConfigStore;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Gauge;

/**
 * Holds the modules (ScreenData) defined by the Apps lines of the configuration.
 */
public final class ModuleRegistry {
    /**
     * Created lazily by the synchronized getInstance, so simultaneous first calls still share one
     * registry.
     */
    private static ModuleRegistry instance = null;
    private Vector modules = new Vector();

    private ModuleRegistry() {
        super();
    }

    public static synchronized ModuleRegistry getInstance() {
        if (instance == null) {
            instance = new ModuleRegistry();
        }
        return instance;
    }

    public final void clearModules() {
        modules.removeAllElements();
    }

    /**
     * Creates a module of every Apps definition, keeping the valid ones in order
     */
    public final void loadModules(ConfigStore store, Gauge gauge) {
        // Invalid definitions are dropped but still count toward progress.
        Vector definitions = store.getValues("Apps", "");
        for (int i = 0; i < definitions.size(); i++) {
            ScreenData module = new ScreenData((String) definitions.elementAt(i));
            if (module.isValid()) {
                modules.addElement(module);
            }
            // With 4 definitions and a maximum of 100, the gauge reads 25, 50, 75, 100; an empty
            // list skips the loop, so there is no division by zero.
            gauge.setValue((i + 1) * gauge.getMaxValue() / definitions.size());
        }
    }

    public final Enumeration getModules() {
        return modules.elements();
    }

    /**
     * Linear search that returns the first module whose screenName matches, or null if none does.
     */
    public final ScreenData findModule(String name) {
        for (int i = 0; i < modules.size(); i++) {
            ScreenData module = (ScreenData) modules.elementAt(i);
            if (module.screenName.equals(name)) {
                return module;
            }
        }
        return null;
    }

    /**
     * Hands each row stored under a module's name to that module
     */
    public final void loadData(ConfigStore db) {
        // Only modules that loaded successfully receive rows.
        for (int i = 0; i < modules.size(); i++) {
            ScreenData module = (ScreenData) modules.elementAt(i);
            Vector rows = db.getValues(module.screenName, "");
            for (int j = 0; j < rows.size(); j++) {
                module.loadData((String) rows.elementAt(j));
            }
        }
    }
}
