/*
 * Stand-in for Google Play services maps (the renderer lives in the Play services app, which no
 * machine here has): it keeps what it is given and answers from it, and draws nothing.
 */
package com.google.android.gms.maps;

import java.util.HashMap;
import java.util.Map;

public final class UiSettings {
    /**
     * Settings are only recorded; the library also has getters such as isCompassEnabled and
     * applies each to the drawn controls.
     */
    private final Map<String, Boolean> settings = new HashMap<>();

    public void setAllGesturesEnabled(boolean enabled) {
        settings.put("allGestures", enabled);
    }

    public void setCompassEnabled(boolean enabled) {
        settings.put("compass", enabled);
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        settings.put("indoorLevelPicker", enabled);
    }

    public void setMapToolbarEnabled(boolean enabled) {
        settings.put("mapToolbar", enabled);
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        settings.put("myLocationButton", enabled);
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        settings.put("rotateGestures", enabled);
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        settings.put("scrollGestures", enabled);
    }
}
