/*
 * Drives an in-app soft keyboard that replaces the system input method for registered EditText
 * fields. addEditText records a type and scroll offset for each field, keyed by the field's
 * hashCode, and installs a KeyboardTouchListener. showKeyBoard looks up that record and calls
 * showKeyBoardLayout, which hides the system keyboard; show then rebuilds the key layout through
 * initInputType and slides the panel in. Key events from the inflated ArisKeyBoardView come back
 * through one shared listener, which edits the bound field or switches layouts. mEditText,
 * mInputType and mIsShow hold the state that all of these paths read and write.
 */
package com.talsavia.piping.keyboard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.talsavia.keyboard.R;
import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class KeyboardManager {

    private static final String TAG = "KeyboardView";
    /**
     * Length of the slide in and out, in milliseconds; the show and hide methods that take an
     * animation flag return it so callers can wait for the slide to end.
     */
    private static final long ANIM_DURATION = 230;
    /**
     * One listener object is handed to whichever view initKeyBoard selects, and it reads
     * mEditText, mInputType and mKeyboardView when each event arrives, so it stays correct after a
     * rebuild swaps the view.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {
            // vibrate is a length in milliseconds (setVibrate multiplies the level by 30), so a
            // level of 0 turns feedback off.
            if (vibrate > 0 && vibrator != null) {
                vibrator.vibrate(vibrate);
            }
            if (mKeyboardView != null) {
                // Every numeric-style type (1 to 5 and 8) turns previews off for all keys; the
                // flag is set again on every press because onRelease can restore it after shift.
                if (mInputType == 8 ||
                        mInputType == 1 ||
                        mInputType == 3 ||
                        mInputType == 2 ||
                        mInputType == 5 ||
                        mInputType == 4) {
                    mKeyboardView.setPreviewEnabled(false);
                } else {
                    //功能键和空格不显示预览
                    if (primaryCode == Keyboard.KEYCODE_SHIFT
                            || primaryCode == Keyboard.KEYCODE_DELETE
                            || primaryCode == 123123
                            || primaryCode == 456456
                            || primaryCode == 789789
                            || primaryCode == 32) {
                        mKeyboardView.setPreviewEnabled(false);
                    } else {
                        // Remaining keys follow the stored preview preference.
                        mKeyboardView.setPreviewEnabled(previewEnabled);
                    }
                }
            }
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // soundId stays 0 until the load-complete callback from initSoundEffect stores the
            // sample id, so presses before loading ends are silent; each sound is played from a
            // new thread.
            if (soundId != 0 && soundPool != null && soundEffectEnabled) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        soundPool.play(soundId, 1, 1, 1, 0, 1);
                    }
                }.start();
            }
            // With no bound field only the click sound happens.
            if (mEditText == null) {
                return;
            }
            // Insertion and deletion use the selection start only, so a selected range is not
            // replaced; text goes in before it.
            int start = mEditText.getSelectionStart();
            Editable editable = mEditText.getText();
            if (editable==null){
                return;
            }
            // Returning here keeps these function codes from reaching the character insertion at
            // the end.
            if (primaryCode == -10 || primaryCode == -9 || primaryCode == -8 || primaryCode == -6) {
                //功能键在onRelease中处理
                return;
            }
            // Layout switches call showKeyBoardLayout with scrollTo -1, and show scrolls only for
            // values of 0 or more, so switching never scrolls the page.
            if (primaryCode == 123123) {
                //显示数字键盘
                mIsUpper = false;
                showKeyBoardLayout(mEditText, 8, -1);
                return;
            }
            if (primaryCode == 789789) {
                //显示符号键盘
                showKeyBoardLayout(mEditText, 7, -1);
                return;
            }
            // Both codes go back to the letter layout, choosing type 6 or 9 from displaySymbols
            // just as the other show paths do.
            if (primaryCode == 456456 || primaryCode == 741741) {
                mIsUpper = false;
                //显示abc键盘，即进入纯字符键盘
                showKeyBoardLayout(mEditText, displaySymbols ? 6 : 9, -1);
                return;
            }
            // Removes the single character before the cursor; with the cursor at position 0, or in
            // an empty field, nothing changes.
            if (primaryCode == Keyboard.KEYCODE_DELETE) { //删除
                if (editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
                return;
            } else if (primaryCode == Keyboard.KEYCODE_SHIFT) { //大小写切换
                // downUpperChangeKey changes the keys of mAbcKeyboard in place, and setKeyboard is
                // called again so the view redraws the changed labels.
                downUpperChangeKey();
                Log.d(TAG, "setKeyboard SHIFT");
                if (mKeyboardView!=null)
                    mKeyboardView.setKeyboard(mAbcKeyboard);
                return;
            } else if (primaryCode == Keyboard.KEYCODE_CANCEL) { //确定
                // The field is captured first because hideKeyboardLayout sets mEditText to null,
                // and the listener still has to learn which field finished.
                EditText bindEt = mEditText;
                hideKeyboardLayout(true);
                if (mInputOver != null) {
                    mInputOver.inputHasOver(primaryCode, bindEt);
                }
                return;
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                //根据右侧键的类型处理
                if (mKeyboardView == null) {
                    return;
                }
                // The right-hand key type picks the outcome: 12 hides the panel and reports, 13
                // only reports to mInputOver, and 14 reports and also forwards KEYCODE_DONE to
                // mActionKeyListener; any other type does nothing.
                if (mKeyboardView.getRightType() == 12) {
                    EditText bindEt = mEditText;
                    hideKeyboardLayout(true);
                    if (mInputOver != null) {
                        mInputOver.inputHasOver(mKeyboardView.getRightType(), bindEt);
                    }
                    return;
                }
                if (mKeyboardView.getRightType() == 13) {
                    if (mInputOver != null) {
                        mInputOver.inputHasOver(mKeyboardView.getRightType(), mEditText);
                    }
                    return;
                }
                if (mKeyboardView.getRightType() == 14) {
                    if (mInputOver != null) {
                        mInputOver.inputHasOver(mKeyboardView.getRightType(), mEditText);
                    }
                    if (mActionKeyListener != null) {
                        mActionKeyListener.onActionKeyClicked(Keyboard.KEYCODE_DONE);
                    }
                    return;
                }
                return;
            }

            // Code 0 is dropped instead of being inserted as a NUL character; any other code is
            // inserted at the cursor as one char, for example 97 inserts "a".
            if (primaryCode == 0) {
                //空白键直接return
                return;
            }

            //都不是，就直接输入
            editable.insert(start, Character.toString((char) primaryCode));
        }

        @Override
        public void onText(CharSequence text) {
            // Key text with several characters is spliced in by rebuilding the whole string and
            // calling setText; afterwards the cursor is placed after the new text.
            if (mEditText == null) {
                return;
            }
            Editable editable = mEditText.getText();
            if (editable == null) {
                return;
            }
            // Key text is accepted only while the field holds fewer than 20 characters; onKey has
            // no such length check.
            if (editable.length() >= 20) {
                return;
            }
            int start = mEditText.getSelectionStart();
            String end = editable.subSequence(start, editable.length()).toString();
            String head = editable.subSequence(0, start).toString();
            String changeStr = head + text.toString() + end;
            mEditText.setText(changeStr);
            // setText gives the field a new Editable, so it is fetched again before the selection
            // is set on it.
            editable = mEditText.getText();
            // Example: cursor at 3 in "abcdef" with text "xy" gives "abcxydef" and puts the cursor
            // at 5.
            start += text.length();
            // If placing the cursor fails, the exception is printed and the text change is kept.
            try {
                Selection.setSelection(editable, start);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Swipe gestures do nothing; the touch listener set in initKeyBoard also consumes move
        // events.
        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }

        @Override
        public void onRelease(int primaryCode) {
            // Restores the preview preference that onPress turned off for the shift key; layout
            // type 8 keeps previews off.
            if (mInputType != 8 && primaryCode == Keyboard.KEYCODE_SHIFT) {
                if (mKeyboardView !=null)
                    mKeyboardView.setPreviewEnabled(previewEnabled);
            }
            // These four codes skip onKey and are handled only here, on release, by forwarding
            // them to mActionKeyListener; -10 also tells the view to update its theme button.
            switch (primaryCode) {
                case -6:
                case -10:
                case -8:
                case -9:
                    if (mActionKeyListener != null) {
                        mActionKeyListener.onActionKeyClicked(primaryCode);
                    }
                    if (primaryCode == -10 && mKeyboardView !=null) {
                        mKeyboardView.updateThemeButtonClicked();
                    }
            }
        }
    };

    /**
     * Registration record for one field: the field itself, the keyboard type to open and the
     * scroll offset. addEditText writes it and showKeyBoard(EditText) reads it.
     */
    private class KeyBoardMap {
        EditText editText;
        int keyType;
        int scrollTo;
    }

    /**
     * Receives 103 from show when the panel opens for a field and 104 from hideKeyboardLayout when
     * it closes.
     */
    public interface KeyBoardStateChangeListener {
        void KeyBoardStateChange(int code, EditText bindEt);
    }

    /**
     * Called when a finishing key is pressed, with KEYCODE_CANCEL or the right-hand key type (12,
     * 13 or 14) as the code.
     */
    public interface InputFinishListener {
        void inputHasOver(int code, EditText bindEt);
    }

    /**
     * Receives the codes forwarded on release (-6, -8, -9, -10), plus KEYCODE_DONE when the
     * right-hand key type is 14.
     */
    public interface ActionKeyListener {
        void onActionKeyClicked(int primaryCode);
    }

    /**
     * Field that currently receives input; hideKeyboardLayout sets it to null, and the key
     * handlers and the scroll handler return early while it is null.
     */
    private EditText mEditText;
    private boolean mIsUpper = false;
    /**
     * True from show until hideKeyboardLayout; hiding does nothing while it is false, and the hide
     * animation checks it at the end to see whether the panel was shown again in the meantime.
     */
    private boolean mIsShow = false;
    private InputFinishListener mInputOver;
    private View mRootView;
    /**
     * Layout type that initInputType builds; it starts at 9, so the constructor builds the
     * symbols_abc_only layout.
     */
    private int mInputType = 9;
    /**
     * Offset given to smoothScrollTo once the panel has been laid out; negative values skip
     * scrolling.
     */
    private int mScrollTo = 0;
    /**
     * Found by tag inside the inflated panel; initKeyBoard assigns it again on each rebuild,
     * switching between the "abc" and "123" views.
     */
    private ArisKeyBoardView mKeyboardView;
    private ScrollView mMainScrollView;
    private Context mContext;
    /**
     * Letter layout built most recently for type 6 or 9; shift changes its keys in place.
     */
    private Keyboard mAbcKeyboard;

    /**
     * Created only when the constructor receives a ScrollView, which also sets mMainScrollView;
     * show reaches keyBoardScroll only when mMainScrollView is set.
     */
    private Handler mHandler;
    private KeyBoardStateChangeListener mKeyBoardStateChangeListener;
    private ActionKeyListener mActionKeyListener;
    /**
     * Inflated panel that holds both keyboard views; this is the view that slides in and out.
     */
    private View mKeyBoardLayout;

    private boolean previewEnabled = true; //键盘按下是否显示预览

    private Drawable background;
    private Vibrator vibrator;
    /**
     * Appearance values are stored here so initKeyBoard can apply them again to whichever view
     * each rebuild selects.
     */
    private SparseArray<Drawable> keyDrawableMap = new SparseArray<>();
    private int textColor = Color.BLACK;
    private int buttonColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;
    /**
     * Chooses the letter layout: true gives type 6, built from layoutResId; false gives type 9,
     * built from symbols_abc_only.
     */
    private boolean displaySymbols = false;
    /**
     * Vibration length in milliseconds; 30 by default, which equals one level of setVibrate.
     */
    private int vibrate = 30;
    private int keyboardStyle;
    /**
     * Layout used only by type 6; setLayout changes it.
     */
    private int layoutResId = R.xml.symbols_abc;
    private SoundPool soundPool;
    /**
     * Sample id from the load-complete callback; 0 until that callback runs.
     */
    private int soundId;
    private boolean soundEffectEnabled = true;
    private Typeface typeface;
    /**
     * When true, the keyboard height is based on 70% of the screen width instead of the screen
     * height.
     */
    private boolean landscape;
    private View rootView;
    /**
     * Registrations keyed by EditText.hashCode(); registering the same field again replaces its
     * entry.
     */
    private SparseArray<KeyBoardMap> mKeyBoardMapHashMap;

    /**
     * Order matters: initKeyBoardView must inflate the panel before initInputType can find a
     * keyboard view inside it, and the scroll handler exists only when a ScrollView is given.
     */
    public KeyboardManager(Context context, LinearLayout rootView, ScrollView scrollView, boolean landscape) {
        mContext = context;
        this.rootView = rootView;
        this.landscape = landscape;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mKeyBoardMapHashMap = new SparseArray<>();
        initKeyBoardView(rootView);
        initInputType();
        if (scrollView != null) {
            initScrollHandler(rootView, scrollView);
        }

        // The load-complete listener is registered inside initSoundEffect before load is called,
        // so the sample id reaches soundId when loading ends.
        soundPool = initSoundEffect();
        soundPool.load(mContext, R.raw.stdout, 1);
    }

    /**
     * Hides both the system keyboard and this panel, with the slide animation.
     */
    public void hideAllKeyBoard() {
        hideSystemKeyBoard();
        hideKeyboardLayout(true);
    }

    /**
     * Frees the sound pool, which only the constructor creates.
     */
    void release() {
        soundPool.release();
    }

    public boolean getKeyboardState() {
        return mIsShow;
    }

    EditText getEd() {
        return mEditText;
    }

    /**
     * Stores the registration and installs a KeyboardTouchListener on the field; when shown is
     * true, the listener's show() is called and its return value is installed as the touch
     * listener instead.
     */
    public KeyboardManager addEditText(EditText editText, int keyBoardType, int scrollTo, boolean shown) {
        KeyBoardMap map = new KeyBoardMap();
        map.editText = editText;
        map.keyType = keyBoardType;
        map.scrollTo = scrollTo;
        mKeyBoardMapHashMap.put(editText.hashCode(), map);
        if (shown) {
            KeyboardTouchListener keyboardTouchListener = new KeyboardTouchListener(this, editText, keyBoardType, scrollTo);
            editText.setOnTouchListener(keyboardTouchListener.show());
        } else {
            editText.setOnTouchListener(new KeyboardTouchListener(this, editText, keyBoardType, scrollTo));
        }
        return this;
    }


    /**
     * The shorter overloads use scrollTo 0 and shown false as defaults.
     */
    public KeyboardManager addEditText(EditText editText, int keyBoardType) {
        addEditText(editText, keyBoardType, 0, false);
        return this;
    }

    public KeyboardManager addEditText(EditText editText, int keyBoardType, int scrollTo) {
        addEditText(editText, keyBoardType, scrollTo, false);
        return this;
    }

    public KeyboardManager addEditText(EditText editText, int keyBoardType, boolean shown) {
        addEditText(editText, keyBoardType, 0, shown);
        return this;
    }

    /**
     * Returns how long the caller should wait: 230 ms when animated and 0 otherwise, even if the
     * panel was already hidden and nothing happened. The state listener gets 104 before mEditText
     * is cleared, so it still receives the field.
     */
    long hideKeyboardLayout(boolean animation) {
        if (getKeyboardState()) {
            mIsShow = false;
            if (mKeyBoardLayout != null) {
                if (animation) {
                    hideWithAnimation();
                } else {
                    mKeyBoardLayout.setVisibility(View.GONE);
                }
            }
            if (mKeyBoardStateChangeListener != null) {
                mKeyBoardStateChangeListener.KeyBoardStateChange(104, mEditText);
            }
            mEditText = null;
        }
        return animation ? ANIM_DURATION : 0;
    }

    /**
     * Opens the panel again for the field currently held in mEditText.
     */
    void showKeyBoard(boolean animation) {
        show(mEditText, animation);
    }

    /**
     * A field that is INVISIBLE can still take focus, so it is rejected here before the
     * registration lookup.
     */
    void showKeyBoard(EditText et) {
        if (et.getVisibility() == View.INVISIBLE) {
            //即使绑定此键盘的edittext还可以依然成为焦点，所以我们拦截它
            return;
        }
        // Only registered fields open the keyboard; a field without a record is ignored.
        KeyBoardMap map = mKeyBoardMapHashMap.get(et.hashCode());
        if (map != null) {
            showKeyBoardLayout(map.editText, map.keyType, map.scrollTo);
        }
    }

    public ArisKeyBoardView getKeyboardView() {
        return mKeyboardView;
    }

    void showKeyBoardLayout(EditText editText, int keyBoardType, int scrollTo) {
        showKeyBoardLayout(editText, keyBoardType, scrollTo, true);
    }

    /**
     * Maps the console input type: TYPE_NUM opens type 8, and any other type opens the letter
     * layout chosen by displaySymbols.
     */
    void showKeyBoardLayout(EditText editText, DeviceConsole.InputType keyBoardType) {
        showKeyBoardLayout(editText, keyBoardType==DeviceConsole.InputType.TYPE_NUM? 8: (displaySymbols ? 6 : 9), 0, true);
    }

    /**
     * Always opens the letter layout with scroll offset 0 and returns the time to wait, as
     * hideKeyboardLayout does.
     */
    long showKeyBoardLayout(EditText editText, boolean animation) {
        showKeyBoardLayout(editText, displaySymbols ? 6 : 9, 0, animation);
        return animation ? ANIM_DURATION : 0;
    }

    /**
     * Binds the field, type and offset, then hides the system keyboard; if that keyboard was
     * really open, show runs 300 ms later instead of at once.
     */
    private void showKeyBoardLayout(EditText editText, int keyBoardType, int scrollTo, boolean animation) {
        // If the panel is already visible, showWithAnimation returns at once, so forcing animation
        // here just runs show again without any slide.
        if (getKeyboardState() && (keyBoardType == mInputType)) {
            //如果键盘已经显示了，并且要显示的键盘的类型一样，使用动画方式显示
            animation = true;
        }
        mEditText = editText;
        mInputType = keyBoardType;
        mScrollTo = scrollTo;
        editText.requestFocus();
        boolean hasHide = setKeyBoardCursor(editText);
        if (hasHide) {
            boolean finalAnimation = animation;
            // new Handler() uses the calling thread's looper, so this path must run on a thread
            // that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    show(editText, finalAnimation);
                }
            }, 300);
        } else {
            show(editText, animation);
        }
    }

    KeyboardManager setActionKeyListener(ActionKeyListener listener) {
        this.mActionKeyListener = listener;
        return this;
    }

    public KeyboardManager setInputOverListener(InputFinishListener listener) {
        this.mInputOver = listener;
        return this;
    }

    /**
     * This setter and the appearance setters below store the value and apply it to the current
     * view if there is one; later rebuilds apply it through initKeyBoard.
     */
    public void setDrawableMap(SparseArray<Drawable> keyDrawableMap) {
        this.keyDrawableMap = keyDrawableMap;
        if (mKeyboardView !=null)
            mKeyboardView.setDrawableMap(keyDrawableMap);
    }

    public void setSoundEffectEnabled(boolean enabled) {
        this.soundEffectEnabled = enabled;
    }

    /**
     * Stores milliseconds: level 2 gives 60 ms, and level 0 turns vibration off in onPress.
     */
    public void setVibrate(int vibrate) {
        this.vibrate = vibrate * 30;
    }

    /**
     * Index 0 and 1 pick their own layouts, while 2 and any other value pick symbols_abc_35.
     * initInputType rebuilds at once, but layoutResId only matters when mInputType is 6.
     */
    public void setLayout(int layoutIndex) {
        switch (layoutIndex) {
            case 0:
                layoutResId = R.xml.symbols_abc;
                break;
            case 1:
                layoutResId = R.xml.symbols_abc_42;
                break;
            case 2:
            default:
                layoutResId = R.xml.symbols_abc_35;
                break;
        }
        initInputType();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        if (mKeyboardView !=null)
            mKeyboardView.setTypeface(typeface);
    }

    public boolean isShowing() {
        return mIsShow;
    }

    public void setBackground(Drawable background) {
        this.background = background;
        if (mKeyboardView !=null)
            mKeyboardView.setBackgroundDrawable(background);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (mKeyboardView !=null)
            mKeyboardView.setThemeColor(textColor);
    }

    public void setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        if (mKeyboardView !=null)
            mKeyboardView.setButtonColor(buttonColor);
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (mKeyboardView !=null)
            mKeyboardView.setBackgroundColor(backgroundColor);
    }

    /**
     * Also resets mInputType, so a bound field is shown again with the newly chosen letter layout.
     */
    public void displaySymbols(boolean displaySymbols) {
        this.displaySymbols = displaySymbols;
        mInputType = displaySymbols ? 6 : 9;
        if (mEditText != null) {
            show(mEditText, true);
        }
    }

    public void setKeyboardStyle(int style) {
        this.keyboardStyle = style;
        if (mKeyboardView !=null)
            mKeyboardView.setKeyboardStyle(style);
    }

    public KeyboardManager setKeyBoardStateChangeListener(KeyBoardStateChangeListener listener) {
        mKeyBoardStateChangeListener = listener;
        return this;
    }

    /**
     * The panel is added hidden and appears only when show makes it visible.
     */
    private void initKeyBoardView(LinearLayout rootView) {
        mKeyBoardLayout = LayoutInflater.from(mContext).inflate(R.layout.keyboard_layout, rootView, false);
        this.mKeyBoardLayout.setVisibility(View.GONE);
        rootView.addView(mKeyBoardLayout);
    }

    /**
     * Stops the system keyboard from opening for this field. On API 16 and up,
     * setShowSoftInputOnFocus(false) is called through reflection; on API 14 and 15,
     * setSoftInputShownOnFocus is called. Below that, or when the method is missing, the input
     * type is set to TYPE_NULL. Returns true only if a visible system keyboard was actually
     * hidden.
     */
    boolean setKeyBoardCursor(EditText editText) {
        this.mEditText = editText;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean hasHidden = false;
        if (imm.isActive()) {
            //如果系统键盘是打开的，先把系统键盘给隐藏掉
            if (imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)) {
                hasHidden = true;
            }
        }
        String methodName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return hasHidden;
    }

    /**
     * Uses the panel's window token, so it works without any field being bound.
     */
    public void hideSystemKeyBoard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mKeyBoardLayout.getWindowToken(), 0);
    }

    /**
     * Waits for the root's next global layout, then sends a message tagged with the field's id 500
     * ms later; the listener removes itself, so each call scrolls at most once.
     */
    private void keyBoardScroll(final EditText editText, int scrollTo) {
        mScrollTo = scrollTo;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                /**
                 * 新建消息，将msg.what设置为EditText的id
                 * 延迟发送消息，保证键盘确实已经完全弹出来了
                 */
                Message message = new Message();
                message.what = editText.getId();
                mHandler.sendMessageDelayed(message, 500);
                //只处理一次，移除监听
                mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initScrollHandler(View rootView, ScrollView mainScrollView) {
        mMainScrollView = mainScrollView;
        mRootView = rootView;
        // Scrolls only if the message id matches the field that is bound when the message arrives,
        // so a scroll meant for a field unbound in the meantime is dropped.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mEditText == null) {
                    return;
                }
                if (msg.what == mEditText.getId() && mMainScrollView != null) {
                    mMainScrollView.smoothScrollTo(0, mScrollTo);
                }
            }
        };
    }

    /**
     * True when the lowercased string appears inside the alphabet: single letters match, and so do
     * runs such as "ab", but "shift" or "1" do not.
     */
    private boolean isWord(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        if (wordStr.contains(str.toLowerCase()))
            return true;
        return false;
    }

    /**
     * Selects the view tagged "abc" or "123" and applies all stored appearance values and the
     * shared listener to it. Returning true for ACTION_MOVE keeps move events away from the view's
     * own touch handling.
     */
    private void initKeyBoard(String type) {
        mKeyboardView = mKeyBoardLayout.findViewWithTag(type);
        mKeyboardView.setThemeColor(textColor);
        mKeyboardView.setButtonColor(buttonColor);
        mKeyboardView.setBackgroundColor(backgroundColor);
        mKeyboardView.setBackgroundDrawable(background);
        mKeyboardView.setDrawableMap(keyDrawableMap);
        mKeyboardView.setTypeface(typeface);
        mKeyboardView.setKeyboardStyle(keyboardStyle);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setOnKeyboardActionListener(listener);
        mKeyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //拦截滑动事件
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the Keyboard for mInputType at size w by h. Width is the root's measured width, or
     * the screen width before layout. Example: portrait 1080x2340 with an unmeasured root gives w
     * 1080 and h 2340; in landscape with a screen width of 2340, h is 1638.
     */
    private void initInputType() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int w = rootView.getWidth() > 0 ? rootView.getWidth() : metrics.widthPixels;
        int h = landscape ? (int) (metrics.widthPixels * 0.7) : metrics.heightPixels;
        Logger.d("KeyboardManager", metrics.widthPixels + ", " + w + ", " + h);
        Logger.d("KeyboardManager", "initInputType: " + mInputType);
        // Letter types 6 and 9 and symbol type 7 use the "abc" view, the numeric types use "123";
        // any type not listed leaves the view and layout unchanged.
        switch (mInputType) {
            case 9:
                //纯abc键盘
                initKeyBoard("abc");
                mKeyboardView.setPreviewEnabled(previewEnabled);
                // mIsUpper is reset because a freshly parsed layout has the labels from its XML,
                // not the ones shift changed.
                mAbcKeyboard = new Keyboard(mContext, R.xml.symbols_abc_only, 0, w, h);
                mIsUpper = false;
                setPPKeyBoard(mAbcKeyboard, 100);
                break;
            case 6:
                //abc键盘
                initKeyBoard("abc");
                mKeyboardView.setPreviewEnabled(previewEnabled);
                mAbcKeyboard = new Keyboard(mContext, layoutResId, 0, w, h);
                mIsUpper = false;
                setPPKeyBoard(mAbcKeyboard, 100);
                break;
            case 8:
                //纯数字键盘
                initKeyBoard("123");
                mKeyboardView.setPreviewEnabled(false);
                Keyboard numberKeyboard = new Keyboard(mContext, R.xml.symbols_num_abc, 0, w, h);
                // setPPKeyBoard receives 100 for the letter layouts, 101 for symbols and 102 for
                // every numeric layout.
                setPPKeyBoard(numberKeyboard, 102);
                break;
            case 1:
                //纯数字键盘
                initKeyBoard("123");
                mKeyboardView.setPreviewEnabled(false);
                Keyboard numberKeyboardPp = new Keyboard(mContext, R.xml.symbols, 0, w, h);
                setPPKeyBoard(numberKeyboardPp, 102);

                break;
            case 4:
                initKeyBoard("123");
                mKeyboardView.setPreviewEnabled(false);
                Keyboard numberInterKeyboardPp = new Keyboard(mContext, R.xml.symbols_x, 0, w, h);
                setPPKeyBoard(numberInterKeyboardPp, 102);
                break;
            case 2:
                //完成键盘
                initKeyBoard("123");
                mKeyboardView.setPreviewEnabled(false);
                Keyboard finishKeyboardPp = new Keyboard(mContext, R.xml.symbols_finish, 0, w, h);
                setPPKeyBoard(finishKeyboardPp, 102);
                break;
            case 3:
                //点键盘
                initKeyBoard("123");
                mKeyboardView.setPreviewEnabled(false);
                Keyboard pointKeyboardPp = new Keyboard(mContext, R.xml.symbols_point, 0, w, h);
                setPPKeyBoard(pointKeyboardPp, 102);
                break;
            case 5:
                //下一步键盘
                initKeyBoard("123");
                mKeyboardView.setPreviewEnabled(false);
                Keyboard nextKeyboardPp = new Keyboard(mContext, R.xml.symbols_next, 0, w, h);
                setPPKeyBoard(nextKeyboardPp, 102);
                break;
            case 7:
                //符号键盘
                initKeyBoard("abc");
                mKeyboardView.setPreviewEnabled(previewEnabled);
                Keyboard symbolKeyboardPp = new Keyboard(mContext, R.xml.symbols_symbol, 0, w, h);
                setPPKeyBoard(symbolKeyboardPp, 101);
                break;

        }
    }

    /**
     * Gives the view the layout and its group code, then installs the layout.
     */
    private void setPPKeyBoard(Keyboard key, int type) {
        mKeyboardView.setPPKeyBoardType(key, type);
        Log.d(TAG, "setKeyboard PP");
        mKeyboardView.setKeyboard(key);
    }

    /**
     * Every show rebuilds the layout from mInputType, which is why a layout switch in onKey is
     * only a showKeyBoardLayout call. The current view is hidden first because the rebuild may
     * select the other tagged view, and the old one would otherwise stay visible.
     */
    private void show(EditText editText, boolean animation) {
        mEditText = editText;
        mIsShow = true;
        if (mKeyBoardLayout != null) {
            if (animation) {
                showWithAnimation();
            } else {
                mKeyBoardLayout.setVisibility(View.VISIBLE);
            }
        }
        if (mKeyboardView != null) {
            //先隐藏当前的mKeyboardView
            mKeyboardView.setVisibility(View.GONE);
        }
        //根据类型初始化键盘
        initInputType();
        //显示mKeyboardView键盘
        mKeyboardView.setVisibility(View.VISIBLE);
        if (mKeyBoardStateChangeListener != null) {
            mKeyBoardStateChangeListener.KeyBoardStateChange(103, editText);
        }
        // Calls coming from onKey pass -1, so switching layouts does not scroll.
        if (mScrollTo >= 0 && mMainScrollView != null) {
            //滚动ScrollView
            keyBoardScroll(editText, mScrollTo);
        }
    }

    /**
     * Slides the panel down by its own height. At the end it is set to GONE only if mIsShow is
     * still false; otherwise the translation is reset so a panel shown again during the slide
     * stays in place.
     */
    private void hideWithAnimation() {
        if (mKeyBoardLayout.getVisibility() == View.GONE) {
            return;
        }
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mKeyBoardLayout, "translationY", 0, mKeyBoardLayout.getHeight());
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.setDuration(ANIM_DURATION);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mIsShow) mKeyBoardLayout.setTranslationY(0); //shown again meanwhile
                else mKeyBoardLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Slides up from one panel height below to 0. A panel that was GONE may not have been measured
     * yet, in which case getHeight is 0 and it appears without moving.
     */
    private void showWithAnimation() {
        if (mKeyBoardLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        mKeyBoardLayout.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mKeyBoardLayout, "translationY", mKeyBoardLayout.getHeight(), 0);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setDuration(ANIM_DURATION);
        objectAnimator.start();
    }

    /**
     * Switches the case of the letter keys of mAbcKeyboard in place: the label is recased and the
     * first code moves by 32, for example 'a' (97) becomes 'A' (65), so onKey inserts the matching
     * case.
     */
    private void downUpperChangeKey() {
        if (mAbcKeyboard == null) {
            return;
        }
        List<Keyboard.Key> keyList = mAbcKeyboard.getKeys();
        if (mIsUpper) {
            mIsUpper = false;
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isWord(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + ('a' - 'A');
                }
            }
        } else {
            mIsUpper = true;
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isWord(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - ('a' - 'A');
                }
            }
        }

    }

    private void startDangdangdangAnimation(View view) {
    }

    /**
     * On API 21 and up the pool is built with SoundPool.Builder and media attributes, otherwise
     * with the older constructor; both allow 10 streams. The load listener stores the loaded
     * sample id into soundId, which onKey checks before playing.
     */
    private SoundPool initSoundEffect() {
        SoundPool soundPool;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder poolBuilder = new SoundPool.Builder();
            //传入音频数量
            poolBuilder.setMaxStreams(10);
            //AudioAttributes封装音频的各种属性
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适属性
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            poolBuilder.setAudioAttributes(attrBuilder.build());
            soundPool = poolBuilder.build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundId = sampleId;
            }
        });
        return soundPool;
    }

}
