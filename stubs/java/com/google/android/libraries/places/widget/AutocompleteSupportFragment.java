// Stand-in for the Places SDK's autocomplete field (see Places): a search button and input; the
// entered query's place, or an error Status when no place matches, goes to the listener.
package com.google.android.libraries.places.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.R;
import com.google.android.libraries.places.api.Gazetteer;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        ImageButton button = new ImageButton(inflater.getContext());
        button.setId(R.id.places_autocomplete_search_button);
        EditText input = new EditText(inflater.getContext());
        input.setId(R.id.places_autocomplete_search_input);
        input.setSingleLine();
        input.setOnEditorActionListener((view, actionId, event) -> {
            if (listener == null) return true;
            Place place = Gazetteer.find(view.getText().toString());
            if (place != null) {
                listener.onPlaceSelected(place);
            } else {
                listener.onError(new Status(CommonStatusCodes.ERROR, "No place matches"));
            }
            return true;
        });
        layout.addView(button);
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    /**
     * Ignored, since a Place here carries only a name and a point; the real fragment returns just
     * the fields set.
     */
    public void setPlaceFields(List<Place.Field> fields) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
