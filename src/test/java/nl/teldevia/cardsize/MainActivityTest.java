/*
 * Covers the main screen end to end under Robolectric, and supplies static helpers the other test
 * classes share. The helpers start the app through the manifest's launch intent and seed shared
 * preferences. They also type sizes and tap keys, read back what the preview draws from a shadow
 * canvas, and advance the main looper. The tests cover restored preferences, when the instructions
 * open, margins and paper sizes per card type, unit and mini, and the app keyboard. They also
 * cover the input help timing, saving, loading and deleting settings, and state restore. Clicks
 * and taps run idle(0) so posted work finishes before the assertions.
 */
package nl.teldevia.cardsize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final Locale START_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(START_LOCALE);
    }

    static SharedPreferences prefs() {
        // Same preferences file MainActivity uses; tests seed it before starting the activity so
        // onCreate reads the seeded values.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    static MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the manifest's launch intent makes every test also fail if the launcher
        // activity changes, which the next assertion checks.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the layout is
        // live when this returns.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Starts the app with the instructions already closed just now. */
    static MainActivity startAppIntroDone() {
        // commit() writes at once, so onCreate already sees a fresh intro time and does not open
        // the instructions.
        prefs().edit().putLong(MainActivity.PREFKEY_INTRODONE, System.currentTimeMillis()).commit();
        return startApp();
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward and runs the tasks that fall due, such as posted
        // clicks and delayed hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static FractionEditText field(MainActivity activity, int id) {
        return activity.findViewById(id);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the sizes into the fields, as a user does, one character at a time. */
    static void enterSizes(MainActivity activity, String length, String width, String height) {
        int[] ids = {R.id.editTextLength, R.id.editTextWidth, R.id.editTextHeight};
        String[] values = {length, width, height};
        for (int i = 0; i < ids.length; i++) {
            // Clearing first means an empty string leaves the field empty. Appending one character
            // at a time runs the input filter per keystroke, as typing does.
            field(activity, ids[i]).setText("");
            for (char c : values[i].toCharArray()) {
                field(activity, ids[i]).append(String.valueOf(c));
            }
        }
    }

    /** The texts the preview draws, one a line, then the number of shapes it fills. */
    static String preview(MainActivity activity) {
        // Each call draws anew onto a bitmap-less canvas, so the recorded history holds only this
        // preview.
        ShadowCanvas shadow = drawPreview(activity);
        StringBuilder drawn = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            // Texts are trimmed so padding spaces do not affect the expected strings.
            drawn.append(shadow.getDrawnTextEvent(i).text.trim()).append('\n');
        }
        // Filled paths are counted as "shapes"; the placeholder state draws none.
        return drawn.append(shadow.getPathPaintHistoryCount()).append(" shapes").toString();
    }

    /** What the preview draws, recorded by the legacy canvas. */
    static ShadowCanvas drawPreview(MainActivity activity) {
        Canvas canvas = new Canvas();
        activity.findViewById(R.id.viewPreview).draw(canvas);
        return Shadow.extract(canvas);
    }

    /** Touches the app keyboard's key with this code, in the middle. */
    static void tapKey(MainActivity activity, int code) {
        KeyboardView keyboardView = activity.findViewById(R.id.keyboardview);
        for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
            // codes[0] is the key's main code: the char code for digits, ' ', '/', '.' or ',' and
            // the negative Keyboard constants for delete and done.
            if (key.codes[0] == code) {
                // Key positions do not include the view's padding, so it is added. Aiming at the
                // centre keeps the touch off the edges shared with neighbouring keys.
                tap(keyboardView, key.x + key.width / 2f + keyboardView.getPaddingLeft(), key.y + key.height / 2f + keyboardView.getPaddingTop());
                return;
            }
        }
        // Fails the test when the layout has no such key, for example '.' on the comma keyboard.
        fail("no key " + code);
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart make a tap; idle(0) then runs whatever
        // the up event posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void startShowsControlsAndRestoresPreferences() {
        // Seeds inches, mini and the box type before start, so the assertions show each is read
        // back into the controls.
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, false).putBoolean(MainActivity.PREFKEY_ISMINI, true)
                .putString(MainActivity.PREFKEY_CARDTYPE, MainActivity.PREFKEY_CARDTYPE_BOX).commit();
        MainActivity activity = startAppIntroDone();

        assertFalse(((ToggleButton) activity.findViewById(R.id.unitToggle)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.miniToggle)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonBox)).isChecked());
        assertEquals("inch", ((TextView) activity.findViewById(R.id.textViewLengthCm)).getText().toString());
        // The inch hint shows the whole-and-fraction form.
        assertEquals("# #/#", ((TextView) activity.findViewById(R.id.editTextWidth)).getHint().toString());
        // The height row shows because the box type is selected; without it the row is gone, as
        // boxGivesTwoPunchPoints shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewHeightRow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPreview).getVisibility());
        // With no saved entries the spinner holds only this placeholder.
        assertEquals("--nothing stored--", ((Spinner) activity.findViewById(R.id.storedSetting)).getSelectedItem());
        assertTrue(((TextView) activity.findViewById(R.id.mainFooter)).getText().toString().startsWith("More information"));
        for (int id : new int[]{R.id.saveSettings, R.id.loadSettings, R.id.delSettings, R.id.editTextLength}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // The app keyboard stays hidden until a field is touched.
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textDimensionsHelp).getVisibility());
    }

    @Test
    public void defaultUnitFollowsTheDecimalSeparator() {
        // With no stored unit, a comma-separator locale starts in centimetres (toggle checked) and
        // a period locale in inches.
        Locale.setDefault(Locale.GERMANY);
        assertTrue(((ToggleButton) startAppIntroDone().findViewById(R.id.unitToggle)).isChecked());
        // Clearing removes whatever the first start kept; the next startAppIntroDone seeds the
        // intro time again.
        prefs().edit().clear().commit();
        Locale.setDefault(Locale.US);
        assertFalse(((ToggleButton) startAppIntroDone().findViewById(R.id.unitToggle)).isChecked());
    }

    @Test
    public void firstStartOpensTheInstructions() {
        MainActivity activity = startApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());

        // A just-stored intro time means no activity is started.
        assertNull(shadowOf(startAppIntroDone()).getNextStartedActivity());
    }

    @Test
    public void weekOldIntroOpensTheInstructionsAgain() {
        // 8 × 86400000 ms is eight days ago; an intro that old opens the instructions again.
        prefs().edit().putLong(MainActivity.PREFKEY_INTRODONE, System.currentTimeMillis() - 8 * 86400000L).commit();
        Intent next = shadowOf(startApp()).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void informationInTheActionBarOpensTheInstructions() {
        MainActivity activity = startAppIntroDone();
        ArrayList<View> found = new ArrayList<>();
        // The action bar item is found by its visible text; exactly one view must match.
        activity.findViewById(androidx.appcompat.R.id.action_bar).findViewsWithText(found, "Information", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void footerOpensTheInformationPage() {
        MainActivity activity = startAppIntroDone();
        TextView footer = activity.findViewById(R.id.mainFooter);
        URLSpan[] links = ((Spanned) footer.getText()).getSpans(0, footer.length(), URLSpan.class);
        assertEquals("https://example.com/cardsize", links[0].getURL());
        // LinkMovementMethod is what lets a touch on the span open the link.
        assertTrue(footer.getMovementMethod() instanceof LinkMovementMethod);

        // A plain click on the footer view also starts a VIEW intent for the information page.
        footer.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(activity.getString(R.string.infoUrl), next.getDataString());
    }

    @Test
    public void envelopeGivesPaperSizeAndPunchPoint() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true).commit();
        MainActivity activity = startAppIntroDone();
        enterSizes(activity, "10", "7.5", "");
        // Thin margin 1.10 cm: (10 + 7.5)/√2 + 2 × 1.10 = 12.37 + 2.20 = 14.57, and 7.5/√2 + 1.10
        // = 5.30 + 1.10 = 6.40. The 5 filled shapes are the expected drawing for an envelope.
        assertEquals("Paper: 14.57 x 14.57 cm\nPunch point: 6.40 cm\n5 shapes", preview(activity));
        ShadowCanvas shadow = drawPreview(activity);
        // The last line drawn must use the same colour as the field text.
        int border = shadow.getDrawnLine(shadow.getLinePaintHistoryCount() - 1).paint.getColor();
        assertEquals(field(activity, R.id.editTextLength).getCurrentTextColor(), border);

        field(activity, R.id.editTextWidth).setText("");
        // An empty width or a zero width gives only the prompt and fills nothing.
        assertEquals("Enter the sizes to see a preview\n0 shapes", preview(activity));
        field(activity, R.id.editTextWidth).setText("0");
        assertEquals("Enter the sizes to see a preview\n0 shapes", preview(activity));
    }

    @Test
    public void boxGivesTwoPunchPoints() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true).commit();
        MainActivity activity = startAppIntroDone();
        assertEquals(View.GONE, activity.findViewById(R.id.textViewHeightRow).getVisibility());
        click(activity, R.id.radioButtonBox);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewHeightRow).getVisibility());
        assertTrue(text(activity, R.id.textViewResultsIntro).startsWith("Box:"));
        // In box mode width is not the last field, so its IME action is NEXT. The mask removes the
        // flag bits.
        assertEquals(EditorInfo.IME_ACTION_NEXT, field(activity, R.id.editTextWidth).getImeOptions() & EditorInfo.IME_MASK_ACTION);

        enterSizes(activity, "10", "7.5", "3");
        // Matches 17.5/√2 + 2 × (3/√2 + 1.10) = 12.37 + 6.44 = 18.82, punch point 1 as for the
        // envelope, and punch point 2 = 6.40 + 3 × √2 ≈ 10.65.
        assertEquals("Paper: 18.82 x 18.82 cm\nPunch point 1: 6.40 cm\nPunch point 2: 10.65 cm\n13 shapes", preview(activity));
        // Choosing the box type is stored at once.
        assertEquals(MainActivity.PREFKEY_CARDTYPE_BOX, prefs().getString(MainActivity.PREFKEY_CARDTYPE, ""));
    }

    @Test
    public void unitToggleSwitchesToInchesAndIsRemembered() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true).commit();
        MainActivity activity = startAppIntroDone();
        // The margin labels follow the unit: 1.10 cm here, 7/16" after the toggle (1.10/2.54 × 16
        // ≈ 6.9 → 7 sixteenths).
        assertEquals("Thin card (margin 1.10 cm)", text(activity, R.id.radioButtonThin));
        click(activity, R.id.unitToggle);

        enterSizes(activity, "5", "3 1/2", "");
        // 8.5/√2 + 2 × 7/16 = 6.885 inches, 110 sixteenths, so 6 7/8; 3.5/√2 + 7/16 = 2.912, 47
        // sixteenths, so 2 15/16.
        assertEquals("Paper: 6 7/8\" x 6 7/8\"\nPunch point: 2 15/16\"\n5 shapes", preview(activity));
        assertEquals("# #/#", field(activity, R.id.editTextLength).getHint().toString());
        assertEquals("inch", text(activity, R.id.textViewWidthCm));
        assertEquals("Thin card (margin 7/16\")", text(activity, R.id.radioButtonThin));
        assertEquals("Thick card (margin 5/8\")", text(activity, R.id.radioButtonThick));
        assertEquals("Box (margin 7/16\")", text(activity, R.id.radioButtonBox));

        // A fresh start keeps inches, so the toggle was stored.
        assertFalse(((ToggleButton) startApp().findViewById(R.id.unitToggle)).isChecked());
    }

    @Test
    public void miniPicksSmallerMarginsAndIsRemembered() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true).commit();
        MainActivity activity = startAppIntroDone();
        enterSizes(activity, "10", "7.5", "");
        click(activity, R.id.miniToggle);
        // Mini thin works out to a margin of about 0.67 cm: 12.37 + 2 × 0.67 ≈ 13.71 and 5.30 +
        // 0.67 ≈ 5.97. Mini thick gives about 0.91 cm: 14.20 and 6.22.
        assertEquals("Paper: 13.71 x 13.71 cm\nPunch point: 5.97 cm\n5 shapes", preview(activity));
        click(activity, R.id.radioButtonThick);
        assertEquals("Paper: 14.20 x 14.20 cm\nPunch point: 6.22 cm\n5 shapes", preview(activity));

        // A fresh start keeps mini on, so the toggle was stored.
        assertTrue(((ToggleButton) startApp().findViewById(R.id.miniToggle)).isChecked());
    }

    @Test
    public void cardTypePicksMarginAndIsRemembered() {
        MainActivity activity = startAppIntroDone();
        // No unit is seeded, and the preview below comes out in inches.
        enterSizes(activity, "4", "3", "");
        click(activity, R.id.radioButtonThick);
        // 4/√2 + 3/√2 + 2 × 5/8 = 6.20, and 3/√2 + 5/8 = 2.75
        assertEquals("Paper: 6 3/16\" x 6 3/16\"\nPunch point: 2 3/4\"\n5 shapes", preview(activity));

        // A fresh start keeps the thick type checked, so the type was stored.
        assertTrue(((RadioButton) startApp().findViewById(R.id.radioButtonThick)).isChecked());
    }

    @Test
    public void appKeyboardTypesIntoTheFields() {
        MainActivity activity = startAppIntroDone();
        FractionEditText length = field(activity, R.id.editTextLength);
        // Touching the field focuses it and brings up the app keyboard in place of the system one.
        tap(length, length.getWidth() / 2f, length.getHeight() / 2f);
        assertTrue(length.isFocused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboardview).getVisibility());

        for (char c : "3 1/22".toCharArray()) {
            tapKey(activity, c);
        }
        // DELETE removes the second trailing '2', leaving "3 1/2".
        tapKey(activity, Keyboard.KEYCODE_DELETE);
        assertEquals("3 1/2", length.getText().toString());

        // DONE on length moves focus to width. Width is the last visible field for the envelope,
        // so DONE there hides the keyboard.
        tapKey(activity, Keyboard.KEYCODE_DONE);
        FractionEditText width = field(activity, R.id.editTextWidth);
        assertTrue(width.isFocused());
        tapKey(activity, '.');
        tapKey(activity, '5');
        // A leading '.' is kept, so ".5" is a valid entry.
        assertEquals(".5", width.getText().toString());
        tapKey(activity, Keyboard.KEYCODE_DONE);
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
    }

    @Test
    public void commaLocaleUsesTheCommaKeyboard() {
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = startAppIntroDone();
        StringBuilder codes = new StringBuilder();
        for (Keyboard.Key key : ((KeyboardView) activity.findViewById(R.id.keyboardview)).getKeyboard().getKeys()) {
            // Each key's main code is read as a char, giving a string the assertions can search.
            codes.append((char) key.codes[0]);
        }
        assertTrue(codes.indexOf(",") >= 0);
        assertTrue(codes.indexOf(".") < 0);
    }

    @Test
    public void slipsAreDroppedAndHelpShowsForTenSeconds() {
        MainActivity activity = startAppIntroDone();
        View help = activity.findViewById(R.id.textDimensionsHelp);
        // The 'a' is dropped and shows the help.
        enterSizes(activity, "1a2", "", "");
        assertEquals("12", field(activity, R.id.editTextLength).getText().toString());
        assertEquals(View.VISIBLE, help.getVisibility());
        idle(9000);
        // A second slip at 9 s starts the ten seconds over, so the help still shows at 18 s and
        // hides at 19 s, ten seconds after the last slip.
        field(activity, R.id.editTextLength).append("x");
        idle(9000);
        assertEquals(View.VISIBLE, help.getVisibility());
        idle(1000);
        assertEquals(View.GONE, help.getVisibility());
    }

    @Test
    public void saveStoresTheSizesUnderTheirName() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true).commit();
        MainActivity activity = startAppIntroDone();
        enterSizes(activity, "10", "7.5", "");
        click(activity, R.id.saveSettings);
        // Saving the same sizes twice keeps one entry. The spinner then holds the placeholder plus
        // that entry.
        click(activity, R.id.saveSettings);

        // The stored value is type|metric|mini|length|width|height, with sizes at two decimals.
        // The name uses trimmed sizes with units.
        assertEquals("thin|1|0|10.00|7.50|0.00", prefs().getString(MainActivity.PREFKEY_SETTINGPREFIX + "10 cm * 7.5 cm", null));
        Spinner spinner = activity.findViewById(R.id.storedSetting);
        assertEquals(2, spinner.getCount());
        assertEquals("10 cm * 7.5 cm", spinner.getSelectedItem());
    }

    @Test
    public void saveSkipsMissingSizesAndNamesBoxAndMini() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true).commit();
        MainActivity activity = startAppIntroDone();
        enterSizes(activity, "10", "", "");
        // With width missing nothing is saved. The box save below is skipped too because height is
        // empty.
        click(activity, R.id.saveSettings);
        click(activity, R.id.radioButtonBox);
        enterSizes(activity, "10", "7.5", "");
        click(activity, R.id.saveSettings);
        assertEquals("--nothing stored--", ((Spinner) activity.findViewById(R.id.storedSetting)).getSelectedItem());

        click(activity, R.id.miniToggle);
        enterSizes(activity, "10", "7.5", "3");
        click(activity, R.id.saveSettings);
        // The name adds the height and "(mini)" for a mini box.
        assertEquals("box|1|1|10.00|7.50|3.00", prefs().getString(MainActivity.PREFKEY_SETTINGPREFIX + "10 cm * 7.5 cm * 3 cm (mini)", null));
    }

    @Test
    public void commaLocaleSavesAndLoadsWithItsSeparator() {
        Locale.setDefault(Locale.GERMANY);
        MainActivity activity = startAppIntroDone();
        enterSizes(activity, "10", "7,5", "");
        click(activity, R.id.saveSettings);
        // In the German locale both the name and the stored sizes use commas.
        assertEquals("thin|1|0|10,00|7,50|0,00", prefs().getString(MainActivity.PREFKEY_SETTINGPREFIX + "10 cm * 7,5 cm", null));

        enterSizes(activity, "1", "1", "");
        click(activity, R.id.loadSettings);
        // Loading replaces the typed 1 and 1 and shows the width trimmed, with the locale's comma.
        assertEquals("7,5", field(activity, R.id.editTextWidth).getText().toString());
        assertEquals("Paper: 14,57 x 14,57 cm\nPunch point: 6,40 cm\n5 shapes", preview(activity));
        // Typing 7.5 with a period gives the same preview, so both separators are accepted in a
        // comma locale.
        enterSizes(activity, "10", "7.5", "");
        assertEquals("Paper: 14,57 x 14,57 cm\nPunch point: 6,40 cm\n5 shapes", preview(activity));
    }

    @Test
    public void loadRestoresTypeUnitMiniAndSizes() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true)
                .putString(MainActivity.PREFKEY_SETTINGPREFIX + "5\" * 3 1/2\" * 2\" (mini)", "box|0|1|5.00|3.50|2.00").commit();
        MainActivity activity = startAppIntroDone();
        Spinner spinner = activity.findViewById(R.id.storedSetting);
        // Once entries exist, index 0 is the "--choose--" prompt and index 1 is the first stored
        // entry.
        assertEquals("--choose--", spinner.getSelectedItem());
        spinner.setSelection(1);
        click(activity, R.id.loadSettings);

        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonBox)).isChecked());
        assertFalse(((ToggleButton) activity.findViewById(R.id.unitToggle)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.miniToggle)).isChecked());
        assertEquals("3 1/2", field(activity, R.id.editTextWidth).getText().toString());
        // 5/√2 + 3.5/√2 + 2 × (2/√2 + 1/4) = 9.34
        assertTrue(preview(activity).startsWith("Paper: 9 5/16\" x 9 5/16\"\n"));
        // Loading an inch entry also stores inches as the unit preference.
        assertFalse(prefs().getBoolean(MainActivity.PREFKEY_ISMETRIC, true));
    }

    @Test
    public void deleteRemovesTheSelectedEntry() {
        prefs().edit().putString(MainActivity.PREFKEY_SETTINGPREFIX + "10 cm * 7.5 cm", "thin|1|0|10.00|7.50|0.00").commit();
        MainActivity activity = startAppIntroDone();
        Spinner spinner = activity.findViewById(R.id.storedSetting);
        spinner.setSelection(1);
        click(activity, R.id.delSettings);

        // Deleting removes the preference key and leaves only the placeholder in the spinner.
        assertFalse(prefs().contains(MainActivity.PREFKEY_SETTINGPREFIX + "10 cm * 7.5 cm"));
        assertEquals(1, spinner.getCount());
        assertEquals("--nothing stored--", spinner.getSelectedItem());
    }

    @Test
    public void restoredStateRecomputesThePreview() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, true).commit();
        // Built without the launch intent and without startApp, since only the restore path is
        // under test.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        enterSizes(first.get(), "10", "7.5", "");
        Bundle state = new Bundle();
        // The state goes into the bundle before the first activity is destroyed; the second is
        // built from that bundle alone.
        first.saveInstanceState(state).pause().stop().destroy();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        View preview = activity.findViewById(R.id.viewPreview);
        // Straight after setup(state) the preview is still wider than tall. The resize happens
        // only once the looper runs the posted work.
        assertTrue(preview.getHeight() < preview.getWidth());
        idle(100);
        // The drawing below the header is as tall as it is wide.
        assertTrue(preview.getHeight() > preview.getWidth());
        // The sizes come back from the saved state, not from new typing, and give the same numbers
        // as the envelope test.
        assertEquals("Paper: 14.57 x 14.57 cm\nPunch point: 6.40 cm\n5 shapes", preview(activity));
    }
}
