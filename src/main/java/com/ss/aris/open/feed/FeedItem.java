/*
 * Feed entry holding a raw value, optional display text, its creation time and an optional Pipe.
 * getDisplayValue falls back to the raw value while display is empty.
 */
package com.ss.aris.open.feed;

import com.ss.aris.open.pipes.entity.Pipe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedItem {

    /**
     * One instance is shared by all items, and SimpleDateFormat is not thread-safe, so formatting
     * must not run on several threads at once.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

    public static final int STYLE_LINE = 0;
    public static final int STYLE_NONE = 1;

    public String value;
    public CharSequence display;
    public long timestamp;
    public Pipe pipe;

    public FeedItem(String value) {
        pipe = null;
        display = "";
        // Creation time in epoch milliseconds, fixed when the item is built.
        timestamp = System.currentTimeMillis();
        this.value = value;
    }

    public CharSequence getDisplayValue(){
        // Display starts empty, so new FeedItem("ls") returns "ls" until display is set. A null
        // display would throw here.
        if(display.toString().isEmpty()){
            return this.value;
        }else{
            return display;
        }
    }
    public String getDefaultFormatedTime(){
        // Uses the default time zone and 24-hour form, e.g. 14:05:09.
        return sdf.format(new Date(timestamp));
    }
}
