package indi.shinado.piping.console.base;

import android.view.View;

/**
 * A dialog shown as an item of the console's display: title, message, a hint line, an image and buttons.
 */
public class DialogMessage {

    /** an extra view (a layout) shown with the message */
    public interface ImageSnip {
        int getLayout();
    }

    public interface OnCloseListener {
        void onDismiss();
    }

    public final String title;
    public final String content;
    public int image;
    public ImageSnip imageSnip;
    public int hint_icon;
    public String hint_message;
    public String btnPositive, btnNegative;
    public View.OnClickListener positiveBtnClickListener, negativeBtnClickListener;
    public OnCloseListener closeListener;

    private DialogMessage(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public static DialogMessage getInstance(String title, String content) {
        return new DialogMessage(title, content);
    }

    public DialogMessage setHint(int icon, String message) {
        hint_icon = icon;
        hint_message = message;
        return this;
    }

    public DialogMessage setImage(ImageSnip snip) {
        imageSnip = snip;
        return this;
    }

    public DialogMessage setPositiveButton(String text, View.OnClickListener listener) {
        btnPositive = text;
        positiveBtnClickListener = listener;
        return this;
    }
}
