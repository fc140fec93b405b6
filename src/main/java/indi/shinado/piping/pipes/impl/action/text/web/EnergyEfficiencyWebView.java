package indi.shinado.piping.pipes.impl.action.text.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that stops its work (scripts, timers of the page) while it is not visible. */
public class EnergyEfficiencyWebView extends WebView {

    public EnergyEfficiencyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) onResume();
        else onPause();
    }
}
