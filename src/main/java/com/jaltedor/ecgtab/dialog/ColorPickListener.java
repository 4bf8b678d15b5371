/*
 * Receives a color from the color picker, stores it as the thin (colorType 0) or wide (colorType
 * 1) print grid color, and paints the given view with it as a swatch.
 */
package com.jaltedor.ecgtab.dialog;

import android.view.View;

import com.jaltedor.ecgtab.ColorPickerDialog;
import com.jaltedor.ecgtab.SettingsManager;

class ColorPickListener implements ColorPickerDialog.ColorCallback {
    final SettingContentFragment outer;
    final int colorType;
    final View view;
    ColorPickListener(SettingContentFragment outer, int colorType, View view) {
        this.outer = outer;
        this.colorType = colorType;
        this.view = view;
    }
    @Override
    public void onColorSelected(int clr) {
        // Any other colorType value only changes the view's background.
        if(colorType == 0) {
            SettingsManager.printThinGridColor = clr;
        } else if(colorType == 1) {
            SettingsManager.printWideGridColor = clr;
        }
        view.setBackgroundColor(clr);
    }
}
