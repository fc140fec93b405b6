/*
 * Simulates typing by appending text to this TextView a few characters at a time from a background
 * thread. input either sets text containing a closing font tag at once as HTML or, when no typing
 * thread is running, starts a TypeThread. That thread sleeps between chunks and posts each chunk,
 * line break, full-text replacement and callback as a message to OutputHandler, which applies them
 * through HandlerHelper on the thread that built the view. mCurrentLine is the text accumulated so
 * far, and isActive, cleared by pause and set again by input, makes lines not yet started be
 * skipped.
 */
package com.ss.arison.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.console.text.TypingOption;
import com.ss.aris.open.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AutoTypeTextView extends AppCompatTextView {

    private CharSequence mCurrentLine = "";
    /**
     * Non-null while a run is in progress; the thread clears it itself before its finish delay, so
     * a new input can start while the completion callback is still pending.
     */
    private TypeThread mTypeThread = null;
    private HandlerHelper mHandlerHelper = new HandlerHelper();
    private OutputHandler mHandler = new OutputHandler(this);
    /**
     * Volatile because pause and input write it on the caller's thread while the typing thread
     * reads it.
     */
    private volatile boolean isActive = true;

    //-----------------------------------------------------------------------------------------------

    public AutoTypeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void pause(){
        Logger.d("AllPluginPass", "pause");
        // typeText checks this flag only on entry, so a line already being typed finishes; later
        // lines are skipped but still count as finished, and the line delays, new-line callbacks
        // and final callback still happen.
        isActive = false;
    }

    public void input(String text) {
        input(text, null, new TypingOption(), null);
    }

    public void input(String text, OnMessageDisplayedCallback callback) {
        input(text, callback, new TypingOption(), null);
    }

    public void input(String text, TypingOption option, OnMessageDisplayedCallback callback) {
        input(text, callback, option, null);
    }

    @Deprecated
    public void input(String text, OnMessageDisplayedCallback callback, TypingOption option) {
        input(text, callback, option, null);
    }

    public void input(final CharSequence text, final OnMessageDisplayedCallback callback, TypingOption option, OnNewLineCallback newLineCallback){
        Logger.d("AllPluginPass", "start input");

        isActive = true;
        // The reset also affects a run already in progress, whose next chunk is appended to an
        // empty line.
        mCurrentLine = "";//clear the last line

        if(text.toString().contains("</font>")){//if html
            // The HTML branch ignores option and newLineCallback and reports completion 100 ms
            // later through a Handler bound to the calling thread, which therefore needs a Looper.
            setText(HtmlHelper.fromHtml(text.toString()));

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onMessageDisplayed();
                    }
                }
            }, 100);

        }else if( mTypeThread == null){
            // Plain text passed while a run is active is not queued; nothing is typed for it.
            mTypeThread = new TypeThread(text, callback, option, newLineCallback);
            mTypeThread.start();
        }
    }

    private HandlerHelper getHandlerHelper(){
        return mHandlerHelper;
    }

    //-----------------------------------------------------------------------------------------------

    private void appendCurrentLine(CharSequence text){
        // Chunks go through the single handler queue, so they are applied in the order the typing
        // thread sent them.
        mHandler.obtainMessage(OutputHandler.WHAT_APPEND_CURRENT_LINE, text).sendToTarget();
    }

    private void appendNewLine(){
        mHandler.obtainMessage(OutputHandler.WHAT_APPEND_NEW_LINE).sendToTarget();
    }

    //-----------------------------------------------------------------------------------------------

    public interface OnNewLineCallback {
        void onNewLine();
    }

    private static class OutputHandler extends Handler {
        private static final int WHAT_APPEND_NEW_LINE = 5;
        private static final int WHAT_APPEND_CURRENT_LINE = 6;
        private static final int WHAT_CALLBACK = 7;
        private static final int WHAT_NEW_LINE = 8;
        private static final int WHAT_SET_TEXT = 4;

        /**
         * A weak reference lets the view be collected while messages are pending; messages
         * arriving after that are dropped.
         */
        private WeakReference<AutoTypeTextView> mRef;

        OutputHandler(AutoTypeTextView terminal) {
            this.mRef = new WeakReference<>(terminal);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AutoTypeTextView terminal = mRef.get();
            if (terminal == null) return;
            HandlerHelper helper = terminal.getHandlerHelper();
            switch (msg.what) {
                case WHAT_APPEND_NEW_LINE:
                    helper.appendNewLine();
                    break;

                case WHAT_SET_TEXT:
                    helper.replaceText((CharSequence) msg.obj);
                    break;

                case WHAT_APPEND_CURRENT_LINE:
                    helper.appendCurrentLine((CharSequence)msg.obj);
                    break;

                case WHAT_NEW_LINE:
                    ((OnNewLineCallback)msg.obj).onNewLine();
                    break;

                case WHAT_CALLBACK:
                    ((OnMessageDisplayedCallback)msg.obj).onMessageDisplayed();
                    break;

                default:break;
            }
        }
    }

    private class HandlerHelper {
        private void replaceText(CharSequence text){
            mCurrentLine = text;
            setText(mCurrentLine);
        }

        private void appendCurrentLine(CharSequence text){
            // Concatenating with TextUtils keeps the spans produced by Html.fromHtml on earlier
            // chunks.
            mCurrentLine = TextUtils.concat(mCurrentLine, text);
            setText(mCurrentLine);
        }

        private void appendNewLine(){
            mCurrentLine = TextUtils.concat(mCurrentLine, "\r\n");
            setText(mCurrentLine);
        }
    }

    private class TypeThread extends Thread {
        private String text;
        private OnMessageDisplayedCallback callback;
        private TypingOption option;
        private OnNewLineCallback newLineCallback;

        TypeThread(CharSequence s, OnMessageDisplayedCallback cb, TypingOption o, OnNewLineCallback cb2) {
            this.text = s.toString();
            this.callback = cb;
            this.newLineCallback = cb2;
            this.option = o;
        }

        @Override
        public void run() {
            if(text == null) return;

            try {
                // Each run waits delayOnStart before the first chunk, even for single-line text.
                Thread.sleep(option.delayOnStart);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            boolean isFinished = false;

            if (option.appendString) {
                // With appendString the whole text, newlines included, is typed as one piece and
                // no line breaks are added.
                isFinished = typeText(text, option, false);
            } else {
                if (text.contains("\n")) {//maybe multiline

                    int counter = 0;

                    // Java's split drops trailing empty strings, so "ab\ncd\n" gives ["ab", "cd"]:
                    // counter 1 differs from 2, so a line break follows "ab", and none follows
                    // "cd", the last element.
                    for (String t : text.split("\n")) {
                        isFinished = typeText(t, option, ++counter != text.split("\n").length);

                        try {
                            // The line delay and the new-line callback follow every element, the
                            // last one included.
                            Thread.sleep(option.delayOnNewLine);

                            if (newLineCallback != null) {
                                mHandler.obtainMessage(OutputHandler.WHAT_NEW_LINE, newLineCallback).sendToTarget();
                            }

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt here stops the remaining lines and forces the full-text
                            // replacement below.
                            isFinished = false;
                            break;
                        }
                    }

                } else {
                    isFinished = typeText(text, option, false);
                }
            }


            if(!isFinished){
                // Only reached after an interrupt; the raw string replaces everything typed so far
                // without HTML parsing.
                mHandler.obtainMessage(OutputHandler.WHAT_SET_TEXT, text).sendToTarget();
            }

            mTypeThread = null;

            if (callback != null) {
                try {
                    Thread.sleep(option.delayOnFinish);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.obtainMessage(OutputHandler.WHAT_CALLBACK, callback).sendToTarget();
            }
        }

        private int getRandom(int range, int offset) {
            // getRandom(3, 1): nextInt() % 3 lies in -2..2, its absolute value in 0..2, so each
            // chunk is 1 to 3 characters; a range of 0 returns 0 and ignores the offset.
            return range == 0 ? 0 : Math.abs(new Random().nextInt() % range) + offset;
        }

        /**
         * Returns false only when interrupted mid-line; inactive, empty and fully typed lines all
         * return true.
         */
        private boolean typeText(String text, TypingOption option, boolean appendNewLine) {
            if(!isActive) return true;
            Logger.d("AllPluginPass", "typing");

            if (text.isEmpty()) {//just a new line
                // An empty element appends nothing and returns before the appendNewLine step, so
                // it adds no line break.
                appendCurrentLine("");
                return true;
            }

            List<Index> indexList = new ArrayList<>();

            // For "ab<font color=x>cd</font>ef" the first piece gives start1=2 and end1=15 for the
            // opening tag, and start2=18 and end2=24 for the closing tag, so the element spans 23
            // characters.
            if(text.contains("</font>")){
                int adding = 0;
                //Calculate the index of all the substrings which should not split.
                for(String  subString: text.split("</font>")){
                    if(subString.contains("<font")){
                        int index1 = subString.indexOf("<") + adding;
                        int index2 = subString.indexOf(">") + adding;
                        int index3 = text.indexOf(subString) + subString.length();
                        int index4 = index3 + 6;

                        indexList.add(new Index(index1, index2, index3, index4));
                        adding = subString.length() + 7;
                    }
                }
            }

            for(int i = 0; i < text.length(); ){
                int count = getRandom(3, 1);
                if(i + count >= text.length()){
                    count = text.length() - i;//no longer need to worry about over range
                }

                // A chunk start inside an opening tag jumps to that tag's start and takes the
                // whole element at once. A chunk end inside one is pulled back before it: with i=0
                // and count=3, 3 falls in 2..15, so "ab" is typed and the next step emits the
                // 23-character element.
                for(Index index: indexList){
                    if(index.inside(i)){
                        text.substring(index.start1, index.end1 + 1);
                        i = index.start1;
                        count = index.length();
                    }

                    if(index.inside(i + count)){
                        count = index.start1 - i;
                    }
                }

                String subString = TextUtils.substring(text, i, i + count);

                if(!subString.contains("</font>")){
                    // Spaces become non-breaking entities because Html.fromHtml collapses
                    // whitespace; chunks holding a closing tag keep plain spaces so the tag stays
                    // intact.
                    subString = subString.replaceAll(" ", "&#160;");
                }

                Spanned spanned = Html.fromHtml(subString);
                appendCurrentLine(spanned);

                i += count;

                try {
                    Thread.sleep(option.speed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if(appendNewLine && !option.appendString){
                appendNewLine();
            }

            return true;
        }

        private class Index{
            /**
             * start1..end1 are the offsets of an opening font tag's "<" and ">", and start2..end2
             * those of its closing tag.
             */
            int start1;
            int end1;
            int start2;
            int end2;

            Index(int index1, int index2, int index3, int index4) {
                this.start1 = index1;
                this.end1 = index2;
                this.start2 = index3;
                this.end2 = index4;
            }

            boolean inside(int i){
                return i >= start1 && i <= end1;
            }

            int length(){
                return end2 - start1 + 1;
            }
        }
    }
}
