/*
 * Drives InstructionsActivity the way a first start reaches it. The main activity is launched with
 * no stored intro time, and the instructions are built from the intent it recorded. The tests
 * check that the HTML texts render without raw tags and that the footer holds one link. They also
 * check that closing stores the current time and that tapping the footer starts a VIEW intent for
 * the information page.
 */
package nl.teldevia.cardsize;

import static nl.teldevia.cardsize.MainActivityTest.prefs;
import static nl.teldevia.cardsize.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstructionsActivityTest {
    /** Opens the instructions the way the app does on a first start. */
    private static InstructionsActivity openInstructions() {
        // A new test starts with no stored intro time, so MainActivity asks for the instructions.
        // Robolectric only records that intent on the shadow, so it is built here by hand.
        Intent intent = shadowOf(startApp()).getNextStartedActivity();
        return Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
    }

    @Test
    public void showsHtmlAndCloseStoresTheTime() {
        InstructionsActivity activity = openInstructions();
        for (int id : new int[]{R.id.introTextView1, R.id.introTextView2, R.id.introFooter}) {
            String shown = ((TextView) activity.findViewById(id)).getText().toString();
            assertFalse(shown.isEmpty());
            // A visible '<' would mean the markup was shown as text rather than parsed.
            assertFalse(shown.contains("<"));
        }
        TextView footer = activity.findViewById(R.id.introFooter);
        // The footer must carry exactly one URL span.
        assertEquals(1, ((Spanned) footer.getText()).getSpans(0, footer.length(), URLSpan.class).length);

        // The click's stored time must fall between this reading and one taken after it.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.buttonClose).performClick();
        assertTrue(activity.isFinishing());
        // A missing key reads as 0, which fails the range check below.
        long introDone = prefs().getLong(MainActivity.PREFKEY_INTRODONE, 0);
        assertTrue(introDone >= before && introDone <= System.currentTimeMillis());
    }

    @Test
    public void footerOpensTheInformationPage() {
        InstructionsActivity activity = openInstructions();
        // The click goes to the footer view itself, not to a touch on its span.
        activity.findViewById(R.id.introFooter).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(activity.getString(R.string.infoUrl), next.getDataString());
    }
}
