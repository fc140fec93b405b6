package com.ss.aris.open.console.text;

/**
 * How a text is typed out: delays in ms, speed (ms per chunk), colour (0: the console's text colour).
 */
public class TypingOption {
    public long delayOnStart = 0;
    public long delayOnNewLine = 60;
    public long delayOnFinish = 0;
    public long speed = 20;
    public boolean appendString = false;
    public int color = 0;
}
