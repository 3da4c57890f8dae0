/*
 * Shows a bottom-anchored dialog holding a single EditText, with the soft keyboard forced up, to
 * take the game's text input. Every UI call casts mContext to Activity and posts its work to that
 * activity's UI thread, so init must be given an Activity first. qdKeyBoardOpen builds a fresh
 * dialog each time, closing any previous one and saving its text into mText. SetActive hides or
 * reshows the current dialog. GetText reads the live EditText when one exists and mText otherwise.
 * GetHeight reads the keyboard height kept by a global-layout listener on the activity's decor
 * view.
 */
package com.obvifen.base_lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An input box at the bottom of the screen with the soft keyboard, for the game's text fields.
 */
public class qdKeyBoardHelper {

    private static final qdKeyBoardHelper sInstance = new qdKeyBoardHelper();

    private Context mContext;
    private Dialog mDialog;
    private EditText mEditText;
    /**
     * The last known text. It is set on open and by SetText, and it is copied from the EditText
     * when close discards the views; GetText returns it only while no EditText exists.
     */
    private String mText = "";
    /**
     * Keyboard height in pixels, refreshed by the layout listener. It is read only through
     * GetHeight, which gives 0 while the dialog isn't showing.
     */
    private int mKeyboardHeight = 0;
    /** Measures the keyboard; added to the activity's window once, on the first open. */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public static qdKeyBoardHelper getInstance() {
        return sInstance;
    }

    /**
     * Clearing the reference makes the next open register a new listener; a listener added earlier
     * to another activity's view tree is not removed here.
     */
    public void init(Context context) {
        mContext = context;
        mLayoutListener = null;
    }

    /**
     * keyBoardType is Unity's TouchScreenKeyboardType: 4 (NumberPad) asks for digits, 5 (PhonePad)
     * for a phone number, 7 (EmailAddress) for an e-mail address, anything else for text. maxLen 0
     * or less sets no limit.
     */
    public void qdKeyBoardOpen(final String text, final int maxLen, final boolean isSingleLine, final boolean isPassWord,
                               final boolean isMultiLine, final boolean isAutoCapitalize, final String placeHolder,
                               final int keyBoardType) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the UI thread, so the previous dialog's text is saved into mText
                // before mText is overwritten with the new text.
                close();
                mText = text;
                mEditText = new EditText(mContext);
                int type;
                // Example: keyBoardType 4 gives TYPE_CLASS_NUMBER, so a later password flag picks
                // the number password variation.
                switch (keyBoardType) {
                    case 4:
                        type = InputType.TYPE_CLASS_NUMBER;
                        break;
                    case 5:
                        type = InputType.TYPE_CLASS_PHONE;
                        break;
                    case 7:
                        type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        break;
                    default:
                        type = InputType.TYPE_CLASS_TEXT;
                        break;
                }
                if (isPassWord) {
                    // The class is tested against the TYPE_CLASS_NUMBER bit (2). Number (2) and
                    // phone (3) both have that bit set and get TYPE_NUMBER_VARIATION_PASSWORD; the
                    // text class (1) gets TYPE_TEXT_VARIATION_PASSWORD.
                    type |= (type & InputType.TYPE_CLASS_NUMBER) != 0 ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
                // Multi-line is used only when it is requested and single-line is not.
                // setSingleLine below uses the same test negated, so the two settings always
                // agree.
                if (isMultiLine && !isSingleLine) {
                    type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                }
                if (isAutoCapitalize) {
                    type |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                }
                mEditText.setInputType(type);
                mEditText.setSingleLine(isSingleLine || !isMultiLine);
                // A maxLen of 0 or less leaves the EditText's default filters in place.
                if (maxLen > 0) {
                    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                }
                mEditText.setHint(placeHolder);
                mEditText.setText(text);
                // Puts the cursor after the given text.
                mEditText.setSelection(mEditText.getText().length());

                mDialog = new Dialog(mContext);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(mEditText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                Window window = mDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // ALWAYS_VISIBLE raises the keyboard when the dialog's window gains focus, and
                // ADJUST_RESIZE lets the window resize to make room for it.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                final View root = ((Activity) mContext).getWindow().getDecorView();
                // The listener is added once per init; later opens reuse it, so repeated opens
                // don't stack listeners on the view tree.
                if (mLayoutListener == null) {
                    mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // API 30+: the window's ime inset is the keyboard's height as the system reports it.
                            WindowInsets insets = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? root.getRootWindowInsets() : null;
                            if (insets != null) {
                                mKeyboardHeight = insets.getInsets(WindowInsets.Type.ime()).bottom;
                                return;
                            }
                            // Fallback path: the height is the root view's height minus the bottom
                            // of the visible frame, e.g. 2400 - 1500 = 900 px. The value is
                            // clamped at 0 so it can never be negative.
                            Rect visible = new Rect();
                            root.getWindowVisibleDisplayFrame(visible);
                            mKeyboardHeight = Math.max(0, root.getRootView().getHeight() - visible.bottom);
                        }
                    };
                    root.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
                }
                mDialog.show();
                mEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public String GetText() {
        // While a dialog exists, even one dismissed by SetActive(false), the live text is
        // returned; mText is returned only before the first open or after close.
        return mEditText != null ? mEditText.getText().toString() : mText;
    }

    public void SetText(final String text) {
        // mText changes at once on the calling thread, but the EditText changes later on the UI
        // thread, so a GetText in between still returns the EditText's old text.
        mText = text;
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEditText != null) {
                    mEditText.setText(text);
                }
            }
        });
    }

    public boolean IsActive() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * false closes the input box; true shows it again with the text kept.
     */
    public void SetActive(final boolean active) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before any open there is no dialog, so there is nothing to show or hide.
                if (mDialog == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (active) {
                    mDialog.show();
                    mEditText.requestFocus();
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    // Dismissed but kept, so that SetActive(true) can show it again with its text.
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    mDialog.dismiss();
                }
            }
        });
    }

    public int GetHeight() {
        // Gives 0 whenever the dialog isn't showing, even if the listener last measured a non-zero
        // height.
        return IsActive() ? mKeyboardHeight : 0;
    }

    /**
     * Copies the text into mText before dropping the views, which is how GetText keeps its answer
     * after the dialog is gone; this is called only from qdKeyBoardOpen's UI-thread runnable.
     */
    private void close() {
        if (mDialog != null) {
            mText = mEditText.getText().toString();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            mDialog.dismiss();
            mDialog = null;
            mEditText = null;
        }
    }
}
