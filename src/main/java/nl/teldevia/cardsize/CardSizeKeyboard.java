/*
 * Drives an on-screen KeyboardView that types into FractionEditText fields in place of the system
 * soft keyboard. The constructor binds the view to a keyboard layout and to the key listener.
 * registerEditText then links each field back to this object and installs click and touch handlers
 * that show the keyboard while keeping the system input method closed. Key presses edit whichever
 * FractionEditText holds focus, at its selection. The done or next key either hides the keyboard
 * or moves focus on, depending on the field's IME action.
 */
package nl.teldevia.cardsize;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

public class CardSizeKeyboard {

    /**
     * Host whose window supplies the focused view, the system input service and the keyboard view
     * itself.
     */
    private final Activity mHostActivity;
    private final KeyboardView mKeyboardView;

    public CardSizeKeyboard(Activity hostActivity, int viewId, int layoutId) {
        mHostActivity = hostActivity;
        // The lookup happens once, so the host must already have its content view set when this
        // object is built, or the view is not found.
        mKeyboardView = mHostActivity.findViewById(viewId);
        mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutId));
        mKeyboardView.setPreviewEnabled(false);
        // The listener is a field initializer, so it is already assigned when the constructor body
        // runs here.
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
        // Keeps the system soft keyboard hidden when the window gains focus, so it does not open
        // alongside this one.
        mHostActivity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Translates key codes into edits on the focused field; only onKey does anything, and the
     * other callbacks are empty.
     */
    private final KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        public static final int CodeCancel = -3;
        public static final int CodeDelete = -5;
        public static final int CodePrev = 55000;
        public static final int CodeAllLeft = 55001;
        public static final int CodeLeft = 55002;
        public static final int CodeRight = 55003;
        public static final int CodeAllRight = 55004;
        public static final int CodeNext = 55005;
        public static final int CodeClear = 55006;

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
            // The exact-class test means subclasses of FractionEditText, like any other focused
            // view, receive no input.
            if( focusCurrent==null || focusCurrent.getClass()!=FractionEditText.class )
                return;
            FractionEditText edittext = (FractionEditText) focusCurrent;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            int end = edittext.getSelectionEnd();
            // Afterwards 'end' holds the lower and 'start' the higher selection bound
            if( end>=start ){ int t=end; end=start; start=t; }

            switch (primaryCode) {
                // With a range selected the whole range is removed; otherwise one character before
                // the cursor goes, e.g. with the cursor at 3 the span 2 to 3 is deleted, and
                // nothing happens at position 0.
                case Keyboard.KEYCODE_DELETE:
                    if( start>end )
                        editable.delete(end, start);
                    else if( end>0 )
                        editable.delete(end-1, end);
                    break;
                case Keyboard.KEYCODE_DONE:
                case CodeNext:
                    // A field whose IME action is DONE closes the keyboard at once; any other
                    // field passes focus to the next focusable view, and the keyboard stays up for
                    // it.
                    if( (edittext.getImeOptions()&EditorInfo.IME_MASK_ACTION)==EditorInfo.IME_ACTION_DONE )
                        hideCustomKeyboard(false);
                    else
                    {
                        View focusNew = edittext.focusSearch(View.FOCUS_FORWARD);
                        if (focusNew != null)
                            focusNew.requestFocus();
                    }
                    break;
                // Every other code is cast to a char and typed, replacing the selection when there
                // is one or inserted at the cursor otherwise.
                default:
                    if (start > end)
                        editable.replace(end, start, Character.toString((char) primaryCode));
                    else
                        editable.insert(end, Character.toString((char) primaryCode));

            }
        }

        @Override
        public void onPress(int arg0) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }
    };

    public boolean isCustomKeyboardVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return ( mKeyboardView.getVisibility() == View.VISIBLE );
    }

    // This call disable the soft keyboard
    public void showCustomKeyboard( View v ) {
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        // With a null view the keyboard is shown, but the system input method is not asked to
        // hide.
        if( v!=null ) ((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // Hides the custom keyboard, either right away or on the next pass of the message loop
    public void hideCustomKeyboard(boolean delayed) {
        // Visibility is checked at call time; in the delayed case the posted hide still runs even
        // if the keyboard is shown again before it executes.
        if (isCustomKeyboardVisible()) {
            if( delayed ) {
                // A Handler built without a Looper uses the calling thread's, so this path must be
                // called on a thread that has one, normally the UI thread.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        mKeyboardView.setVisibility(View.GONE);
                        mKeyboardView.setEnabled(false);
                    }
                });
            }
            else
            {
                mKeyboardView.setVisibility(View.GONE);
                mKeyboardView.setEnabled(false);
            }
        }
    }

    public void registerEditText(int resid) {
        // Find the EditText 'resid'
        FractionEditText edittext= mHostActivity.findViewById(resid);
        // Make the custom keyboard appear
        edittext.setCardSizeKeyboard(this);
        // Tapping a field that already has focus causes no focus change, so this handler is what
        // reopens a hidden keyboard.
        edittext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if( !isCustomKeyboardVisible() ) {
                    showCustomKeyboard(v);
                }
            }
        });

        // Disable touch events to prevent soft keyboard from opening
        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The field's own touch handling still runs, so cursor placement and focus work,
                // but with TYPE_NULL set it does not request the system keyboard; the original
                // type is put back right after.
                FractionEditText editText =(FractionEditText)v;
                int inType = editText.getInputType();// Backup the input type
                editText.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
                try { editText.onTouchEvent(event); }catch(Exception xcp) {/*ignore*/}
                editText.setInputType(inType); // Restore input type
                return true; // Return true to disable event bubble-up
            }
        });
    }
}
