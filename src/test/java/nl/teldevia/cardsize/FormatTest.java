/*
 * Checks MainActivity's static distance formatters. Inches come out as sixteenths reduced to
 * lowest terms, carrying into the whole number when they round up. Centimetres get two decimals
 * with the default locale's separator. The trimming variant drops trailing decimal zeros. The
 * second argument picks centimetres; the third gives "a x a" in formatDistance but only adds the
 * unit in formatDistanceTrimZeros.
 */
package nl.teldevia.cardsize;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FormatTest {
    private static final Locale START_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(START_LOCALE);
    }

    @Test
    public void inchesAreSixteenthsInLowestTerms() {
        assertEquals("2\"", MainActivity.formatDistance(2.0, false, false));
        // 0.4375 × 16 = 7 exactly, and 7 is odd, so it stays 7/16.
        assertEquals("7/16\"", MainActivity.formatDistance(0.4375, false, false));
        // 1.1 × 16 = 17.6, which rounds to 18 sixteenths: 1 and 2/16, reduced to 1 1/8.
        assertEquals("1 1/8\"", MainActivity.formatDistance(1.1, false, false));
        assertEquals("3/4\" x 3/4\"", MainActivity.formatDistance(0.75, false, true));
    }

    @Test
    public void fractionsThatRoundToAWholeCarryOver() {
        // 0.97 × 16 = 15.52 rounds to 16, a whole inch with no fraction; 2.99 gives 47.84 → 48 →
        // 3; 0.01 gives 0.16 → 0.
        assertEquals("1\"", MainActivity.formatDistance(0.97, false, false));
        assertEquals("3\"", MainActivity.formatDistance(2.99, false, false));
        assertEquals("0\"", MainActivity.formatDistance(0.01, false, false));
    }

    @Test
    public void centimetresHaveTwoDecimals() {
        assertEquals("1.10 x 1.10 cm", MainActivity.formatDistance(1.1, true, true));
        assertEquals("6.40 cm", MainActivity.formatDistance(6.4, true, false));
    }

    @Test
    public void commaLocaleFormatsWithItsSeparator() {
        Locale.setDefault(Locale.GERMANY);
        // Inch output has no decimal separator, so the German locale leaves it unchanged.
        assertEquals("1 1/2\"", MainActivity.formatDistance(1.5, false, false));
        assertEquals("1,50 cm", MainActivity.formatDistance(1.5, true, false));
        // "7,50" loses only its trailing zero and keeps the comma.
        assertEquals("7,5 cm", MainActivity.formatDistanceTrimZeros(7.5, true, true));
    }

    @Test
    public void trimZerosDropsTrailingZerosAndTheSeparator() {
        // "10.00" loses both zeros and then the bare separator.
        assertEquals("10 cm", MainActivity.formatDistanceTrimZeros(10, true, true));
        assertEquals("1.5", MainActivity.formatDistanceTrimZeros(1.5, true, false));
        assertEquals("7.25 cm", MainActivity.formatDistanceTrimZeros(7.25, true, true));
        // Only zeros after the separator go, so the integer zeros of 100 stay.
        assertEquals("100", MainActivity.formatDistanceTrimZeros(100, true, false));
        // Inch output has no decimals to trim, so only the unit flag changes the result.
        assertEquals("3 1/2\"", MainActivity.formatDistanceTrimZeros(3.5, false, true));
        assertEquals("3 1/2", MainActivity.formatDistanceTrimZeros(3.5, false, false));
    }
}
