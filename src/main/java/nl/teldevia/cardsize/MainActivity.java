/*
 * Works out envelope sizes for a card from the length, width and (for boxes) height fields, the
 * metric and mini toggles and the thin/thick/box radio choice, and shows them in the preview view.
 * Edits, toggle clicks and radio clicks all lead to CalculateSizes, which reads the widgets, picks
 * a margin and passes each side divided by √2 to the preview. Choices persist in one private
 * SharedPreferences file, which also holds named saved setups under keys built from a prefix plus
 * display text. A spinner lists these setups and can load or delete them.
 */
package nl.teldevia.cardsize;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    public static final boolean DEVELOPER_MODE = false;

    /**
     * The same file name is used for every read and write below, so all keys share one store.
     */
    public static final String MY_PREFS_NAME = "nl.teldevia.cardsize.prefs";
    public static final String PREFKEY_INTRODONE = "introDone";
    /**
     * A saved setup is stored under this prefix followed by its display text. ShowAllSettings
     * picks out saved setups by this prefix alone.
     */
    public static final String PREFKEY_SETTINGPREFIX = "setting";
    public static final String PREFKEY_ISMETRIC = "isMetric";
    public static final String PREFKEY_CARDTYPE = "cardType";
    /**
     * These three values are stored under PREFKEY_CARDTYPE and also form the first field of each
     * saved setup's value string.
     */
    public static final String PREFKEY_CARDTYPE_THIN = "thin";
    public static final String PREFKEY_CARDTYPE_THICK = "thick";
    public static final String PREFKEY_CARDTYPE_BOX = "box";
    public static final String PREFKEY_ISMINI = "isMini";


    /**
     * Only the code paths that reach CalculateSizes check this for null before using it.
     */
    private EnvelopView viewPreview = null;
    private TextView dimensionsHelpText = null;
    private String textInch = null;
    private String textMini = null;

    /**
     * Base margins in centimetres and inches. Thin and box cards share the base value and thick
     * cards use the larger one. In inches, 0.4375 is 7/16 and 0.625 reduces from 10/16 to 5/8 when
     * formatDistance renders it.
     */
    final double marginMet = 1.1;
    final double marginMetThick = 1.5;
    final double marginImp = 0.4375;
    final double marginImpThick = 0.625;

    /**
     * Smaller margins for mini cards. These are only read in CalculateSizes, so the radio labels
     * always show the full-size margins.
     */
    final double marginMiniMet = 0.67;
    final double marginMiniMetThick = 0.914;
    final double marginMiniImp = 0.25;
    final double marginMiniImpThick = 0.34;

    /**
     * Non-null while a hide of the help text is pending. triggerFractionHelp uses it to tell a
     * first call from a repeat.
     */
    private Runnable activeHelpRunnable = null;
    private final Handler handler = new Handler();

    private CardSizeKeyboard mKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Resources app_res = getResources();
        textInch = app_res.getString(R.string.inch);
        textMini = app_res.getString(R.string.typeMini);

        // Whenever a toggle or the footer gains focus, this hides the system soft keyboard. A new
        // View is created when nothing has focus, so getWindowToken is never called on null.
        View.OnFocusChangeListener chFocusListen = (view, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager inputManager = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = MainActivity.this.getCurrentFocus();
                if (v == null) {
                    v = new View(MainActivity.this);
                }
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        };

        final ToggleButton chToggleMetric = findViewById(R.id.unitToggle);
        chToggleMetric.setOnFocusChangeListener(chFocusListen);
        // Writes the new unit to preferences and redraws labels and sizes before the view takes
        // focus.
        chToggleMetric.setOnClickListener(v -> {
            setUnitMetric(((ToggleButton) v).isChecked(), true);

            // Make sure the actually pressed button is focussed.
            v.requestFocus();
        });

        final ToggleButton chToggleMini = findViewById(R.id.miniToggle);
        chToggleMini.setOnFocusChangeListener(chFocusListen);
        chToggleMini.setOnClickListener(v -> {
            setTypeMini(((ToggleButton) v).isChecked(), true);

            // Make sure the actually pressed button is focussed.
            v.requestFocus();
        });

        final RadioButton chCardThin = findViewById(R.id.radioButtonThin);
        final RadioButton chCardThick = findViewById(R.id.radioButtonThick);
        final RadioButton chCardBox = findViewById(R.id.radioButtonBox);

        // Only radio clicks pass storeCardType as true, so the chosen card type is saved at the
        // moment it is picked.
        View.OnClickListener onRadioChange = view -> {
            boolean isMetric = chToggleMetric.isChecked();
            boolean isMini = chToggleMini.isChecked();

            CalculateSizes(isMetric, isMini, true, false);
        };

        chCardThin.setOnClickListener(onRadioChange);
        chCardThick.setOnClickListener(onRadioChange);
        chCardBox.setOnClickListener(onRadioChange);

        EditText editTextLength = findViewById(R.id.editTextLength);
        EditText editTextWidth = findViewById(R.id.editTextWidth);
        EditText editTextHeight = findViewById(R.id.editTextHeight);

        // Recalculates on every character change in any dimension field. The toggle states are
        // read fresh from the views, so nothing is persisted here.
        TextWatcher fnC = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                CalculateSizes();
            }

        };
        editTextLength.addTextChangedListener(fnC);
        editTextWidth.addTextChangedListener(fnC);
        editTextHeight.addTextChangedListener(fnC);

        dimensionsHelpText = findViewById(R.id.textDimensionsHelp);

        viewPreview = findViewById(R.id.viewPreview);


        // The default locale's decimal separator decides the unit on first run. A comma locale
        // starts in metric, a dot locale starts in inches.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        Character sepDecimal = symbols.getDecimalSeparator();

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        boolean isMetric = prefs.getBoolean(PREFKEY_ISMETRIC, sepDecimal == ',');
        boolean isMini = prefs.getBoolean(PREFKEY_ISMINI, false);
        String cardType = prefs.getString(PREFKEY_CARDTYPE, PREFKEY_CARDTYPE_THIN);
        // An unknown stored value, such as the empty string CalculateSizes writes when no radio is
        // checked, leaves every radio unchecked.
        switch (cardType) {
            case PREFKEY_CARDTYPE_BOX:
                chCardBox.setChecked(true);
                break;
            case PREFKEY_CARDTYPE_THIN:
                chCardThin.setChecked(true);
                break;
            case PREFKEY_CARDTYPE_THICK:
                chCardThick.setChecked(true);
                break;
        }
        // The radios are set before this call because setUnitMetric ends in CalculateSizes, which
        // reads them. Passing false avoids writing back values just read from preferences.
        chToggleMetric.setChecked(isMetric);
        setUnitMetric(isMetric, false);

        chToggleMini.setChecked(isMini);
        setTypeMini(isMini, false);

        TextView tv = findViewById(R.id.mainFooter);
        // The footer text is parsed as HTML so its links work. A click anywhere on it also opens
        // the info URL in a browser.
        tv.setText(Html.fromHtml(app_res.getString(R.string.introFooter)));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setOnFocusChangeListener(chFocusListen);
        tv.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(app_res.getString(R.string.infoUrl)));
            MainActivity.this.startActivity(i);
        });


        // Custom numeric keyboard for the dimension fields.
        mKeyboard = new CardSizeKeyboard(this, R.id.keyboardview, symbols.getDecimalSeparator() == ',' ? R.xml.keyboardkeyscomma : R.xml.keyboardkeys);
        // Only these three fields use the custom keyboard. The key layout uses a comma or a dot to
        // match the locale's decimal separator.
        mKeyboard.registerEditText(R.id.editTextLength);
        mKeyboard.registerEditText(R.id.editTextWidth);
        mKeyboard.registerEditText(R.id.editTextHeight);

        SharedPreferences sharedPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        // A stored time in milliseconds. Zero means the intro has never been shown. 604800000 ms
        // is 7 × 24 × 3600 × 1000, which is one week.
        long introDone = sharedPrefs.getLong(PREFKEY_INTRODONE, 0);
        Calendar cal = Calendar.getInstance();

        findViewById(R.id.saveSettings).setOnClickListener(v -> SaveSettings());
        findViewById(R.id.loadSettings).setOnClickListener(v -> LoadSettings());
        findViewById(R.id.delSettings).setOnClickListener(v -> DeleteSettings());
        // Fills the saved-setups spinner before any Save, Load or Delete click can read
        // allPrefTexts.
        ShowAllSettings();

        // Show the instructions when never shown or shown more than a week ago.
        if (introDone == 0 || (introDone + 604800000L < (cal.getTimeInMillis()))) {
            ShowInformation();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Redraw the preview shortly after the state is restored.
        Handler h = new Handler();
        // Posted on the main thread 100 ms after the restore. It re-initialises the preview and
        // recalculates from whatever the widgets then hold.
        h.postDelayed(new Runnable() {
            public void run() {
                viewPreview.init();
                CalculateSizes();
            }
        }, 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_information:
                ShowInformation();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void ShowInformation() {
        startActivity(new Intent(this, InstructionsActivity.class));
    }

    /**
     * Euclid's algorithm on doubles using %. It is meant for whole-number inputs. For example
     * (14,16) becomes (16,14), then (14,2), then (2,0), giving 2. With (0,16) it returns 16.
     */
    public static double mathGcd(double a, double b) {
        if (b != 0) return mathGcd(b, a % b);
        else return Math.abs(a);
    }


    /**
     * Splits value into a whole part and sixteenths, or whatever preferredDenominator is, in
     * lowest terms. String.format("%f") gives six decimals in the default locale. The part from
     * the separator on is parsed back, so 0.4375 gives ",437500" or ".437500", which parses to
     * 0.4375. That times 16 is 7, gcd(7,16) is 1, and the result is "7/16". For 2.5 the result is
     * "2 1/2". The flag only switches between ceil and round. Reduction by the gcd happens in both
     * cases.
     */
    private static String mathFraction(double value, int preferredDenominator, boolean disableLowestTerms) {
        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        DecimalFormatSymbols dfSymbols = df.getDecimalFormatSymbols();
        String result;
        String numeric = String.format("%f", value);
        // The separator comes from the same default-locale DecimalFormat that parses the fraction
        // below, so both agree with the locale String.format used.
        int posDecimal = numeric.indexOf(dfSymbols.getDecimalSeparator());

        // No decimal separator found: return the plain string
        if (posDecimal == -1) {
            return numeric;
        }
        double wholeNum = Math.floor(value);
        double decimalValue;
        try {
            decimalValue = df.parse(numeric.substring(posDecimal)).doubleValue();
        } catch (ParseException e) {
            return numeric;
        }
        // With 1.98, 0.98 × 16 is 15.68, which rounds to 16. Then gcd(16,16) is 16, so the
        // fraction becomes 1/1 and is folded into the whole part, giving "2".
        double numerator = decimalValue * preferredDenominator;
        numerator = disableLowestTerms ? Math.ceil(numerator) : Math.round(numerator);
        // A numerator of 0 gives a gcd of 16 and a denominator of 1, so a whole value like 3.0
        // prints as "3" with no "0/16".
        double gcd = mathGcd(numerator, preferredDenominator);
        numerator /= gcd;
        double denominator = preferredDenominator / gcd;
        if (denominator == 1) {
            // Exactly a whole number
            wholeNum += numerator;
            result = String.format("%.0f", wholeNum);
        } else {
            result = (wholeNum == 0 ? "" : String.format("%.0f", wholeNum) + " ") + String.format("%.0f", numerator) + "/" + String.format("%.0f", denominator);
        }
        return result;
    }


    /**
     * Metric prints two decimals in the locale format, such as "1.10 cm". Inches print sixteenths
     * plus a quote mark, such as 0.4375 giving 7/16". With withDimensions the number is repeated
     * as a square, such as "1.10 x 1.10 cm".
     */
    public static String formatDistance(double value, boolean isMetric, boolean withDimensions) {
        if (isMetric) {
            String s = String.format("%.2f", value);
            if (withDimensions) {
                s += " x " + s;
            }
            return s + " cm";
        } else {
            int preferredDenominator = 16;
            boolean disableLowestTerms = false;
            String numeric = mathFraction(value, preferredDenominator, disableLowestTerms);
            if (withDimensions) {
                numeric += "\" x " + numeric;
            }
            return numeric + "\"";
        }
    }


    /**
     * Like formatDistance but for display and reload. Metric text loses trailing zeros and then a
     * bare separator, so "12.50" becomes "12.5" and "3.00" becomes "3". Inch text is the same
     * sixteenths form, with the quote mark only when withUnits is true.
     */
    public static String formatDistanceTrimZeros(double value, boolean isMetric, boolean withUnits) {
        if (isMetric) {
            String s = String.format("%.2f", value);
            // Remove all trailing zeros
            int posDot = s.lastIndexOf('.');
            if (posDot < 0) {
                posDot = s.lastIndexOf(',');
            }
            if (posDot >= 0) {
                while (s.charAt(s.length() - 1) == '0') {
                    s = s.substring(0, s.length() - 1);
                }
                if (".,".indexOf(s.charAt(s.length() - 1)) >= 0) {
                    s = s.substring(0, s.length() - 1);
                }
            }
            return s + (withUnits ? " cm" : "");
        } else {
            int preferredDenominator = 16;
            boolean disableLowestTerms = false;
            String numeric = mathFraction(value, preferredDenominator, disableLowestTerms);

            return numeric + (withUnits ? "\"" : "");
        }
    }

    /**
     * Applies a unit change everywhere it shows: optional persistence, the field hints, the radio
     * labels with their margins, and the unit labels. It ends with a recalculation that keeps the
     * current mini state.
     */
    private void setUnitMetric(boolean isMetric, boolean writePrefs) {
        if (writePrefs) {
            SharedPreferences sharedPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(PREFKEY_ISMETRIC, isMetric);
            editor.apply();
        }

        FractionEditText editTextLength = findViewById(R.id.editTextLength);
        FractionEditText editTextWidth = findViewById(R.id.editTextWidth);
        FractionEditText editTextHeight = findViewById(R.id.editTextHeight);

        editTextLength.setHintUnit(isMetric);
        editTextWidth.setHintUnit(isMetric);
        editTextHeight.setHintUnit(isMetric);

        final RadioButton chCardThin = findViewById(R.id.radioButtonThin);
        final RadioButton chCardThick = findViewById(R.id.radioButtonThick);
        final RadioButton chCardBox = findViewById(R.id.radioButtonBox);

        Resources app_res = getResources();

        String textUnit = isMetric ? "cm" : textInch;

        // "{0}" in each label string is replaced with the margin in the chosen unit. Box reuses
        // the thin margin, which matches the margin choice in CalculateSizes.
        chCardThin.setText(app_res.getString(R.string.cardTypeOptionThin).replace("{0}", String.format("%s", formatDistance(isMetric ? marginMet : marginImp, isMetric, false))));
        chCardThick.setText(app_res.getString(R.string.cardTypeOptionThick).replace("{0}", String.format("%s", formatDistance(isMetric ? marginMetThick : marginImpThick, isMetric, false))));
        chCardBox.setText(app_res.getString(R.string.cardTypeOptionBox).replace("{0}", String.format("%s", formatDistance(isMetric ? marginMet : marginImp, isMetric, false))));

        TextView textViewLengthCm = findViewById(R.id.textViewLengthCm);
        TextView textViewWidthCm = findViewById(R.id.textViewWidthCm);
        TextView textViewHeightCm = findViewById(R.id.textViewHeightCm);

        textViewLengthCm.setText(textUnit);
        textViewWidthCm.setText(textUnit);
        textViewHeightCm.setText(textUnit);

        ToggleButton chToggleMini = findViewById(R.id.miniToggle);
        CalculateSizes(isMetric, chToggleMini.isChecked(), false, false);
    }


    /**
     * Persists the mini choice when asked, then recalculates using the unit toggle's current
     * state.
     */
    private void setTypeMini(boolean isMini, boolean writePrefs) {
        if (writePrefs) {
            SharedPreferences sharedPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean(PREFKEY_ISMINI, isMini);
            editor.apply();
        }

        ToggleButton chToggleMetric = findViewById(R.id.unitToggle);
        boolean isMetric = chToggleMetric.isChecked();

        CalculateSizes(isMetric, isMini, false, false);
    }

    /**
     * Reads both toggles from their views and recalculates without storing anything. It is used by
     * the text watcher, the restore handler and LoadSettings.
     */
    private void CalculateSizes() {
        ToggleButton chToggleMetric = findViewById(R.id.unitToggle);
        boolean isMetric = chToggleMetric.isChecked();

        ToggleButton chToggleMini = findViewById(R.id.miniToggle);
        boolean isMini = chToggleMini.isChecked();

        CalculateSizes(isMetric, isMini, false, false);
    }

    /**
     * Shows the help text and hides it 10 seconds after the most recent call. A repeat call
     * cancels the pending hide and schedules a new one, so rapid calls keep the text visible.
     */
    public void triggerFractionHelp() {

        if (activeHelpRunnable == null) {
            dimensionsHelpText = findViewById(R.id.textDimensionsHelp);
            dimensionsHelpText.setVisibility(View.VISIBLE);
        } else {
            handler.removeCallbacks(activeHelpRunnable);
        }
        activeHelpRunnable = () -> {
            dimensionsHelpText.setVisibility(View.GONE);
            activeHelpRunnable = null;
        };
        handler.postDelayed(activeHelpRunnable, 10000);
    }

    /**
     * Central recalculation. It optionally saves the card type, picks the margin, shows the height
     * row only for boxes, rewires the IME actions and focus order, and sets the intro text. It
     * then sends the envelope dimensions to the preview. When storeSetting is true it also saves
     * the whole setup as a named entry.
     */
    private void CalculateSizes(boolean isMetric, boolean isMini, boolean storeCardType, boolean storeSetting) {
        double margin;

        Resources app_res = getResources();

        final RadioButton chCardThin = findViewById(R.id.radioButtonThin);
        final RadioButton chCardThick = findViewById(R.id.radioButtonThick);
        final RadioButton chCardBox = findViewById(R.id.radioButtonBox);

        if (storeCardType) {
            SharedPreferences sharedPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // Stores an empty string if no radio is checked, which onCreate's switch then matches
            // to no case.
            String t = (chCardThin.isChecked() ? PREFKEY_CARDTYPE_THIN : (chCardThick.isChecked() ? PREFKEY_CARDTYPE_THICK : (chCardBox.isChecked() ? PREFKEY_CARDTYPE_BOX : "")));
            editor.putString(PREFKEY_CARDTYPE, t);
            editor.apply();
        }

        boolean isBox = chCardBox.isChecked();
        // Thin and box share a margin. Only thick differs, and mini swaps in the smaller set. For
        // example, metric non-mini thick gives 1.5.
        if (isMini) {
            if (chCardThin.isChecked() || isBox) {
                margin = isMetric ? marginMiniMet : marginMiniImp;
            } else {// isThick
                margin = isMetric ? marginMiniMetThick : marginMiniImpThick;
            }
        } else {
            if (chCardThin.isChecked() || isBox) {
                margin = isMetric ? marginMet : marginImp;
            } else {// isThick
                margin = isMetric ? marginMetThick : marginImpThick;
            }
        }

        View v = findViewById(R.id.textViewHeightRow);
        if (isBox) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

        FractionEditText editTextLength = findViewById(R.id.editTextLength);
        FractionEditText editTextWidth = findViewById(R.id.editTextWidth);
        FractionEditText editTextHeight = findViewById(R.id.editTextHeight);

        // The width field ends input with Done unless the height field is shown. The focus links
        // below skip the hidden height row and go straight to the footer.
        editTextLength.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_FULLSCREEN); // Always next
        editTextWidth.setImeOptions((isBox ? (EditorInfo.IME_ACTION_NEXT) : (EditorInfo.IME_ACTION_DONE)) | EditorInfo.IME_FLAG_NO_FULLSCREEN); // Next if height is visible
        editTextHeight.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN); // Done


        editTextWidth.setNextFocusForwardId(isBox ? R.id.editTextHeight : R.id.mainFooter);
        editTextWidth.setNextFocusDownId(isBox ? R.id.editTextHeight : R.id.mainFooter);
        editTextHeight.setNextFocusForwardId(R.id.mainFooter);
        editTextHeight.setNextFocusDownId(R.id.mainFooter);
        TextView footer = findViewById(R.id.mainFooter);
        footer.setNextFocusUpId(isBox ? R.id.editTextHeight : R.id.editTextWidth);

        TextView introResult = findViewById(R.id.textViewResultsIntro);
        introResult.setText(Html.fromHtml(app_res.getString(isBox ? R.string.resultsIntroBox : R.string.resultsIntro)));

        double cardLength = editTextLength.getNumericValue();
        double cardWidth = editTextWidth.getNumericValue();
        double cardHeight = editTextHeight.getNumericValue();
        // Each side is divided by √2, so a length of 10 gives sqrt(100 / 2) = 7.07. That is the
        // leg of a right isosceles triangle whose hypotenuse is the card side.
        double envW = Math.sqrt((cardLength * cardLength) / 2);
        double envH = Math.sqrt((cardWidth * cardWidth) / 2);
        double envD = Math.sqrt((cardHeight * cardHeight) / 2);

        if (viewPreview != null) {
            viewPreview.setValues((float) envW, (float) envH, (float) envD, isBox, isMetric, (float) margin);
        }

        if (storeSetting) {
            // A setup is saved only if length and width are non-zero, plus height for boxes.
            // Otherwise the save click does nothing.
            if (envW != 0 && envH != 0 && (envD != 0 || isBox == false)) {
                // Value format is type|metric|mini|length|width|height, for example
                // "thin|1|0|12.50|8.00|0.00". "%.2f" may produce a comma, so the fields are split
                // on pipes rather than commas.
                String values = (chCardThin.isChecked() ? PREFKEY_CARDTYPE_THIN + "|" : (chCardThick.isChecked() ? PREFKEY_CARDTYPE_THICK + "|" : PREFKEY_CARDTYPE_BOX + "|"))
                        + (isMetric ? "1|" : "0|")
                        + (isMini ? "1|" : "0|")
                        + String.format("%.2f", cardLength) + "|"
                        + String.format("%.2f", cardWidth) + "|"
                        + String.format("%.2f", cardHeight);
                // The display text is also the key suffix, so saving the same sizes, type and mini
                // flag again overwrites the earlier entry.
                String disp =
                        formatDistanceTrimZeros(cardLength, isMetric, true) + " * "
                                + formatDistanceTrimZeros(cardWidth, isMetric, true)
                                + (chCardBox.isChecked() ? " * " + formatDistanceTrimZeros(cardHeight, isMetric, true) : "")
                                + (isMini ? " (" + textMini + ")" : "");
                SharedPreferences sharedPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREFKEY_SETTINGPREFIX + disp, values);
                editor.apply();
                // The spinner is rebuilt first so that getPosition can find the new entry and
                // select it.
                ShowAllSettings();
                Spinner spinnerSettings = findViewById(R.id.storedSetting);
                spinnerSettings.setSelection(settingsAdapter.getPosition(disp));
            }
        }

    }


    /**
     * Parallel lists. Index 0 of allPrefTexts is a header line, so the text at index i belongs to
     * the code at index i − 1. Order follows the map returned by getAll.
     */
    ArrayList<String> allPrefTexts = new ArrayList<>();
    ArrayList<String> allPrefCodes = new ArrayList<>();
    ArrayAdapter<String> settingsAdapter = null;

    /**
     * Rebuilds both lists and sets a new adapter each time. When no saved setup exists, the
     * spinner holds only the "nothing stored" line.
     */
    private void ShowAllSettings() {
        Resources app_res = getResources();
        SharedPreferences pref = getSharedPreferences(MainActivity.MY_PREFS_NAME, MODE_PRIVATE);
        Map<String, ?> allEntries = pref.getAll();
        allPrefTexts.clear();
        allPrefCodes.clear();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().startsWith(MainActivity.PREFKEY_SETTINGPREFIX)) {
                String key = entry.getKey().substring(MainActivity.PREFKEY_SETTINGPREFIX.length());
                String val = entry.getValue().toString();
                // The "choose" header is added only when the first saved entry is found, so it
                // appears only when there is at least one entry.
                if (allPrefTexts.size() == 0) {
                    allPrefTexts.add("--" + app_res.getString(R.string.choose) + "--");
                }
                allPrefTexts.add(key);
                allPrefCodes.add(val);
            }
        }
        if (allPrefTexts.size() == 0) {
            allPrefTexts.add("--" + app_res.getString(R.string.nothingstored) + "--");
        }
        Spinner spinnerSettings = findViewById(R.id.storedSetting);
        settingsAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, allPrefTexts);
        settingsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSettings.setAdapter(settingsAdapter);
    }

    /**
     * Passing true for both flags saves the current card type and adds the current sizes as a
     * named entry.
     */
    private void SaveSettings() {
        ToggleButton chToggleMetric = findViewById(R.id.unitToggle);
        boolean isMetric = chToggleMetric.isChecked();
        ToggleButton chToggleMini = findViewById(R.id.miniToggle);
        boolean isMini = chToggleMini.isChecked();

        // Store the current settings
        CalculateSizes(isMetric, isMini, true, true);
    }

    /**
     * Restores the setup chosen in the spinner. Matching starts at index 1, so choosing the header
     * does nothing. Only values with exactly six fields are applied.
     */
    private void LoadSettings() {
        Spinner spinnerSettings = findViewById(R.id.storedSetting);
        String selected = spinnerSettings.getSelectedItem().toString();
        for (int i = 1; i < allPrefTexts.size(); i++) {
            if (allPrefTexts.get(i).equals(selected)) {
                String values = allPrefCodes.get(i - 1);
                String[] items = values.split("\\|");
                if (items.length == 6) {
                    String cardType = items[0];
                    boolean isMetric = items[1].equals("1");
                    boolean isMini = items[2].equals("1");

                    // Store the new setting
                    SharedPreferences sharedPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putString(PREFKEY_CARDTYPE, cardType);
                    editor.putBoolean(PREFKEY_ISMETRIC, isMetric);
                    editor.putBoolean(PREFKEY_ISMINI, isMini);
                    editor.apply();

                    switch (cardType) {
                        case PREFKEY_CARDTYPE_BOX:
                            ((RadioButton) findViewById(R.id.radioButtonBox)).setChecked(true);
                            break;
                        case PREFKEY_CARDTYPE_THIN:
                            ((RadioButton) findViewById(R.id.radioButtonThin)).setChecked(true);
                            break;
                        case PREFKEY_CARDTYPE_THICK:
                            ((RadioButton) findViewById(R.id.radioButtonThick)).setChecked(true);
                            break;
                    }
                    // Parses with the default locale, matching the "%.2f" used when saving under
                    // the same locale. Each setText fires the text watcher and recalculates. A
                    // parse failure leaves that field unchanged.
                    NumberFormat nFDec = NumberFormat.getInstance(Locale.getDefault());
                    FractionEditText editText = findViewById(R.id.editTextLength);
                    try {
                        editText.setText(formatDistanceTrimZeros(nFDec.parse(items[3]).doubleValue(), isMetric, false));
                    } catch (Exception e) {
                    }
                    editText = findViewById(R.id.editTextWidth);
                    try {
                        editText.setText(formatDistanceTrimZeros(nFDec.parse(items[4]).doubleValue(), isMetric, false));
                    } catch (Exception e) {
                    }
                    editText = findViewById(R.id.editTextHeight);
                    try {
                        editText.setText(formatDistanceTrimZeros(nFDec.parse(items[5]).doubleValue(), isMetric, false));
                    } catch (Exception e) {
                    }
                    // The toggles are set after the fields are filled, so the closing
                    // recalculations use the loaded unit and mini state.
                    ToggleButton toggleButton = findViewById(R.id.unitToggle);
                    toggleButton.setChecked(isMetric);
                    setUnitMetric(isMetric, false);
                    toggleButton = findViewById(R.id.miniToggle);
                    toggleButton.setChecked(isMini);
                    setTypeMini(isMini, false);
                    CalculateSizes();
                }
                break;
            }
        }
    }

    /**
     * Removes the entry named in the spinner by rebuilding its key from the prefix. The header
     * never matches because matching starts at index 1. The spinner is then rebuilt.
     */
    private void DeleteSettings() {
        Spinner spinnerSettings = findViewById(R.id.storedSetting);
        String selected = spinnerSettings.getSelectedItem().toString();
        for (int i = 1; i < allPrefTexts.size(); i++) {
            if (allPrefTexts.get(i).equals(selected)) {
                SharedPreferences sharedPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.remove(PREFKEY_SETTINGPREFIX + selected);
                editor.apply();
                ShowAllSettings();
                break;
            }
        }
    }

}
