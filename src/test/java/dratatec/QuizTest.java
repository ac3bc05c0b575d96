/*
 * Starts one phone and opens the Quiz menu once for both tests. Each test opens its entry from
 * that menu and leaves with Quit, which the flashcards test shows returns to "Quiz", so either
 * test can run first.
 */
package dratatec;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuizTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.accept();
        Phone.open("Quiz");
    }

    static String question() {
        return ((StringItem) Phone.item("Question")).getText();
    }

    /**
     * Selects the choice whose text matches exactly, then presses Answer; with no match, the
     * current selection is submitted.
     */
    static void answer(String choice) throws Exception {
        ChoiceGroup answers = (ChoiceGroup) Phone.item("Answer");
        for (int i = 0; i < answers.size(); i++) {
            if (answers.getString(i).equals(choice)) {
                answers.setSelectedIndex(i, true);
            }
        }
        Phone.press("Answer");
    }

    @Test
    public void flashcardsShowTheTextQuestionsInTurn() throws Exception {
        Phone.open("Flashcards");
        assertEquals("A marathon is 42.195 km", question());
        Phone.press("Next");
        assertEquals("Cardio is exercise that raises the heart rate", question());
        Phone.press("Next");
        Phone.press("Quit");
        assertEquals("Quiz", Phone.title());
    }

    @Test
    public void quizChecksARightAndAWrongAnswer() throws Exception {
        Phone.open("Quiz");
        assertEquals("Which muscle is the largest", question());
        answer("Gluteus");
        // After an answer, the feedback replaces the question text.
        assertEquals("Correct answer", question());
        Phone.press("Next");
        assertEquals("How many minutes of activity a week are advised", question());
        answer("60");
        // A wrong answer shows the right answer instead.
        assertEquals("150 is the answer", question());
        Phone.press("Quit");
    }
}
