/*
 * Keeps display settings (fonts, text colors, text size, console style, padding and margins) in an
 * Android SharedPreferences file. Each getter falls back to a hard-coded default when its key is
 * absent, and each setter writes through apply, which persists asynchronously. The constructor
 * picks the file, "display" or "display_" plus a suffix, so each suffix holds independent
 * settings. toJSON exports three colors and the padding under short keys.
 */
package com.ss.aris.open.pipes.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.ss.aris.open.console.functionality.ITextureAris;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayConfigs {

    private final String NAME = "display";
    private SharedPreferences settings;

    public DisplayConfigs(Context context) {
        settings = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public DisplayConfigs(Context context, String xSuffix) {
        settings = context.getSharedPreferences(NAME + "_" + xSuffix, Context.MODE_PRIVATE);
    }

    public String getFont(String terminals) {
        // The key is "font_" plus the terminal name; the default is "Consolas" only for "console",
        // and "future" for any other name.
        return settings.getString("font_" + terminals, "console".equals(terminals) ? "Consolas" : "future");
    }

    public void setFont(String terminals, String font) {
        settings.edit().putString("font_" + terminals, font).apply();
    }

    public int getConsoleStyle() {
        return 0;
    }

    public int getTextColor(ITextureAris.ColorType colorType) {
        // The key comes from the enum name, so APP reads "textColor_APP"; a type not listed below
        // falls through to the white default.
        String key = "textColor_" + colorType.name();
        switch (colorType) {
            case BASE:
                return settings.getInt(key, Color.WHITE);
            case APP:
                return settings.getInt(key, Color.parseColor("#69985f"));
            case CONTACT:
                return settings.getInt(key, Color.parseColor("#c8504a"));
            case PIPE:
                return settings.getInt(key, Color.parseColor("#5F8B98"));
        }
        return settings.getInt(key, Color.WHITE);
    }

    public void setTextColor(ITextureAris.ColorType colorType, int color) {
        String key = "textColor_" + colorType.name();
        settings.edit().putInt(key, color).apply();
    }

    public int getBaseTextColor() {
        return getTextColor(ITextureAris.ColorType.BASE);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("i", colorToHex(getTextColor(ITextureAris.ColorType.APP)));
        json.put("j", colorToHex(getTextColor(ITextureAris.ColorType.CONTACT)));
        json.put("k", colorToHex(getTextColor(ITextureAris.ColorType.PIPE)));
        // This reads the orientation-less "consolePadding" key, not the per-orientation ones.
        json.put("cpd", getConsolePaddingDip());
        return json;
    }

    private String colorToHex(int color) {
        // Masking drops the alpha byte, so 0xFF69985F becomes "#69985F" and opaque white becomes
        // "#FFFFFF".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public void setTextSize(float size) {
        settings.edit().putFloat("text_size", size).apply();
    }

    public float getTextSize() {
        return settings.getFloat("text_size", 11);
    }

    public void setConsoleStyle(int style) {
        settings.edit().putInt("console_style", style).apply();
    }

    public int getConsolePaddingDip(int orientation) {
        // The orientation is appended to the key, so orientation 1 reads "consolePadding1" and
        // defaults to 4, independent of the plain "consolePadding" value.
        return settings.getInt("consolePadding" + orientation, 4);
    }

    public void setConsolePaddingDip(int paddingDip, int orientation) {
        settings.edit().putInt("consolePadding" + orientation, paddingDip).apply();

    }

    public int getConsoleMarginDip(int orientation) {
        // Margins use the same per-orientation key scheme, with a default of 0.
        return settings.getInt("consoleMargin" + orientation, 0);
    }

    public void setConsoleMarginDip(int marginDip, int orientation) {
        settings.edit().putInt("consoleMargin" + orientation, marginDip).apply();
    }

    public int getConsolePaddingDip() {
        return settings.getInt("consolePadding", 4);
    }

    public void setConsolePaddingDip(int paddingDip) {
        settings.edit().putInt("consolePadding", paddingDip).apply();
    }
}
