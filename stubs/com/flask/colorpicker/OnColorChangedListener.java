// Stand-in for ColorPicker (not served): told the colour picked so far.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
