/*
 * Routes the canvas's own commands and those of the ViewSelectForm that the canvas opens. Back and
 * any unknown command go to the canvas's outer listener, if one is set, and Change View opens the
 * form. The form's OK returns to the canvas and applies the chosen view before reloading, while
 * the form's Back only returns.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CalendarCanvasListener implements CommandListener {
    private final CalendarCanvas owner;

    CalendarCanvasListener(CalendarCanvas owner) {
        this.owner = owner;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == CalendarCanvas.backCommand) {
            if (owner.commandListener != null) {
                owner.commandListener.commandAction(CalendarCanvas.backCommand, displayable);
            }
            return;
        }
        if (command == CalendarCanvas.changeViewCommand) {
            owner.showOptions();
            return;
        }

        if (command == ViewSelectForm.okCommand) {
            owner.resume();
            // Reads the period and date from the same ViewSettings instance that showOptions
            // handed to the form, then reload rescales and repaints.
            CalendarCanvas.getNavigator(owner).setView(CalendarCanvas.getViewState(owner).period,
                    CalendarCanvas.getViewState(owner).loadedAt.getTime());
            owner.reload();
            return;
        }

        if (command == ViewSelectForm.backCommand) {
            owner.resume();
            return;
        }

        if (owner.commandListener != null) {
            owner.commandListener.commandAction(command, displayable);
        }
    }
}
