package indi.shinado.piping.console.io;

import android.app.Activity;
import android.view.ViewGroup;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IInputView;

/**
 * Connects an input method (the in-app keyboard, the system one) to the console:
 * what the user types goes to the input view and to the receiver (the console's input handling).
 */
public interface IOHelper {

    interface InputReceiver {
        /** the whole input line, on every change */
        void onInput(String input);

        void onEnter();
    }

    void connect(Activity activity, ViewGroup parent, boolean landscape, IInputView inputView, InputReceiver receiver);

    /** binds to another input view/receiver, showing the input method if show */
    void switchInputView(IInputView inputView, InputReceiver receiver, boolean show);

    /** stops delivering input until switchInputView */
    void disconnect();

    void destroy();

    void clearInput();

    /** @return true if it was hidden and is shown now */
    boolean show(boolean animation);

    /** @return true if it was showing */
    boolean hide(boolean animation);

    boolean isShowing();

    void setInputType(DeviceConsole.InputType type);
}
