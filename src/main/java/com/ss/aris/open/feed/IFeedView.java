package com.ss.aris.open.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;

public interface IFeedView {
    /**
     * called when the view should be created
     */
    View onCreateView();

    /**
     * getParent viewgroup
     * @return viewgroup
     */
    ViewGroup getViewContainer();

    /**
     * called when the instance is created
     */
    void onCreate(Context context, Console console);

    void onDestroy();

    /**
     * called when view should be binded with data
     */

    void onBindView(FeedItem item);
}
