package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class TaskCommandListener implements CommandListener {
    private final CalendarCanvas task;

    TaskCommandListener(CalendarCanvas task) {
        this.task = task;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == CalendarCanvas.backCommand) {
            if (task.commandListener != null) {
                task.commandListener.commandAction(CalendarCanvas.backCommand, displayable);
            }
            return;
        }
        if (command == CalendarCanvas.changeViewCommand) {
            task.showOptions();
            return;
        }

        if (command == ViewSelectForm.okCommand) {
            task.resume();
            CalendarCanvas.getNavigator(task).setView(CalendarCanvas.getViewState(task).period,
                    CalendarCanvas.getViewState(task).loadedAt.getTime());
            task.reload();
            return;
        }

        if (command == ViewSelectForm.backCommand) {
            task.resume();
            return;
        }

        if (task.commandListener != null) {
            task.commandListener.commandAction(command, displayable);
        }
    }
}
