// Stand-in for Google Play services' map model (not on these machines): GoogleMap keeps the
// options of each marker it is given.
package com.google.android.gms.maps.model;

public final class Marker {
}
