/*
 * Checks FractionEditText's input filter and its numeric reading. Sizes are typed one character at
 * a time into the length field through enterSizes, so the filter sees each keystroke on its own.
 * Results are read back as text or through getNumericValue.
 */
package nl.teldevia.cardsize;

import static nl.teldevia.cardsize.MainActivityTest.enterSizes;
import static nl.teldevia.cardsize.MainActivityTest.field;
import static nl.teldevia.cardsize.MainActivityTest.startAppIntroDone;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FractionEditTextTest {
    private static String typed(MainActivity activity, String text) {
        enterSizes(activity, text, "", "");
        return field(activity, R.id.editTextLength).getText().toString();
    }

    private static double value(MainActivity activity, String text) {
        enterSizes(activity, text, "", "");
        return field(activity, R.id.editTextLength).getNumericValue();
    }

    @Test
    public void onlyDecimalsAndFractionsAreKept() {
        MainActivity activity = startAppIntroDone();
        assertEquals("3 1/2", typed(activity, "3 1/2"));
        // A fully accepted entry leaves the size help hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.textDimensionsHelp).getVisibility());
        // A second '.' is dropped.
        assertEquals("1.52", typed(activity, "1.5.2"));
        // A '/' after a decimal point is dropped.
        assertEquals("1.52", typed(activity, "1.5/2"));
        // The second space is dropped, and so is a '.' once a space has started a fraction.
        assertEquals("3 12", typed(activity, "3  1.2"));
        // A second '/' is dropped.
        assertEquals("3 1/24", typed(activity, "3 1/2/4"));
        // A leading space and a leading '/' are both dropped, as the next case shows too.
        assertEquals("3", typed(activity, " 3"));
        assertEquals("7/16", typed(activity, "/7/16"));
        // After the dropped characters above, the help is showing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textDimensionsHelp).getVisibility());
    }

    @Test
    public void numericValueReadsDecimalsAndFractions() {
        MainActivity activity = startAppIntroDone();
        assertEquals(3.5, value(activity, "3 1/2"), 1e-9);
        assertEquals(0.4375, value(activity, "7/16"), 1e-9);
        assertEquals(7.25, value(activity, "7.25"), 1e-9);
        // A comma reads as the decimal point too, giving the same value as "7.25".
        assertEquals(7.25, value(activity, "7,25"), 1e-9);
        // An empty field reads as 0.
        assertEquals(0, value(activity, ""), 0);
    }

    @Test
    public void fractionsWithAZeroPartFallBackToTheLeadingNumber() {
        MainActivity activity = startAppIntroDone();
        // With a zero numerator or denominator only the leading number counts: "3 0/4" gives 3,
        // "1/0" gives 1 and "0/5" gives 0.
        assertEquals(3, value(activity, "3 0/4"), 0);
        assertEquals(1, value(activity, "1/0"), 0);
        assertEquals(0, value(activity, "0/5"), 0);
    }
}
