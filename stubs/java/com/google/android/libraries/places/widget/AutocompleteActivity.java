// Stand-in for the Places SDK's search overlay (see Places): one search input; the entered
// query's place, or an error Status when no place matches, is the result.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Gazetteer;
import com.google.android.libraries.places.api.model.Place;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText input = new EditText(this);
        input.setSingleLine();
        input.setOnEditorActionListener((view, actionId, event) -> {
            // No predictions: the first gazetteer name containing the text is taken on the editor
            // action, where the real overlay lets the user pick one.
            Place place = Gazetteer.find(view.getText().toString());
            Intent data = new Intent();
            if (place == null) {
                setResult(RESULT_ERROR, data.putExtra(Autocomplete.STATUS, new Status(CommonStatusCodes.ERROR, "No place matches")));
            } else {
                setResult(RESULT_OK, data.putExtra(Autocomplete.NAME, place.getName())
                        .putExtra(Autocomplete.LATITUDE, place.getLatLng().latitude)
                        .putExtra(Autocomplete.LONGITUDE, place.getLatLng().longitude));
            }
            finish();
            return true;
        });
        setContentView(input);
    }
}
