/*
 * Shows the help text stored under source in the Help section, labelled with errorMessage, in a
 * small monospace font with a single Back command.
 */
package dratatec.ui;

import dratatec.AppContext;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpForm extends Form {
    public static final Command backCommand = new Command("Back", Command.BACK, 1);

    private CommandListener listener = null;
    private CommandListener commandForwarder = null;

    /** context-sensitive help */
    public HelpForm(String source, String errorMessage) {
        super("Help");
        // Back is handled by HelpFormListener. setCommandListener is overridden so that an outside
        // listener is only stored and later read back through getListener.
        commandForwarder = new HelpFormListener(this);
        AppContext context = AppContext.getInstance();
        StringItem item = new StringItem(errorMessage, context.getHelp(source), StringItem.PLAIN);
        item.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        append(item);
        addCommand(backCommand);
        super.setCommandListener(commandForwarder);
    }

    public final void setCommandListener(CommandListener l) {
        listener = l;
    }

    static CommandListener getListener(HelpForm form) {
        return form.listener;
    }
}
