package indi.shinado.piping.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The launcher's persisted settings, one SharedPreferences file per launcher package.
 * Keys starting with "#" are bookkeeping (first-time flags, display counts) and survive reset().
 */
public class InternalConfigs {

    private final SharedPreferences sp;

    public InternalConfigs(Context context) {
        this(context, context.getPackageName());
    }

    public InternalConfigs(Context context, String target) {
        sp = context.getSharedPreferences("internal_configs_" + target, Context.MODE_PRIVATE);
    }

    // ---- plain values

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void set(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
        changed(key);
    }

    /** Stores [value], or removes the key when it is null. */
    public void set(String key, String value) {
        if (value == null) sp.edit().remove(key).apply();
        else sp.edit().putString(key, value).apply();
        changed(key);
    }

    public void set(String key, int value) {
        sp.edit().putInt(key, value).apply();
        changed(key);
    }

    private int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    // a look-changing setting made after a theme was kept for restoring
    private void changed(String key) {
        if (!key.startsWith("#") && sp.contains("#restoredTheme")) sp.edit().putBoolean("#changed", true).apply();
    }

    /** Back to the default look: drops every setting but the bookkeeping. */
    public void reset() {
        SharedPreferences.Editor e = sp.edit();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (!entry.getKey().startsWith("#")) e.remove(entry.getKey());
        }
        e.apply();
    }

    // ---- first time

    /** True only the first time it is asked for [key]. */
    public boolean isFirstTimeUsing(String key) {
        boolean first = !sp.getBoolean("#used_" + key, false);
        if (first) sp.edit().putBoolean("#used_" + key, true).apply();
        return first;
    }

    /** True until clearFirstTimeWith([key]). */
    public boolean isFirstTimeWith(String key) {
        return !sp.getBoolean("#with_" + key, false);
    }

    public void clearFirstTimeWith(String key) {
        sp.edit().putBoolean("#with_" + key, true).apply();
    }

    // ---- display counts of campaigns, dialogs and ads

    public int getCampaignDisplayTimes(String key) {
        return getInt("#cpTimes_" + key, 0);
    }

    public long getCampaignLastDisplayTime(String key) {
        return sp.getLong("#cpLast_" + key, 0L);
    }

    public int updateCampaignLastDisplayTime(String key) {
        return updateCampaignLastDisplayTime(key, 1);
    }

    /** Records a display now, counting it [times] times; returns the new count. */
    public int updateCampaignLastDisplayTime(String key, int times) {
        int count = getCampaignDisplayTimes(key) + times;
        sp.edit().putInt("#cpTimes_" + key, count).putLong("#cpLast_" + key, System.currentTimeMillis()).apply();
        return count;
    }

    /** The campaign will count as shown more often than any campaign allows. */
    public void doNotShowCampaign(String id) {
        sp.edit().putInt("#cpTimes_" + id, Integer.MAX_VALUE / 2).apply();
    }

    public int getDisplayedTime(String key) {
        return getInt("#shown_" + key, 0);
    }

    /** Counts one more display of [key], at [time] (0: now); returns the new count. */
    public int updateDisplayedTime(String key, long time) {
        int count = getDisplayedTime(key) + 1;
        sp.edit().putInt("#shown_" + key, count).putLong("#shownAt_" + key, time == 0 ? System.currentTimeMillis() : time).apply();
        return count;
    }

    /** Counts and returns how many times this was asked, for "first n times" reports. */
    public int getReportTimes() {
        int times = getInt("#reportTimes", 0) + 1;
        sp.edit().putInt("#reportTimes", times).apply();
        return times;
    }

    public int blogTutorialStep() {
        return getInt("#blogStep", 0);
    }

    public void nextBlogTutorialStep() {
        sp.edit().putInt("#blogStep", blogTutorialStep() + 1).apply();
    }

    // ---- themes

    /** Appends ";"-separated ids of themes that arrived since the store was last seen. */
    public void addNewThemes(String ids) {
        sp.edit().putString("#newThemes", getNewThemes() + ids).apply();
    }

    public String getNewThemes() {
        return sp.getString("#newThemes", "");
    }

    public void clearNewThemes() {
        sp.edit().remove("#newThemes").apply();
    }

    /** The preview of the newest theme not yet announced, "" if none. */
    public String hasNewThemes() {
        return sp.getString("#hasNewThemes", "");
    }

    public String getHasNewThemes() {
        return hasNewThemes();
    }

    public void setHasNewThemes(String preview) {
        sp.edit().putString("#hasNewThemes", preview).apply();
    }

    public String getAppliedThemesIds() {
        return sp.getString("#appliedThemes", "");
    }

    public void setAppliedThemesIds(String ids) {
        sp.edit().putString("#appliedThemes", ids).apply();
    }

    public int getAppliedThemesCount() {
        int n = 0;
        for (String id : getAppliedThemesIds().split(";")) if (!id.isEmpty()) n++;
        return n;
    }

    /** Adds [themeId] to the applied themes; returns the ids. */
    public String applyTheme(int themeId) {
        String ids = getAppliedThemesIds();
        if (!(";" + ids).contains(";" + themeId + ";")) ids += themeId + ";";
        setAppliedThemesIds(ids);
        return ids;
    }

    /** Keeps [theme] (and the current keyboard) to restore later, e.g. when premium ends. */
    public void restoreTheme(String theme) {
        sp.edit().putString("#restoredTheme", theme).putString("#restoredKeyboard", getCurrentKeyboardStyle())
                .remove("#changed").apply();
    }

    public String getRestoredTheme() {
        return sp.getString("#restoredTheme", "");
    }

    /** Whether the look was changed since the restorable theme was kept; asking clears it. */
    public boolean hasConfigChanged() {
        boolean changed = sp.getBoolean("#changed", false);
        sp.edit().remove("#changed").apply();
        return changed;
    }

    // ---- keyboard

    public int getKeyboardStyle() {
        return getKeyboardStyle(0);
    }

    public int getKeyboardStyle(int def) {
        return getInt("keyboardStyle", def);
    }

    public void setKeyboardStyle(int style) {
        set("keyboardStyle", style);
    }

    public int getKeyboardTextColor() {
        return getKeyboardTextColor(Color.WHITE);
    }

    public int getKeyboardTextColor(int def) {
        return getInt("keyboardTextColor", def);
    }

    public void setKeyboardTextColor(int color) {
        set("keyboardTextColor", color);
    }

    public int getKeyboardBackground() {
        return getKeyboardBackground(Color.TRANSPARENT);
    }

    public int getKeyboardBackground(int def) {
        return getInt("keyboardBackground", def);
    }

    public boolean isKeyboardSoundEffectEnabled() {
        return sp.getBoolean("keyboardSoundEffect", false);
    }

    public void setKeyboardSoundEffectEnabled(boolean enabled) {
        set("keyboardSoundEffect", enabled);
    }

    /** Vibration level of the in-app keyboard's keys, 0: none. */
    public int getKeyboardVibrate() {
        return getInt("keyboardVibrate", 0);
    }

    public void setKeyboardVibrate(int level) {
        set("keyboardVibrate", level);
    }

    public void setKeyboardBackground(int color) {
        set("keyboardBackground", color);
    }

    public int getKeyboardButtonColor() {
        return getKeyboardButtonColor(0xFF555555);
    }

    public int getKeyboardButtonColor(int def) {
        return getInt("keyboardButtonColor", def);
    }

    public void setKeyboardButtonColor(int color) {
        set("keyboardButtonColor", color);
    }

    /** Keyboard height level. */
    public int getKeyboardLayout() {
        return getInt("keyboardLayout", 0);
    }

    public void setKeyboardLayout(int level) {
        set("keyboardLayout", level);
    }

    public boolean getDisplaySymbols() {
        return sp.getBoolean("displaySymbols", true);
    }

    public void setDisplaySymbols(boolean display) {
        set("displaySymbols", display);
    }

    /** The keyboard settings as JSON, the form BaseThemePreviewLauncher.applyKeyboard reads. */
    public String getCurrentKeyboardStyle() {
        try {
            return new JSONObject().put("displaySymbols", getDisplaySymbols()).put("keyboardStyle", getKeyboardStyle())
                    .put("keyboardTextColor", getKeyboardTextColor()).put("keyboardBackground", getKeyboardBackground())
                    .put("height", getKeyboardLayout()).put("keyboardButtonColor", getKeyboardButtonColor()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String getRestoredKeyboardStyle() {
        return sp.getString("#restoredKeyboard", getCurrentKeyboardStyle());
    }

    /** 0: the in-app keyboard, 1: the system input method. */
    public int getInputMethod(int def) {
        return getInt("inputMethod", def);
    }

    // ---- console

    /** Text colour of a kind of text (an ITextureAris.ColorType). */
    public int getTextColor(Enum<?> type, int def) {
        return getInt("textColor" + type, def);
    }

    public void setTextColor(Enum<?> type, int color) {
        set("textColor" + type, color);
    }

    public float getTextSize(int def) {
        return getInt("textSize", def);
    }

    public void setTextSize(int size) {
        set("textSize", size);
    }

    /** Asset path of the terminal's font (by default SingleTheme's, "ubuntu.ttf"; "" : the system monospace). */
    public String getTerminalTypeface() {
        return sp.getString("terminalTypeface", "ubuntu.ttf");
    }

    public void setTerminalTypeface(String asset) {
        set("terminalTypeface", asset);
    }

    /** Package of the applied icon pack ("" : none). */
    public String getIconPack() {
        return sp.getString("iconPack", "");
    }

    public void setIconPack(String pkg) {
        set("iconPack", pkg);
    }

    /** Name of the asset font (without ".ttf") used for [key], e.g. "result". */
    public String getFont(String key) {
        return sp.getString("font_" + key, "default");
    }

    public String getUserName() {
        return sp.getString("userName", "root");
    }

    /** Printed before each executed line; $t is the time, $T the date. */
    public String getConsoleOutput() {
        return sp.getString("consoleOutput", "[$t] ");
    }

    /** How an executed pipe is printed: $s executable, $p its first part, $n display name. */
    public String getExecutingString() {
        return sp.getString("executingString", "$n");
    }

    public boolean isCursorEnabled() {
        return sp.getBoolean("cursorEnabled", true);
    }

    public boolean showKeyboardOnResume() {
        return sp.getBoolean("showKeyboardOnResume", true);
    }

    public boolean isAutoInputEnabled() {
        return sp.getBoolean("autoInput", false);
    }

    /** Lines typed automatically after results, one per line. */
    public String getAutoInputString() {
        return sp.getString("autoInputString", InputString.LOG);
    }

    public void setDeveloper(boolean developer) {
        set("developer", developer);
    }

    public void setDisplayAppInstallInfo(boolean display) {
        set("displayAppInstallInfo", display);
    }

    public int getResultView() {
        return getInt("resultView", 0);
    }

    public void setResultView(int value) {
        set("resultView", value);
    }

    public int getConsoleStyle() {
        return getInt("consoleStyle", 0);
    }

    public void setConsoleStyle(int value) {
        set("consoleStyle", value);
    }

    public int getConsoleIdeStyle() {
        return getInt("consoleIdeStyle", 0);
    }

    public int getWidgetId() {
        return getInt("widgetId", 0);
    }

    public int getConsoleWidgetId() {
        return getInt("consoleWidgetId", 0);
    }

    public void setConsoleWidgetId(int value) {
        set("consoleWidgetId", value);
    }

    public boolean isSideFolderEnabled() {
        return sp.getBoolean("sideFolder", false);
    }

    /** ";"-separated scripts run when the launcher starts. */
    public String getStartUpItems() {
        return sp.getString("startUpItems", "");
    }

    // ---- notification feed

    /** Feed line format: $h title, $s content, $t time. */
    public String getFeedFormat() {
        return sp.getString("feedFormat", "[$t] $h: $s");
    }

    public int getClickableFeedStyle() {
        return getInt("clickableFeedStyle", 0);
    }

    public boolean isNotificationClickSupported() {
        return sp.getBoolean("notificationClickable", true);
    }

    // ---- themes as JSON (ThemeUploadHelper, ApplyThemeHelper)

    /** The look's settings (all but the bookkeeping) as JSON. */
    public JSONObject exportTheme() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> e : sp.getAll().entrySet()) {
            try {
                if (!e.getKey().startsWith("#")) json.put(e.getKey(), e.getValue());
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /** Replaces the look's settings with those of [theme] (as exportTheme gives them). */
    public void importTheme(JSONObject theme) {
        reset();
        SharedPreferences.Editor e = sp.edit();
        for (java.util.Iterator<String> it = theme.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = theme.opt(k);
            if (k.startsWith("#")) continue;
            if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
            else if (v instanceof Integer) e.putInt(k, (Integer) v);
            else if (v instanceof Long) e.putLong(k, (Long) v);
            else if (v instanceof Number) e.putFloat(k, ((Number) v).floatValue());
            else if (v != null && v != JSONObject.NULL) e.putString(k, v.toString());
        }
        e.apply();
    }
}
