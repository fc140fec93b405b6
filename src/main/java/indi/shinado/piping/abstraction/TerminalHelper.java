package indi.shinado.piping.abstraction;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a terminal-styled page: the host's TerminalActivity (or [activity]) showing the
 * fragment with the given code (1 settings, 2 theme store, 3 instant runs) in the given theme flags.
 */
public class TerminalHelper {

    public static void go(Context context, int fragment, int theme) {
        go(context, null, fragment, null, theme);
    }

    public static void go(Context context, Class<? extends Activity> activity, int fragment, Bundle args, int theme) {
        Intent intent = new Intent();
        if (activity != null) intent.setClass(context, activity);
        else intent.setComponent(new ComponentName(context, "com.ss.berris.terminal.TerminalActivity"));
        if (args != null) intent.putExtras(args);
        intent.putExtra("fragment", String.valueOf(fragment));
        intent.putExtra("theme", theme);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
