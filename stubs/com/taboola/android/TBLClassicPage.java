/* Stand-in for the Taboola SDK's page of units (see Taboola.java): it builds empty units. */
package com.taboola.android;

import android.app.Activity;

import com.taboola.android.listeners.TBLClassicListener;

public class TBLClassicPage {

    public void setTargetType(String targetType) {
    }

    /**
     * Uses only activity, unlike Taboola.
     */
    public TBLClassicUnit build(Activity activity, String placement, String mode, int placementType,
                                TBLClassicListener listener) {
        return new TBLClassicUnit(activity);
    }

    public void addUnitToPage(TBLClassicUnit unit, String placement, String mode, int placementType,
                              TBLClassicListener listener) {
    }
}
