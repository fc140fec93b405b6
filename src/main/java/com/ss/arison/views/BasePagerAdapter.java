package com.ss.arison.views;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePagerAdapter extends PagerAdapter {
    /**
     * Create the views for a page in the view pager
     *
     * @param parent   the parent view group
     * @param position position of this view/item
     * @return the resulting view
     */
    public abstract View getView(ViewGroup parent, int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final View result = getView(container, position);

        ViewParent viewParent = result.getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewManager = (ViewGroup) viewParent;
            viewManager.removeView(result);
        }

        container.addView(result);
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View )
            container.removeView((View) object);
    }

}
