package indi.shinado.piping.utils;

import android.content.Context;

public class DisplayUtil {
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
