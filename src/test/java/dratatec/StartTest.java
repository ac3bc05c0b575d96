/*
 * Checks that once Phone.accept has run, the current screen lists exactly these ten main-menu
 * entries in this order.
 */
package dratatec;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void acceptShowsTheMainMenuFromTheConfiguration() throws Exception {
        Phone.accept();
        assertArrayEquals(new String[] {"Weight", "Odometer", "Workouts", "Checklist", "Quiz",
                "Download DCRs", "Submit DCRs", "Sync to website", "Activation pending", "About"},
                Phone.entries());
    }
}
