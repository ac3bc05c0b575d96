/*
 * Routes QuizForm commands to the form's static helpers: text Next, choice Next and Answer each
 * drive one step of the quiz, and Quit is passed to the outer listener as the form's Back command.
 */
package dratatec.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class QuizListener implements CommandListener
{
    private final QuizForm owner;

    QuizListener(QuizForm form)
    {
        this.owner = form;
    }

    public final void commandAction(Command cmd, Displayable disp)
    {
        if(cmd == QuizForm.nextQuestionCommand) {
            QuizForm.advanceText(owner);
        } else if(cmd == QuizForm.nextAfterAnswerCommand) {
	    QuizForm.advanceChoice(owner);
	} else if(cmd == QuizForm.answerCommand) {
	    QuizForm.checkAnswer(owner);
	} else if(cmd == QuizForm.quitCommand) {
	    if(QuizForm.getListener(owner) != null) {
                // Sending Back rather than Quit lets the outer listener treat leaving the quiz
                // like any other Back.
                QuizForm.getListener(owner).commandAction(QuizForm.backCommand, disp);
	    }
        }
    }
}
