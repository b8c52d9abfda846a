/*
 * Checks how the app keyboard edits the length field. Each case types fresh text, sets a cursor or
 * selection, taps one key through the keyboard view, and reads the field back. The typing, field
 * lookup and key taps use the static helpers in MainActivityTest.
 */
package nl.teldevia.cardsize;

import static nl.teldevia.cardsize.MainActivityTest.enterSizes;
import static nl.teldevia.cardsize.MainActivityTest.field;
import static nl.teldevia.cardsize.MainActivityTest.startAppIntroDone;
import static nl.teldevia.cardsize.MainActivityTest.tapKey;
import static org.junit.Assert.assertEquals;

import android.inputmethodservice.Keyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardSizeKeyboardTest {
    /** Types text into the length field, selects from start to end, then touches the key. */
    private static String afterKey(MainActivity activity, String text, int start, int end, int code) {
        FractionEditText length = field(activity, R.id.editTextLength);
        // The key acts on the focused field, as the DONE key test in MainActivityTest shows, so
        // length must hold focus before the tap.
        length.requestFocus();
        // enterSizes clears all three fields first, so each call starts from exactly the given
        // text, with width and height left empty.
        enterSizes(activity, text, "", "");
        // start may be past end; a reversed selection such as (2, 0) still covers the characters
        // between them.
        length.setSelection(start, end);
        // Digit keys are matched by their char code, so '5' arrives here as the int 53.
        tapKey(activity, code);
        return length.getText().toString();
    }

    @Test
    public void deleteRemovesTheSelectionOrTheCharacterBeforeTheCursor() {
        MainActivity activity = startAppIntroDone();
        assertEquals("23", afterKey(activity, "123", 1, 1, Keyboard.KEYCODE_DELETE));
        assertEquals("13", afterKey(activity, "123", 1, 2, Keyboard.KEYCODE_DELETE));
        // The reversed selection from 2 back to 0 covers "12", so only "3" is left.
        assertEquals("3", afterKey(activity, "123", 2, 0, Keyboard.KEYCODE_DELETE));
        // With the cursor at 0 there is nothing before it to delete, and the text stays "123".
        assertEquals("123", afterKey(activity, "123", 0, 0, Keyboard.KEYCODE_DELETE));
    }

    @Test
    public void keysInsertAtTheCursorOrReplaceTheSelection() {
        MainActivity activity = startAppIntroDone();
        // The reversed selection (2, 1) covers the "2", which the '5' replaces.
        assertEquals("153", afterKey(activity, "123", 2, 1, '5'));
        assertEquals("1523", afterKey(activity, "123", 1, 1, '5'));
        assertEquals("7", afterKey(activity, "123", 0, 3, '7'));
    }
}
