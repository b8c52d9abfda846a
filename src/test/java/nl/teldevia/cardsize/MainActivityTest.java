package nl.teldevia.cardsize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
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

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final Locale START_LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(START_LOCALE);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MY_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    static MainActivity startApp() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Starts the app with the instructions already closed just now. */
    static MainActivity startAppIntroDone() {
        prefs().edit().putLong(MainActivity.PREFKEY_INTRODONE, System.currentTimeMillis()).commit();
        return startApp();
    }

    @Test
    public void startShowsControlsAndRestoresPreferences() {
        prefs().edit().putBoolean(MainActivity.PREFKEY_ISMETRIC, false).putBoolean(MainActivity.PREFKEY_ISMINI, true)
                .putString(MainActivity.PREFKEY_CARDTYPE, MainActivity.PREFKEY_CARDTYPE_BOX).commit();
        MainActivity activity = startAppIntroDone();

        assertFalse(((ToggleButton) activity.findViewById(R.id.unitToggle)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.miniToggle)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonBox)).isChecked());
        assertEquals("inch", ((TextView) activity.findViewById(R.id.textViewLengthCm)).getText().toString());
        assertEquals("# #/#", ((TextView) activity.findViewById(R.id.editTextWidth)).getHint().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewHeightRow).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewPreview).getVisibility());
        assertEquals("--nothing stored--", ((Spinner) activity.findViewById(R.id.storedSetting)).getSelectedItem());
        assertTrue(((TextView) activity.findViewById(R.id.mainFooter)).getText().toString().startsWith("More information"));
        for (int id : new int[]{R.id.saveSettings, R.id.loadSettings, R.id.delSettings, R.id.editTextLength}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.keyboardview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textDimensionsHelp).getVisibility());
    }

    @Test
    public void defaultUnitFollowsTheDecimalSeparator() {
        Locale.setDefault(Locale.GERMANY);
        assertTrue(((ToggleButton) startAppIntroDone().findViewById(R.id.unitToggle)).isChecked());
        prefs().edit().clear().commit();
        Locale.setDefault(Locale.US);
        assertFalse(((ToggleButton) startAppIntroDone().findViewById(R.id.unitToggle)).isChecked());
    }

    @Test
    public void firstStartOpensTheInstructions() {
        MainActivity activity = startApp();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());

        assertNull(shadowOf(startAppIntroDone()).getNextStartedActivity());
    }
}
