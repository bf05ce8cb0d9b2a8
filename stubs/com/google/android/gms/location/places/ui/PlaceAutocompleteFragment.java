// Stand-in for Google's place search fragment, which needs Google's app and servers. Its view is a
// search field with the app's id place_autocomplete_search_input; a tap on it asks for a place
// with ACTION_PICK_PLACE. A RESULT_OK answer carries the place in the extras "name", "latitude"
// and "longitude" and goes to onPlaceSelected; any other answer goes to onError.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocompleteFragment extends Fragment {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    private static final int REQUEST_CODE_PICK_PLACE = 30421;

    private EditText searchInput;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        searchInput = new EditText(getActivity());
        searchInput.setId(getResources().getIdentifier("place_autocomplete_search_input", "id", getActivity().getPackageName()));
        searchInput.setFocusable(false);
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(ACTION_PICK_PLACE), REQUEST_CODE_PICK_PLACE);
            }
        });
        root.addView(searchInput);
        return root;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setHint(CharSequence hint) {
        searchInput.setHint(hint);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_PLACE || listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Place place = new Place(data.getStringExtra("name"),
                    new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
            searchInput.setText(place.getName());
            listener.onPlaceSelected(place);
        } else {
            // Every result but RESULT_OK reaches onError with an empty Status, so a listener can't
            // read a status code from it, as it can from Play services' Status.
            listener.onError(new Status());
        }
    }
}
