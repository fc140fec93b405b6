// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): dp to px.
package com.chad.library.adapter.base.util;

import android.content.Context;

public class DisplayUtil {
    public static float dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
