/*
 * Drives the Checklist screen. The Items choice group is read as label=selected pairs, and the
 * group is switched by selecting in Groups and firing the form's item state listener. The test
 * checks that marks survive switching groups and also leaving and reopening the screen.
 */
package dratatec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.Test;

public class ChecklistTest {
    static ChoiceGroup items() {
        return (ChoiceGroup) Phone.item("Items");
    }

    static String marked() {
        String result = "";
        for (int i = 0; i < items().size(); i++) {
            result += items().getString(i) + "=" + items().isSelected(i) + " ";
        }
        // Drops the trailing space after the last pair.
        return result.trim();
    }

    static void chooseGroup(int index) throws Exception {
        ChoiceGroup groups = (ChoiceGroup) Phone.item("Groups");
        groups.setSelectedIndex(index, true);
        Phone.change(groups);
    }

    @Test
    public void marksAreShownChangedAndKeptAcrossGroupsAndBack() throws Exception {
        Phone.accept();
        Phone.open("Checklist", "Checklist");
        assertEquals("oats=true", marked());
        chooseGroup(1);
        assertEquals("fruit=false oats=true", marked());
        // Marks fruit in group 1; switching to group 2 then stores that mark, which the return to
        // group 1 confirms.
        items().setSelectedIndex(0, true);
        Phone.change(items());
        chooseGroup(2);
        assertEquals("salad=false", marked());
        chooseGroup(1);
        assertEquals("fruit=true oats=true", marked());

        chooseGroup(2);
        items().setSelectedIndex(0, true);
        Phone.change(items());
        // Leaves right after marking salad, without switching groups, so the reopened screen shows
        // whether leaving also stores the marks.
        Phone.press("Back");
        assertEquals("Checklist", Phone.title());
        assertArrayEquals(new String[] {"Add", "Checklist", "Help"}, Phone.entries());
        Phone.open("Checklist");
        assertEquals("salad=true fruit=true oats=true", marked());
    }
}
