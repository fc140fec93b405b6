// Stand-in for Spotlight 1.x (not served): a point to light up, with its shape, title and description.
package com.takusemba.spotlight.target;

import android.content.Context;
import android.view.View;

import com.takusemba.spotlight.shape.Circle;

public class SimpleTarget {
    public final float x, y, radius;
    public final CharSequence title, description;

    private SimpleTarget(Builder b) {
        x = b.x;
        y = b.y;
        radius = b.radius;
        title = b.title;
        description = b.description;
    }

    public static class Builder {
        private float x, y, radius = 100f;
        private CharSequence title, description;

        /**
         * The context is ignored in this stub, whereas the library keeps it to inflate the view
         * that shows the target's title and description.
         */
        public Builder(Context context) {
        }

        /** Centre of the view, in window coordinates. */
        public Builder setPoint(View view) {
            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            x = loc[0] + view.getWidth() / 2f;
            y = loc[1] + view.getHeight() / 2f;
            return this;
        }

        public Builder setShape(Circle circle) {
            radius = circle.radius;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public SimpleTarget build() {
            return new SimpleTarget(this);
        }
    }
}
