/*
 * Records a colour for each application item: when an item is added, its icon is drawn into a
 * bitmap and the Palette library's dominant colour is stored under the item's executable. getColor
 * later reads that shared map, so it only returns a stored colour for items that have already
 * passed through putItemInMap; all others get gray.
 */
package com.ss.berris.impl.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.palette.graphics.Palette;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe;

import java.util.HashMap;

public class SugarApplicationPipe extends ApplicationPipe implements IColor {

    private HashMap<String, Integer> colorMap = new HashMap<>();

    public SugarApplicationPipe(int priority) {
        super(priority);
    }

    @Override
    protected void putItemInMap(Pipe item) {
        super.putItemInMap(item);

        // remember the dominant colour of the app icon
        Drawable drawable = appManager.resolveDrawable(item.getExecutable());
        // An app without a resolvable icon gets no map entry, so getColor returns gray for it.
        if (drawable != null) {
            Bitmap bitmap = getBitmapFromDrawable(drawable);
            Palette p = (new Palette.Builder(bitmap)).generate();
            Palette.Swatch color = p.getDominantSwatch();
            // Palette can report no dominant swatch, for example for a fully transparent icon;
            // nothing is stored then.
            if (color != null) {
                int rgb = color.getRgb();
                Logger.d("SugarApplication", item.getExecutable() +", " + rgb);
                // A second item with the same executable overwrites the earlier colour.
                colorMap.put(item.getExecutable(), rgb);
            }
        }
    }

    private Bitmap getBitmapFromDrawable(Drawable drawable) {

        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // such icons become a 1x1 bitmap instead of throwing.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bmp;
    }

    @Override
    public int getColor(Pipe pipe) {
        String exe = pipe.getExecutable();
        Logger.d("SugarApplication", "get: " + exe);
        // The key check keeps get from returning null, which would throw when unboxed to int.
        if (colorMap.containsKey(exe)) {
            return colorMap.get(exe);
        }

        return Color.GRAY;
    }
}
