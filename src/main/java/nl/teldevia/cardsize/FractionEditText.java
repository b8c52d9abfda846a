/*
 * An edit field for card sizes that accepts a whole number, a decimal number, or a whole number
 * with a fraction such as 3 1/2. After every change a text watcher rebuilds the text through
 * validateFractionText, which drops characters that break the format and asks the host
 * MainActivity to show fraction help. getNumericValue later turns the kept text into a double.
 * CardSizeKeyboard registers itself through setCardSizeKeyboard, and gaining focus then shows that
 * keyboard and selects the whole text.
 */
package nl.teldevia.cardsize;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FractionEditText extends AppCompatEditText {

    /**
     * Whole part, whitespace, numerator, slash, base; anchored, so the full trimmed text must
     * match.
     */
    private static final Pattern patEntireAndFraction = Pattern.compile("^([0-9]+)\\s+([0-9]+)/([0-9]+)$");
    private static final Pattern patFractionOnly = Pattern.compile("^([0-9]+)/([0-9]+)$");

    /**
     * Taken from the default locale's number format, so the hint, validation and parsing all use
     * the same separator.
     */
    private Character decimalSeparator;
    private String metricUnitHints = "#.##";
    private final String imperialUnitHints = "# #/#";

    private boolean isMetric= false;

    private CardSizeKeyboard mCardSizeKeyboard= null;

    public FractionEditText(Context context) {
        super(context); Init();
    }

    public FractionEditText(Context context, AttributeSet attrs) {
        super(context,attrs); Init();
    }

    public FractionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); Init();
    }

    private void Init()
    {
        setSelectAllOnFocus(true);
        DecimalFormatSymbols decimalFormatSymbols = ((DecimalFormat)DecimalFormat.getInstance()).getDecimalFormatSymbols();
        decimalSeparator= decimalFormatSymbols.getDecimalSeparator();
        metricUnitHints = "#"+decimalSeparator+"##";
        this.addTextChangedListener(new TextWatcher() {

            // validateFractionText calls setText, which fires this watcher again synchronously;
            // the flag turns that nested call into a no-op so the rewrite does not recurse.
            private boolean validateLock = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if( !validateLock) {
                    validateLock = true;
                    validateFractionText();
                    validateLock = false;
                }
            }
        });
    }

    /**
     * Casts the context to MainActivity, so this field can only live inside that activity; in any
     * other context the cast throws.
     */
    private void triggerFractionHelp()
    {
        ((MainActivity)getContext()).triggerFractionHelp();
    }

    /**
     * Validate the text field
     *
     */
    private void validateFractionText()
    {
        // Walks the text once, copying each allowed character into a new builder; each rejected
        // character is dropped and calls for fraction help.
        StringBuilder newText_sb= new StringBuilder();
        String oldText= getText().toString();
        boolean decimalpart= false;
        boolean intpart= false;
        boolean fraction= false;
        boolean space= false;
        boolean digitAfterSpace= false;

        for( int i=0; i<oldText.length(); ++i) {
            Character c= oldText.charAt(i);
            switch( c )
            {
                case ' ':
                    // One space is kept, only after some text and before any decimal separator or
                    // slash, as in 3 1/2.
                    if( !decimalpart && !fraction && newText_sb.length()>0 && !space ) {
                        newText_sb.append(c);
                        space= true;
                        break;
                    }
                    else
                    {
                        triggerFractionHelp();
                        break;
                    }
                case '/':
                    // A slash needs a digit before it, and no separator or earlier slash.
                    if( intpart && !decimalpart && !fraction ) {
                        newText_sb.append('/');
                        fraction= true;
                        break;
                    }
                    else
                    {
                        triggerFractionHelp();
                        break;
                    }
                default:
                    if( Character.isDigit(c) ) {
                        if( space && !digitAfterSpace )
                            digitAfterSpace= true;
                        newText_sb.append(c);
                        intpart= true;
                        break;
                    }
                    else if( c=='.' || c==',' || c.charValue()==decimalSeparator ) {
                        if (!decimalpart && !fraction && !space) {
                            newText_sb.append(decimalSeparator);
                            decimalpart = true;
                            break;
                        } else
                            triggerFractionHelp();
                    }
                    else
                        triggerFractionHelp();
            }
        }

        // The text is replaced even when nothing changed, and the cursor moves to the end, so
        // typing always continues after the last character.
        setText(newText_sb.toString());
        setSelection(newText_sb.length());
    }

    public void setHintUnit(boolean isMetric)
    {
        this.isMetric= isMetric;
        // The metric hint carries the locale separator chosen in Init.
        setHint(isMetric?metricUnitHints:imperialUnitHints);
    }


    /**
     * Convert string to numeric float
     * (Valid formats: ## OR ## ##/## OR #.## (where the last one is using the locale-setting for decimal separator)
     *
     * @return the input value string parsed to a numeric float value
     */
    public double getNumericValue()
    {
        String txt= getText().toString();
        final DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        String txt_trimmed= txt.trim();
        // Empty or all-space text gives 0.
        if( txt_trimmed.length()==0 ) return 0;
        Matcher m = patEntireAndFraction.matcher(txt_trimmed);
        if( m.find() )
        {
            try {
                int base = Integer.parseInt(m.group(3));
                int numerator = Integer.parseInt(m.group(2));
                if( numerator!=0 && base!=0 ) {
                    // e.g. 3 1/2 gives 3 + 1/2.0 = 3.5; the whole part goes through the locale
                    // format, the fraction parts through Integer.parseInt.
                    double fraction = numerator / (double) base;
                    double entire = df.parse(m.group(1)).doubleValue();
                    return entire + fraction;
                }
            }
            catch(Exception e)
            {
                // Any parse failure here, including a part too large for an int, yields 0.
                return 0;
            }
        }
        else {
            m = patFractionOnly.matcher(txt_trimmed);
            if( m.find() ) {
                int base;
                int numerator;
                try {
                    base = Integer.parseInt(m.group(2));
                    numerator = Integer.parseInt(m.group(1));
                }
                catch(Exception e)
                {
                    return 0;
                }
                // e.g. 3/4 gives 3/4.0 = 0.75; a part too large for an int gives 0 above.
                if( numerator!=0 && base!=0 )
                    return numerator / (double) base;
            }
        }
        // Fractions with a zero part fall back to plain number parsing
        try {
            // e.g. 3 0/4 skips both fraction returns, and DecimalFormat.parse reads the leading 3;
            // text it cannot parse at all gives 0.
            return df.parse(txt_trimmed).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    public void setCardSizeKeyboard(CardSizeKeyboard cardSizeKeyboard) {
        mCardSizeKeyboard = cardSizeKeyboard;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            // Show the custom keyboard after the focus change has been handled
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Without an attached keyboard only the select-all happens; select-all runs
                    // here so the whole text is selected after the focus change settles.
                    if (mCardSizeKeyboard != null && !mCardSizeKeyboard.isCustomKeyboardVisible())
                        mCardSizeKeyboard.showCustomKeyboard(FractionEditText.this);
                    selectAll(); }
            });
        }
    }
}
