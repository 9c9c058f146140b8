package com.dalmerel.manager;

import java.util.Locale;

/**
 * Names the bundled HTML map pages under file:///android_asset/www/maps/.
 */
public class HTMLLocationManager {

    private static final String MAP_FOLDER = "file:///android_asset/www/maps/";

    private static HTMLLocationManager instance;

    public static synchronized HTMLLocationManager getInstance() {
        if (instance == null) {
            instance = new HTMLLocationManager();
        }
        return instance;
    }

    private HTMLLocationManager() {
    }

    /**
     * The page of the map for a country and area: map-&lt;countryId&gt;-&lt;selectedArea&gt;.html, or with a
     * state map-&lt;countryId&gt;-&lt;selectedArea&gt;-&lt;state&gt;.html, the state lower-cased with every run
     * of other characters than letters and digits made one hyphen (e.g. "New South Wales" gives
     * "new-south-wales").
     */
    public String getMapPageUrl(int countryId, int selectedArea, String selectedState) {
        // The country and area ids go in unchanged, e.g. country 13, area 2 gives "map-13-2".
        String page = "map-" + countryId + "-" + selectedArea;
        if (selectedState != null) {
            // Locale.US keeps the lower-casing the same on every device language; the last replace
            // drops a hyphen left at either end, e.g. " Sao Paulo! " gives "sao-paulo".
            String state = selectedState.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
            // A state of only symbols or spaces leaves nothing, so the page without a state is
            // used.
            if (!state.isEmpty()) {
                page += "-" + state;
            }
        }
        return MAP_FOLDER + page + ".html";
    }
}
