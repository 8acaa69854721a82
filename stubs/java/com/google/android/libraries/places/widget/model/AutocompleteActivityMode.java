// Stand-in for the Places SDK (Google's place search service, not reachable here).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    OVERLAY, FULLSCREEN
}
