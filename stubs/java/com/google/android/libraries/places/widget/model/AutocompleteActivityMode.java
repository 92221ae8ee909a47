// Stand-in for the Places SDK's widget mode (see Places).
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {FULLSCREEN, OVERLAY}
