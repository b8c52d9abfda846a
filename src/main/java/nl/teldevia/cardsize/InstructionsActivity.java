/*
 * Shows the introduction screen: three HTML string resources fill the text views, tapping the
 * footer opens the info web address in a browser, and the close button records when the intro was
 * finished before leaving.
 */
package nl.teldevia.cardsize;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class InstructionsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        final Resources resources= getResources();
        TextView tv = findViewById(R.id.introTextView1);
        tv.setText(Html.fromHtml(resources.getString(R.string.introText)));

        tv = findViewById(R.id.introTextView2);
        tv.setText(Html.fromHtml(resources.getString(R.string.introContent)));

        tv = findViewById(R.id.introFooter);
        tv.setText(Html.fromHtml(resources.getString(R.string.introFooter)));
        // LinkMovementMethod makes links inside the footer HTML tappable, while the click listener
        // below opens the info address for a tap anywhere on the footer.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(resources.getString(R.string.infoUrl)));
                startActivity(openBrowser);
            }
        });

        Button button = findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current time in milliseconds under MainActivity's intro-done key in
                // its private preferences; apply writes in the background, and the activity
                // finishes right away.
                SharedPreferences prefs = getSharedPreferences(MainActivity.MY_PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                Calendar c= Calendar.getInstance();
                editor.putLong(MainActivity.PREFKEY_INTRODONE, c.getTimeInMillis());
                editor.apply();
                finish();
            }
        });
    }
}
