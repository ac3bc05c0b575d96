/*
 * Exercises the Workouts module through its Modify, Activities and Step entry screens, on a phone
 * started once at the Workouts menu. Modify shows one group's records in the Items choice as
 * minutes, four spaces, then notes, and changing the Groups choice refills that choice. The tests
 * share stored records and options, so what Activities or Step entry save is seen later by the
 * Modify and Add forms.
 */
package dratatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import dratatec.ui.ModifyForm;
import dratatec.ui.RecordForm;

public class WorkoutTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.accept();
        Phone.open("Workouts");
    }

    /**
     * Returns the entries of the labelled ChoiceGroup, trimmed, so they compare as plain strings.
     */
    static String[] choices(String label) {
        ChoiceGroup group = (ChoiceGroup) Phone.item(label);
        String[] result = new String[group.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = group.getString(i).trim();
        }
        return result;
    }

    /**
     * Selects the entry that equals group and keeps the current selection if none matches.
     */
    static void chooseGroup(String group) throws Exception {
        ChoiceGroup groups = (ChoiceGroup) Phone.item("Groups");
        for (int i = 0; i < groups.size(); i++) {
            if (groups.getString(i).equals(group)) {
                groups.setSelectedIndex(i, true);
            }
        }
        // In MIDP, setSelectedIndex made by code raises no item-state event, so change stands in
        // for the user's choice that the form reacts to.
        Phone.change(groups);
    }

    @Test
    public void modifyListsTheGroupEditsAnEntryAndInsertsIntoAnEmptyGroup() throws Exception {
        Phone.open("Modify");
        // The first group shown holds these two entries.
        assertArrayEquals(new String[] {"25    hills", "30    park loop"}, choices("Items"));
        chooseGroup("Swim");
        // The pool row is looked up by text, because its position in the Swim group is not
        // assumed.
        int pool = Arrays.asList(choices("Items")).indexOf("45    pool");
        ((ChoiceGroup) Phone.item("Items")).setSelectedIndex(pool, true);
        Phone.press("Edit");
        ((TextField) Phone.item("Minutes")).setString("50");
        Phone.press("Save");
        assertTrue(Phone.current() instanceof ModifyForm);
        assertTrue(Arrays.asList(choices("Items")).contains("50    pool"));

        chooseGroup("Bike");
        // Bike holds no records, so Edit with nothing selected opens an empty form, and Save
        // inserts the new record into that group.
        assertEquals(0, choices("Items").length);
        Phone.press("Edit");
        ((ChoiceGroup) Phone.item("Activity")).setSelectedIndex(2, true);
        ((TextField) Phone.item("Minutes")).setString("90");
        ((TextField) Phone.item("Notes")).setString("ride");
        Phone.press("Save");
        assertArrayEquals(new String[] {"90    ride"}, choices("Items"));
        Phone.press("Back");
        assertEquals("Workouts", Phone.title());
    }

    @Test
    public void activitiesAddsAndDeletesOptionsThatTheAddFormOffers() throws Exception {
        Phone.open("Activities");
        TextField option = (TextField) Phone.item("New option");
        option.setString("Yoga");
        // change passes the typed text to the form before Add reads it.
        Phone.change(option);
        Phone.press("Add");
        // The second Add with the same text adds nothing: the list below has a single Yoga.
        Phone.press("Add");
        option.setString("Row");
        Phone.press("Add");
        assertArrayEquals(new String[] {"Run", "Swim", "Bike", "Yoga", "Row"}, choices("Options"));
        ChoiceGroup options = (ChoiceGroup) Phone.item("Options");
        // Index 4 is Row, the option that the Delete below removes.
        options.setSelectedIndex(4, true);
        Phone.change(options);
        Phone.press("Delete");
        Phone.press("Back");
        // The options are saved as one comma-joined string under Options/401.
        assertEquals("Run,Swim,Bike,Yoga", AppContext.getInstance().getStore().getValue("Options", "401"));
        Phone.open("Add");
        assertArrayEquals(new String[] {"Run", "Swim", "Bike", "Yoga"}, choices("Activity"));
        Phone.press("Back");
    }

    @Test
    public void stepEntryShowsOneFieldAPageRefusesEmptyTextAndSaves() throws Exception {
        Phone.open("Step entry");
        RecordForm form = (RecordForm) Phone.current();
        // Each Next moves to the following single-field page.
        Phone.press("Next");
        ((ChoiceGroup) Phone.item("Activity")).setSelectedIndex(1, true);
        Phone.press("Next");
        Phone.press("Next");
        // The Minutes page holds only its one field.
        assertEquals(1, form.size());
        ((TextField) Phone.item("Minutes")).setString("20");
        Phone.press("Next");
        // This Save comes while Notes is still empty and leaves the form on that page, which is
        // why Notes can then be filled and saved.
        Phone.press("Save");
        ((TextField) Phone.item("Notes")).setString("drills");
        Phone.press("Save");
        assertEquals("Workouts", Phone.title());
        Phone.open("Modify");
        chooseGroup("Swim");
        assertTrue(Arrays.asList(choices("Items")).contains("20    drills"));
        Phone.press("Back");
    }
}
