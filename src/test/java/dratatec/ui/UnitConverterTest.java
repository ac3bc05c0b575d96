/*
 * Checks UnitConverter, built with a kind code, converting a value between a unit and that kind's
 * stored unit: a last argument of 2 converts into the stored unit and 1 converts back. Results are
 * cut at two decimals rather than rounded; for example, 10 inch gives 25.4, and 10 back gives
 * 3.937…, shown as 3.93.
 */
package dratatec.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConverterTest {
    @Test
    public void eachKindConvertsToItsStoredUnitAndBack() {
        assertEquals("220.0", new UnitConverter(154).convert("100", "kg", 2));
        assertEquals("99.99", new UnitConverter(154).convert("220", "kg", 1));
        assertEquals("16.12", new UnitConverter(151).convert("10", "mile", 2));
        assertEquals("6.2", new UnitConverter(151).convert("10", "mile", 1));
        assertEquals("25.4", new UnitConverter(152).convert("10", "inch", 2));
        assertEquals("3.93", new UnitConverter(152).convert("10", "inch", 1));
        assertEquals("90.0", new UnitConverter(156).convert("5", "mmol/l", 2));
        assertEquals("5.0", new UnitConverter(156).convert("90", "mmol/l", 1));
    }

    @Test
    public void theStoredUnitAnUnknownUnitOrKindAndNoNumberStayAsTheyAre() {
        // A value already in the stored unit is reformatted as a number, 180 to 180.0, whereas an
        // unknown unit returns the input unchanged.
        assertEquals("180.0", new UnitConverter(154).convert("180", "lb", 1));
        assertEquals("90", new UnitConverter(156).convert("90", "g/l", 2));
        assertEquals("10", new UnitConverter(151).convert("10", "", 2));
        assertEquals("10", new UnitConverter(152).convert("10", "ft", 2));
        // An unknown kind code, text that is not a number, and an empty value all come back
        // unchanged.
        assertEquals("90", new UnitConverter(999).convert("90", "kg", 2));
        assertEquals("heavy", new UnitConverter(154).convert("heavy", "kg", 2));
        assertEquals("", new UnitConverter(151).convert("", "mile", 2));
    }
}
