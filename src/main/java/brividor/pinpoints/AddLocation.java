/*
 * Lets the user create a saved location, or edit one passed in the launching intent. A map, a
 * place search box and the latitude/longitude fields are kept in step, an optional photo is
 * picked, scaled and cropped, and the result is written to a SQLite table. The map arrives
 * asynchronously in onMapReady; from then on each camera move rewrites the coordinate fields, and
 * focus changes on those fields move the camera back to the typed point. The isLocationEdit and
 * deepLinking flags, set in onCreate from the intent, decide whether saving inserts or updates and
 * whether the camera may jump to the device's own position. The photo lives only in the ImageView
 * until saveLocation writes it out as a PNG.
 */
package brividor.pinpoints;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import brividor.pinpoints.database.DbConfig;
import brividor.pinpoints.database.SqliteTable;
import brividor.pinpoints.models.Location;
import brividor.pinpoints.utils.FileRemoveActivity;
import brividor.pinpoints.utils.Utils;

/**
 * Registered for map readiness, camera moves and place search results; all three callbacks write
 * into the same form fields or camera.
 */
public class AddLocation extends AppCompatActivity implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener , PlaceSelectionListener{

    private GoogleMap map;

    private static final String mSuccessToastUpdate = "Location Updated";
    private static final String mSuccessToastAdd = "Locaion added";
    private ImageView locationImageView;

    private EditText mEditTextTitle;
    private EditText mEditTextDescription;
    private EditText mEditTextLatitude;
    private EditText mEditTextLongitude;

    private Button mSaveButton;
    private TextView placeTextView;

    private LocationManager locationManager;
    private static final String mLocationDisabled = "Location is turned off";
    /**
     * True only after a Location extra was found in onCreate; it makes saving an update and stops
     * the camera from jumping to the device's position.
     */
    private Boolean isLocationEdit = false;
    private Location mLocation;
    /**
     * Column name passed to the table's update as the key matched against the location's ID.
     */
    private String mLocationTablePrimaryKey = "ID";
    private static final int REQUEST_CODE_PHOTO = 1;

    /**
     * Request codes checked in onActivityResult; REQUEST_CODE_PHOTO has the same value as
     * SELECT_FILE (1), so photo chooser results take that branch.
     */
    private int REQUEST_CAMERA=0, SELECT_FILE=1;
    /**
     * Set only when a VIEW intent's q parameter yielded two coordinates; it keeps the camera off
     * the device's current position.
     */
    private boolean deepLinking = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_location);
        ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.add_location_map_view))
                .getMapAsync(this);
        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment) getFragmentManager()
                .findFragmentById(R.id.place_autocomplete_fragment);
        autocompleteFragment.setOnPlaceSelectedListener(this);
        autocompleteFragment.setHint("Location");

        findViews();


        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/DINPro.ttf");
        mSaveButton.setTypeface(tf);
        mEditTextLongitude.setTypeface(tf);
        mEditTextLatitude.setTypeface(tf);
        mEditTextDescription.setTypeface(tf);
        mEditTextTitle.setTypeface(tf);

        EditText mSearchInput = (EditText) autocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
        mSearchInput.setTypeface(tf);
        // getDimension returns pixels, and dividing by density gives back the dp figure, e.g. 32
        // px at density 2 gives 16, which setTextSize then reads as sp.
        int textSize = (int) (this.getResources().getDimension(R.dimen.edittext_textsize) / this.getResources().getDisplayMetrics().density);
        mSearchInput.setTextSize(textSize);
        locationImageView = (ImageView) findViewById(R.id.photo_saved);

        mSearchInput.setHintTextColor(getResources().getColor(R.color.text_hint));
        mSearchInput.setLinkTextColor(getResources().getColor(R.color.bg));
        mSearchInput.setTextColor(getResources().getColor(R.color.bg));
        mSearchInput.setPadding(0, 0, 0, 0);


        Intent intent = getIntent();
        if(intent!=null){
            String action = intent.getAction();
            // A VIEW intent is treated as a link carrying coordinates; any other intent may carry
            // a location to edit.
            if(Intent.ACTION_VIEW.equals(action)){
                Uri data = intent.getData();
                if(data!=null){
                    String[] latlong =  new String[2];
                    try{
                        // Takes the first whitespace-separated token of "q", the part after its
                        // first colon, and splits it on commas. For example, "loc:12.5,77.6
                        // (Home)" gives ["12.5", "77.6"]. Any failure, including a missing second
                        // part, is swallowed and leaves latlong as the initial two-slot array with
                        // deepLinking still false.
                        String[] parts = data.getQueryParameter("q").split("\\s")[0].split(":")[1].split(",");
                        latlong = new String[]{parts[0], parts[1]};
                        deepLinking = true;
                    }catch (Exception e){
                    }
                    // When parsing failed, both slots are still null, and setText(null) leaves the
                    // fields empty.
                    mEditTextLatitude.setText(latlong[0]);
                    mEditTextLongitude.setText(latlong[1]);
                }
            }else{
                selectedLocationForEditing();
            }
        }


        // Entering or leaving either coordinate field recentres the map on the typed values.
        View.OnFocusChangeListener latlongOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                latlongValueChangeCheck();
            }
        };
        mEditTextLatitude.setOnFocusChangeListener(latlongOnFocusChangeListener);
        mEditTextLongitude.setOnFocusChangeListener(latlongOnFocusChangeListener);




        // Taken only if the map is already set here; otherwise onMapReady makes the same call once
        // the map is ready.
        if (map != null) {
            moveCameraToCurrentLocation();
        }
    }

    /**
     * Animates to the most precise last known fix among the enabled providers, at zoom 14. It does
     * nothing when deep linking, when neither location permission is granted, or when no provider
     * has a fix, and keeps the camera on a saved location that is being edited.
     */
    private void moveCameraToCurrentLocation(){
        if(!deepLinking){
            Utils.checkGPSSetting(AddLocation.this);
            Criteria criteria = new Criteria();
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            android.location.Location bestLocation = null;
            for (String provider : providers) {
                // Checked per provider, but with neither permission granted it returns on the
                // first provider without moving the camera.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                android.location.Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // Accuracy is an error radius, so the smallest wins; fixes of 20 m and 500 m pick
                // the 20 m one.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
            if (bestLocation != null && !isLocationEdit) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(bestLocation.getLatitude(), bestLocation.getLongitude()), 14);
                map.animateCamera(cameraUpdate);
            }
        }
    }

    /**
     * Moves the camera at zoom 12 only when both fields are non-empty numbers.
     */
    private void latlongValueChangeCheck(){
        String latitudeValue = mEditTextLatitude.getText().toString();
        String longitudeValue = mEditTextLongitude.getText().toString();
        if(!latitudeValue.equals("") && !longitudeValue.equals("")){
            try{
                changeCamera(new LatLng(Double.parseDouble(latitudeValue), Double.parseDouble(longitudeValue)), false);
            }catch (NumberFormatException e){
            }
        }
    }

    private void findViews(){
        placeTextView = (TextView) findViewById(R.id.add_location_place_tv);
        mEditTextTitle = (EditText) findViewById(R.id.edit_text_title);
        mEditTextDescription = (EditText) findViewById(R.id.edit_text_description);
        mEditTextLatitude = (EditText) findViewById(R.id.edit_text_latitude);
        mEditTextLongitude = (EditText) findViewById(R.id.edit_text_longitude);
        mSaveButton = (Button) findViewById(R.id.save_or_update_button);
    }

    private void selectedLocationForEditing(){
        // The location comes from the intent's serializable extra; without it the form stays in
        // add mode.
        Location location = getLocation();
        if(location != null){
            isLocationEdit = true;
            mSaveButton.setText("Update");
            mEditTextTitle.setText(location.getTitle());
            mEditTextDescription.setText(location.getDescription());
            mEditTextLongitude.setText(location.getLongitude());
            mEditTextLatitude.setText(location.getLatitude());
            Utils.getImageFromStorage(location.getLocationImagePath(getApplicationContext()), locationImageView);
        }
    }

    public Location getLocation(){
        return (Location) getIntent().getSerializableExtra("selected_location_for_editing");
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraChangeListener(this);
        // Recentres on coordinates already placed in the fields by a link or an edited location,
        // before the device position is considered.
        latlongValueChangeCheck();

        // The my-location layer and the jump to the current position run only when at least one
        // location permission is held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            moveCameraToCurrentLocation();
        }

    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // A target of exactly 0,0 is skipped so it never overwrites the fields; otherwise
        // 12.34567891 is written as 12.345679 after half-up rounding to six places.
        if(cameraPosition.target.latitude != 0 || cameraPosition.target.longitude != 0){
            BigDecimal latitude = new BigDecimal(cameraPosition.target.latitude).setScale(6,
                    BigDecimal.ROUND_HALF_UP);
            mEditTextLatitude.setText(latitude.toString());

            BigDecimal longitude = new BigDecimal(cameraPosition.target.longitude)  .setScale(6,
                    BigDecimal.ROUND_HALF_UP);
            mEditTextLongitude.setText(longitude.toString());
        }
    }

    @Override
    public void onPlaceSelected(Place place) {
        // A picked place zooms to 15, closer than the 12 used for typed coordinates, and fills the
        // description only while it is still empty.
        changeCamera(place.getLatLng(), true);
        if(mEditTextDescription.getText().length() == 0){
           mEditTextDescription.setText(place.getName().toString());
        }
    }

    @Override
    public void onError(Status status) {
    }

    private void changeCamera(LatLng latLng, boolean shouldZoom){
        CameraUpdate center = CameraUpdateFactory.newLatLng(latLng);
        CameraUpdate zoom;
        if(shouldZoom){
            zoom = CameraUpdateFactory.zoomTo(15);
        }else{
            zoom = CameraUpdateFactory.zoomTo(12);
        }
        // Centres at once, then animates only the zoom; map must already have been set by
        // onMapReady.
        map.moveCamera(center);
        map.animateCamera(zoom);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports only whether the system has an active network at all.
        return cm.getActiveNetworkInfo() != null;
    }

    public void saveLocation(View view){
        Location location = null;
        Toast toast = null;
        SqliteTable sqliteTable = new SqliteTable(this, DbConfig.DATABASE_NAME, DbConfig.DATABASE_VERSION);
        if(isLocationEdit){
            // Editing reuses the Location from the intent, so its ID selects the row to update.
            location = getLocation();
            if(!getLocationParams(location)){
                return;
            }
            // Updates the row whose ID column equals the model's ID, then deletes the file at that
            // location's map image path.
            sqliteTable.update(mLocationTablePrimaryKey, String.valueOf(location.getId()), location);
            toast = Toast.makeText(AddLocation.this, mSuccessToastUpdate, Toast.LENGTH_SHORT);
            Utils.DeleteImage(location.getMapImagePath(this));
        }else{
            location = getLocationParams();
            if(location == null){
                return;
            }
            long locationId = sqliteTable.insert(location);
            // A result of -1 is not stored on the model; otherwise the new ID is set before the
            // image path is read below.
            if(locationId != -1){
                location.setID(locationId);
            }
            toast = Toast.makeText(AddLocation.this, mSuccessToastAdd, Toast.LENGTH_SHORT);
        }
        // The toast is shown before the image is written, so it appears even if writing fails.
        toast.show();
        // Only a photo shown in the ImageView is saved; the file at the location's image path is
        // overwritten with a PNG, whose quality argument the PNG encoder ignores.
        BitmapDrawable drawable = (BitmapDrawable) locationImageView.getDrawable();
        if(drawable != null){
            Bitmap image = drawable.getBitmap();
            File mypath = new File(location.getLocationImagePath(this));
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mypath);
                image.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Closes the screen whether or not the image write succeeded.
        finish();
    }

    /**
     * Validates the form into an existing Location: title, latitude and longitude must be
     * non-empty, and description may be empty. Every field is checked so all errors show at once,
     * and the model is changed only when all pass. Coordinates stay text and are not parsed here.
     */
    private boolean getLocationParams(Location location){
        Boolean error = false;

        String title = Utils.getStringFromEditable(mEditTextTitle);
        if (TextUtils.isEmpty(title)) {
            setError(mEditTextTitle, getString(R.string.error_invalid_title));
            error = true;
        }else{
            setError(mEditTextTitle, null);
        }

        String description = Utils.getStringFromEditable(mEditTextDescription);
        String latitude = Utils.getStringFromEditable(mEditTextLatitude);
        if (TextUtils.isEmpty(latitude)) {
            setError(mEditTextLatitude, getString(R.string.error_invalid_latitude));
            error = true;
        }else{
            setError(mEditTextLatitude, null);
        }
        String longitude = Utils.getStringFromEditable(mEditTextLongitude);
        if (TextUtils.isEmpty(longitude)) {
            setError(mEditTextLongitude, getString(R.string.error_invalid_longitude));
            error = true;
        }else{
            setError(mEditTextLongitude, null);
        }

        if(!error){
            location.setTitle(title);
            location.setDescription(description);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return true;
        }
        return false;
    }

    /**
     * Runs the same checks as the other overload, but builds a new Location, or returns null when
     * any required field is empty.
     */
    private Location getLocationParams(){
        Boolean error = false;
        String title = Utils.getStringFromEditable(mEditTextTitle);
        if (TextUtils.isEmpty(title)) {
            setError(mEditTextTitle, getString(R.string.error_invalid_title));
            error = true;
        }else{
            setError(mEditTextTitle, null);
        }
        String description = Utils.getStringFromEditable(mEditTextDescription);

        String latitude = Utils.getStringFromEditable(mEditTextLatitude);
        if (TextUtils.isEmpty(latitude)) {
            setError(mEditTextLatitude, getString(R.string.error_invalid_latitude));
            error = true;
        }else{
            setError(mEditTextLatitude, null);
        }
        String longitude = Utils.getStringFromEditable(mEditTextLongitude);
        if (TextUtils.isEmpty(longitude)) {
            setError(mEditTextLongitude, getString(R.string.error_invalid_longitude));
            error = true;
        }else{
            setError(mEditTextLongitude, null);
        }

        if(!error){
            return new Location(title, description, latitude, longitude);
        }
        return null;
    }

    /**
     * A null message clears the field's error marker.
     */
    private void setError(EditText editTextField, String message){
        if(editTextField != null){
            editTextField.setError(message);
        }
    }

    /**
     * Opens a chooser whose main entry picks any image from content providers, with the camera
     * added in front and a remove entry only when a photo is already shown.
     */
    public void changePhoto(View view) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        galleryIntent.setType("image/*");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            // From KitKat on, only content that can be opened as a stream is offered.
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);
        Intent[] intentArray;
        if(locationImageView.getDrawable() == null){
            intentArray = new Intent[]{cameraIntent};
        }else{
            Intent removeIntent = new Intent(this, FileRemoveActivity.class);
            intentArray = new Intent[]{cameraIntent, removeIntent};
        }
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentArray);
        startActivityForResult(chooserIntent, REQUEST_CODE_PHOTO);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA || requestCode == SELECT_FILE) {
                Bitmap bitmap = null;
                // A gallery pick returns a content URI; a camera capture without a URI returns a
                // small thumbnail bitmap in the "data" extra.
                Uri destination = data.getData();
                if(destination != null){
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at a quarter of the width and height, so a 4000x3000 photo
                        // becomes 1000x750, to limit memory.
                        options.inSampleSize = 4;
                        AssetFileDescriptor descriptor = getContentResolver().openAssetFileDescriptor(destination, "r");
                        bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
                        descriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
                if(bitmap != null){

                    // Anything wider than 1000 px is scaled to width 1000, keeping the ratio:
                    // 4000x2000 gives ratio 2.0 and height 500.
                    if(bitmap.getWidth()>1000){
                        float aspectRatio = bitmap.getWidth() /
                                (float) bitmap.getHeight();
                        int width = 1000;
                        int height = Math.round(width / aspectRatio);

                        bitmap = Bitmap.createScaledBitmap(
                                bitmap, width, height, false);
                    }

                    // Only gallery picks are turned by their EXIF orientation, read from the file
                    // path that the URI resolves to.
                    if (destination != null  && requestCode == SELECT_FILE){
                        ExifInterface exif = null;
                        try {
                            exif = new ExifInterface(getRealPathFromURI(getApplicationContext(), destination));
                        } catch (Exception e) {
                            // Also a path that can't be resolved: the photo is then left unturned.
                            e.printStackTrace();
                        }
                        int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int rotationInDegrees = exifToDegrees(orientation);
                        Matrix matrix = new Matrix();
                        // ORIENTATION_NORMAL also gets here and is rotated by 0 degrees, producing
                        // a copy; only an undefined tag skips it.
                        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                            matrix.preRotate(rotationInDegrees);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }
                    }
                    // Shown as a centred square; nothing is written to storage until saveLocation.
                    locationImageView.setImageBitmap(cropBitmap(bitmap));
                }
            }
        }else if (resultCode == 1000){
            // Result code 1000 clears the photo, and for an edited location also deletes its
            // stored image file at once.
            locationImageView.setImageDrawable(null);
            Location location = getLocation();
            if(location != null){
                Utils.DeleteImage(location.getLocationImagePath(this));
            }
        }
    }
    /**
     * Cuts the largest centred square: a 1000x750 bitmap gives x offset 500 - 375 = 125 and a
     * 750x750 result; a portrait 750x1000 gives y offset 125.
     */
    private Bitmap cropBitmap(Bitmap srcBmp) {
        Bitmap dstBmp;
        if (srcBmp.getWidth() >= srcBmp.getHeight()){

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        }else{

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }
        return dstBmp;
    }

    /**
     * Maps the three rotation tags to degrees; any other tag, including the flip and transpose
     * ones, gives 0.
     */
    private static  int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {

            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {

            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {

            return 270;
        }

        return 0;
    }
    /**
     * Reads the DATA column of the first row the URI returns; with no row the result is null.
     */
    public static String getPathForPreV19(Context ctx, Uri uri) {

        String filePath = null;
        String[] projection = { MediaStore.Images.Media.DATA };

        Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPathForV19AndUp(Context ctx, Uri uri) {
        // Document IDs take the form type:number, such as image:42, whose number is looked up as
        // an _ID among external images; no match returns an empty string.
        String wholeID = DocumentsContract.getDocumentId(uri);
        // An ID without a "type:" prefix, such as a download's number, names no MediaStore image.
        if (!wholeID.contains(":")) {
            return "";
        }
        String id = wholeID.split(":")[1];

        String[] column = {MediaStore.Images.Media.DATA};
        String sel = MediaStore.Images.Media._ID + "=?";
        String filePath="";

        Cursor cursor = ctx.getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        column, sel, new String[] { id }, null);

        int columnIndex = cursor.getColumnIndex(column[0]);

        if (cursor.moveToFirst()) {
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    public static String getRealPathFromURI(Context ctx,Uri uri) {
        // The document-ID lookup is used only on KitKat or later for URIs whose text contains
        // com.android.providers; any other URI is queried directly.
        boolean goForKitKat= String.valueOf(uri).contains("com.android.providers");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && goForKitKat){
            return getPathForV19AndUp(ctx,uri);
        }else{
            return getPathForPreV19(ctx, uri);
        }
    }

}
