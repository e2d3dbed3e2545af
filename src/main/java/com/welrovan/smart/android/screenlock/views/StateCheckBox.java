package com.welrovan.smart.android.screenlock.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A control panel toggle; its text takes the theme's colour for on or off.
 */
public class StateCheckBox extends CheckBox {

    /**
     * Both white until the theme sets them. They are static, so all toggles share them, and a
     * change shows only at each toggle's next setChecked.
     */
    public static int colorSelect = 0xFFFFFFFF;
    public static int colorDeselect = 0xFFFFFFFF;

    public StateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setTextColor(checked ? colorSelect : colorDeselect);
    }
}
