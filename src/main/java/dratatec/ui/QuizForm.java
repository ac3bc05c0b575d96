/*
 * Runs a quiz over stored entries of one trivia type, showing either text questions or
 * multiple-choice questions. The constructor opens a store in YEAR view mode, loads the ScreenData
 * and calls populate(). populate() builds the question and choice items from the action list for
 * that type, then filters the store on the type and shows the first record. Each later step is
 * driven by QuizListener through the static helpers, which move to the next record, rebuild the
 * choices, or check the answer and swap Answer for Next.
 */
package dratatec.ui;

import dratatec.AppContext;
import dratatec.store.XfrView;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class QuizForm extends Form
{
    /**
     * Back is never added to the form; the listener sends it to the outer listener when Quit is
     * chosen.
     */
    public static final Command backCommand = new Command("Back", Command.BACK, 1);
    public static final Command quitCommand = new Command("Quit", Command.BACK, 1);
    public static final Command nextQuestionCommand = new Command("Next", Command.OK, 2);
    /**
     * Both Next commands have the same label but are separate objects, so the listener can tell
     * whether the text flow or the choice flow is meant.
     */
    public static final Command nextAfterAnswerCommand = new Command("Next", Command.OK, 2);
    public static final Command answerCommand = new Command("Answer", Command.OK, 2);

    private CommandListener listener = null;
    private CommandListener internalListener = null;

    private XfrView store = null;
    private ScreenData database = null;
    
    /**
     * The trivia type doubles as the action list number that lists this quiz's fields, and it is
     * the value the store is filtered on.
     */
    private int triviaType = 0;
    private StringItem questionItem = null;
    private ChoiceGroup choiceGroup = null;
    private FormField metaField = null;
    private FormField textField = null;
    private FormField choiceField = null;
    /**
     * index is the position of the next record to load, counted within the filtered store.
     */
    private int index = 0;

    public QuizForm(ScreenData data, int trivia)
    {
        super(data.title);
	database = data;
        triviaType = trivia;

        internalListener = new QuizListener(this);

        store = new XfrView(data, "Owner");
        store.setViewMode("YEAR");
        data.loadFromDatabase();

        addCommand(quitCommand);
        super.setCommandListener(internalListener);
        populate();
    }

    public final void setCommandListener(CommandListener cl)
    {
	listener = cl;
    }

    private void populate()
    {
        Vector items;
        int i;

        // the first field of action list 10 stores the trivia type
        items = database.getActionItems(10);
        // The metadata field's key is what the store filter is set on further down.
        String name = (String) items.elementAt(0);
        metaField = database.findField(name);

        items = database.getActionItems(triviaType);
        if(items == null) {
            return;
        }
        int count = items.size();
        for(i = 0; i < count; i++) {
            name = (String) items.elementAt(i);
            FormField fld = database.findField(name);
            if(fld == null) continue;
            // Only fields of type 6 (question text) and type 7 (answer choices) add items; a later
            // field of the same type replaces the earlier reference.
            switch(fld.type) {
            case 6: // question text
                questionItem = new StringItem(fld.label, fld.getEncodedValue());
                fld.position = append(questionItem);
                textField = fld;
                break;

            case 7: // answer choices
                choiceGroup = new ChoiceGroup(fld.label, ChoiceGroup.EXCLUSIVE);
                fld.position = append(choiceGroup);
                choiceField = fld;
                break;

            default:
                break;
	    }
	}
        // The filter keeps only records whose metadata field equals the trivia type, so every
        // question shown belongs to this quiz.
        store.setFilter(metaField.key, String.valueOf(triviaType));

        index = 0;

        switch(triviaType) {
        case 7: // text trivia
            // Text trivia needs Next from the start; choice trivia adds Answer inside
            // showChoiceQuestion().
            addCommand(nextQuestionCommand);
            showTextQuestion();
            break;

        case 8: // choice trivia
            showChoiceQuestion();
            break;

        default:
            break;
        }
    }

    /**
     * Loads the record at index into the shared ScreenData and moves index on, returning false
     * once every filtered record has been shown.
     */
    private boolean advance()
    {
        if(index >= store.getCount()) {
            return false;
        }

        store.loadItem(index);
        index++;

        return true;
    }

    private boolean showTextQuestion()
    {
        if(textField == null || questionItem == null) {
            return false;
        }

        if(!advance()) {
           // last record
           removeCommand(nextQuestionCommand);
           return false;
        }
        
        questionItem.setText(textField.getEncodedValue());
        return true;
    }

    private boolean showChoiceQuestion()
    {
        if(textField == null || questionItem == null ||
           choiceField == null || choiceGroup == null) {
            return false;
        }

        if(!advance()) {
            // last record
            removeCommand(nextAfterAnswerCommand);
            removeCommand(answerCommand);
            return false;
        }
 
        questionItem.setText(textField.getEncodedValue());

        // The choices are rebuilt for each question, and each is appended with no selection.
        choiceGroup.deleteAll();
        Vector values = choiceField.choices;
        for(int i = 0; i < values.size(); i++) {
            int n = choiceGroup.append((String) values.elementAt(i), null);
            choiceGroup.setSelectedIndex(n, false);
        }

        // The form now waits for an answer, so Next is swapped for Answer.
        removeCommand(nextAfterAnswerCommand);
        addCommand(answerCommand);
        return true;
    }

    static boolean advanceText(QuizForm form)
    {
        return form.showTextQuestion();
    }

    static boolean advanceChoice(QuizForm form)
    {
        return form.showChoiceQuestion();
    }

    /**
     * Compares the selected choice with the first comma-separated part of the choice field's
     * value; for "Paris,London,Rome" the answer is "Paris". The result replaces the question text,
     * and Answer is swapped for Next so the quiz can move on.
     */
    static boolean checkAnswer(QuizForm form)
    {
        int i = form.choiceGroup.getSelectedIndex();
        String selected = form.choiceGroup.getString(i);
        // the encoded value is the answer followed by its options
        String correct = (String) AppContext.splitString(form.choiceField.getEncodedValue(), ',').elementAt(0);

        if(selected.equals(correct)) {
           form.questionItem.setText("Correct answer");
        } else {
           form.questionItem.setText(correct + " is the answer");
        }

        form.removeCommand(answerCommand);
        form.addCommand(nextAfterAnswerCommand);
        return true;
    }

    static CommandListener getListener(QuizForm form)
    {
        return form.listener;
    }
}
