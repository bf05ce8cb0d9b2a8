/*
 * Drives AddLocation through its real layout: it types into fields, clicks buttons, feeds results
 * back with receiveResult, and then reads the outcome from the database, toasts, dialogs, the map
 * camera and stored files. Rows are added and read through MainActivityTest's helpers, so both
 * test classes see the same database. Every helper idles the main looper after it acts, so posted
 * work such as map callbacks has run before anything is asserted. A content provider nested here
 * plays a gallery app for the photo tests.
 */
package brividor.pinpoints;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import brividor.pinpoints.models.Location;
import brividor.pinpoints.utils.FileRemoveActivity;

import static brividor.pinpoints.MainActivityTest.addRow;
import static brividor.pinpoints.MainActivityTest.onlyRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmap decoding, drawing, compression and pixel reads, which the
 * photo tests depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddLocationTest {

    /**
     * open(null) starts a new, empty place. An intent carrying the editing extra, or a maps link,
     * starts the other two modes.
     */
    private static AddLocation open(Intent intent) {
        AddLocation activity = Robolectric.buildActivity(AddLocation.class, intent).setup().get();
        // Runs posted tasks, such as work the activity queued while it was created, before the
        // test looks at it.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return field(activity, id).getText().toString();
    }

    private static void type(Activity activity, String title, String description, String latitude, String longitude) {
        field(activity, R.id.edit_text_title).setText(title);
        field(activity, R.id.edit_text_description).setText(description);
        field(activity, R.id.edit_text_latitude).setText(latitude);
        field(activity, R.id.edit_text_longitude).setText(longitude);
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.save_or_update_button).performClick();
    }

    /**
     * getMapAsync hands over the map in a callback. The one-slot array lets the lambda store it,
     * and idling the looper makes the callback run before the camera is read.
     */
    private static CameraPosition camera(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.add_location_map_view)).getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(activity.getMainLooper()).idle();
        return map[0].getCameraPosition();
    }

    /** Grants a location permission; GPS has a fix at (10, 20) within 50 m, the network one at (30, 40) within 5 m. */
    private static void lastKnownFixes(boolean locationOn) {
        // Without this permission, AddLocation has no access to the fixes below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        for (int i = 0; i < 2; i++) {
            android.location.Location fix = new android.location.Location(providers[i]);
            fix.setLatitude(10 + 20 * i);
            fix.setLongitude(20 + 20 * i);
            fix.setAccuracy(50 - 45 * i);
            // Passing false turns both providers off, which is the case in which
            // Utils.checkGPSSetting shows its dialog.
            shadowOf(manager).setProviderEnabled(providers[i], locationOn);
            shadowOf(manager).setLastKnownLocation(providers[i], fix);
        }
    }

    @Test
    public void savingTypedPlaceAddsRowAndCloses() {
        AddLocation activity = open(null);
        type(activity, "Home", "Where I live", "12.5", "77.6");
        save(activity);

        Location saved = onlyRow();
        // Joining the four values with | lets one assert show every stored field at once.
        assertEquals("Home|Where I live|12.5|77.6", saved.getTitle() + "|" + saved.getDescription() + "|" + saved.getLatitude() + "|" + saved.getLongitude());
        assertEquals("Locaion added", ShadowToast.getTextOfLatestToast());
        // After a successful save, the screen closes itself.
        assertTrue(activity.isFinishing());
    }

    /**
     * An empty title and an empty longitude each get their own error. The valid latitude 12.5 gets
     * none, and an empty description is allowed.
     */
    @Test
    public void emptyTitleOrCoordinateShowsItsErrorAndSavesNothing() {
        AddLocation activity = open(null);
        type(activity, "", "", "12.5", "");
        save(activity);

        assertEquals(activity.getString(R.string.error_invalid_title), field(activity, R.id.edit_text_title).getError().toString());
        assertNull(field(activity, R.id.edit_text_latitude).getError());
        assertEquals(activity.getString(R.string.error_invalid_longitude), field(activity, R.id.edit_text_longitude).getError().toString());
        // Nothing was saved, and the screen stays open so the user can correct it.
        assertNull(onlyRow());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tappedTileOpensPrefilledAndUpdatesItsRow() throws IOException {
        lastKnownFixes(true);
        addRow("Home", "Old");
        Location location = onlyRow();
        // An empty file is enough to stand as the place's cached map; the update must remove it.
        File cachedMap = new File(location.getMapImagePath(RuntimeEnvironment.getApplication()));
        new FileOutputStream(cachedMap).close();
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.tap(main, 0);

        AddLocation activity = open(shadowOf(main).getNextStartedActivity());
        assertEquals("Home", text(activity, R.id.edit_text_title));
        // In editing mode, the save button reads Update.
        assertEquals("Update", ((Button) activity.findViewById(R.id.save_or_update_button)).getText().toString());
        field(activity, R.id.edit_text_description).setText("New");
        save(activity);

        // The same ID shows the row was updated in place, not inserted again.
        assertEquals(location.getId(), onlyRow().getId());
        assertEquals("New", onlyRow().getDescription());
        // The fixes set above sit at 30 and 10, yet the stored 12.5 remains, so an edited place
        // keeps its own coordinates.
        assertEquals(12.5, Double.parseDouble(onlyRow().getLatitude()), 0);
        assertFalse(cachedMap.exists());
        assertEquals("Location Updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedCoordinatesMoveMapAndCameraMovesFillRoundedCentre() {
        AddLocation activity = open(null);
        type(activity, "", "", "12.9715987", "77.5945627");
        // Moving focus is what makes AddLocation read the typed pair and move the map.
        field(activity, R.id.edit_text_longitude).requestFocus();

        CameraPosition camera = camera(activity);
        assertEquals(12.9715987, camera.target.latitude, 0);
        assertEquals(77.5945627, camera.target.longitude, 0);
        assertEquals(12, camera.zoom, 0);
        // The camera's move writes the centre back to six decimals: 12.9715987 becomes 12.971599
        // and 77.5945627 becomes 77.594563.
        assertEquals("12.971599 77.594563", text(activity, R.id.edit_text_latitude) + " " + text(activity, R.id.edit_text_longitude));

        // A lone sign is not a number yet: the map stays where it was.
        field(activity, R.id.edit_text_latitude).setText("-");
        field(activity, R.id.edit_text_latitude).requestFocus();
        assertEquals(12.9715987, camera(activity).target.latitude, 0);
    }

    /**
     * The network fix at 5 m beats the GPS fix at 50 m, so the camera goes to latitude 30 at zoom
     * 14. The field then reads 30.000000, again with six decimals.
     */
    @Test
    public void withLocationPermissionMapGoesToMostAccurateFix() {
        lastKnownFixes(true);
        AddLocation activity = open(null);

        CameraPosition camera = camera(activity);
        assertEquals(30, camera.target.latitude, 0);
        assertEquals(14, camera.zoom, 0);
        assertEquals("30.000000", text(activity, R.id.edit_text_latitude));
    }

    @Test
    public void locationOffTellsUserAndOffersSettings() {
        // Both providers are off, so opening the screen brings up the location dialog.
        lastKnownFixes(false);
        AddLocation activity = open(null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is turned off", shadowOf(dialog).getMessage().toString());
        // The positive button must open the system's location settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Clicks the place search box and checks that it asked for a place pick. It then returns
     * resultCode with a name and coordinates as extras; the longitude is always 77.59.
     */
    private static void pickPlace(Activity activity, int resultCode, String name, double latitude) {
        activity.findViewById(R.id.place_autocomplete_search_input).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceAutocompleteFragment.ACTION_PICK_PLACE, request.getAction());
        shadowOf(activity).receiveResult(request, resultCode, new Intent().putExtra("name", name).putExtra("latitude", latitude).putExtra("longitude", 77.59));
    }

    /**
     * The first pick moves the map to zoom 15 and fills the empty description with the place name.
     * The second pick moves the map again but leaves the description alone because it already has
     * text.
     */
    @Test
    public void pickedPlaceMovesMapAndNamesOnlyAnEmptyDescription() {
        AddLocation activity = open(null);
        pickPlace(activity, Activity.RESULT_OK, "Cubbon Park", 12.97);

        assertEquals(12.97, camera(activity).target.latitude, 0);
        assertEquals(15, camera(activity).zoom, 0);
        assertEquals("Cubbon Park", text(activity, R.id.edit_text_description));

        pickPlace(activity, Activity.RESULT_OK, "Lalbagh", 12.95);
        assertEquals(12.95, camera(activity).target.latitude, 0);
        assertEquals("Cubbon Park", text(activity, R.id.edit_text_description));
    }

    /**
     * A result code other than RESULT_OK must leave both the map and the description untouched.
     */
    @Test
    public void placeSearchErrorChangesNothing() {
        AddLocation activity = open(null);
        pickPlace(activity, 2, "Cubbon Park", 12.97);

        // This test sets no fix, so the camera is still at latitude 0.
        assertEquals(0, camera(activity).target.latitude, 0);
        assertEquals("", text(activity, R.id.edit_text_description));
    }

    /**
     * The package manager query shows that the manifest sends such view links to AddLocation.
     */
    @Test
    public void mapsLinkOpensAddScreenAtItsCoordinates() {
        lastKnownFixes(true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=loc:12.5,77.6%20(Home)"));
        assertEquals(AddLocation.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link, 0).get(0).activityInfo.name);
        AddLocation activity = open(link);

        // Fixes are available in this test, yet the link's pair 12.5 and 77.6 fills the fields, at
        // zoom 12.
        assertEquals(12.5, Double.parseDouble(text(activity, R.id.edit_text_latitude)), 0);
        assertEquals(77.6, Double.parseDouble(text(activity, R.id.edit_text_longitude)), 0);
        assertEquals(12, camera(activity).zoom, 0);
    }

    @Test
    public void mapsLinkWithoutCoordinatesOpensEmpty() {
        // A query with no loc: part, or with only one number after it, leaves both coordinate
        // fields empty.
        for (String query : new String[]{"Bangalore", "loc:12.5"}) {
            AddLocation activity = open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + query)));

            assertEquals("", text(activity, R.id.edit_text_latitude) + text(activity, R.id.edit_text_longitude));
        }
    }

    /** A gallery app's provider: serves one image file and a MediaStore DATA path, null when it has none. */
    public static class Gallery extends ContentProvider {
        /**
         * These fields are static because setupContentProvider creates its own instance; the test
         * sets them before each result arrives.
         */
        static File image;
        /**
         * This is null until the test sets it, and the query then returns a row whose DATA is
         * null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the same image read-only, whatever URI is asked for.
            return ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // There is always exactly one row, so only its value differs between the two picks.
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Clicking the photo starts a chooser for a result. The returned intent is the one a result
     * must be sent back to.
     */
    private static Intent choosePhoto(Activity activity) {
        activity.findViewById(R.id.photo_saved).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Bitmap shownPhoto(Activity activity) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.photo_saved)).getDrawable()).getBitmap();
    }

    @Test
    public void galleryPhotoIsScaledTurnedCroppedAndSavedAsPng() throws IOException {
        // 4400x800, red left half and blue right half, EXIF "rotate 90": decoded at a quarter
        // (1100x200), scaled to 1000x182, turned to 182x1000, cut to the centred 182x182 square.
        Bitmap source = Bitmap.createBitmap(4400, 800, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Paints the right half blue, so the test can later tell which way the picture was turned.
        new Canvas(source).drawRect(2200, 0, 4400, 800, blue);
        Gallery.image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(Gallery.image);
        source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Writes the orientation tag into the saved JPEG, which AddLocation can read only through
        // a real file path.
        ExifInterface exif = new ExifInterface(Gallery.image.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Registers the provider under the authority that the picked URI uses.
        Robolectric.setupContentProvider(Gallery.class, "brividor.test.gallery");
        AddLocation activity = open(null);
        Uri picked = Uri.parse("content://brividor.test.gallery/picked");

        // Without a readable path there is no EXIF: the photo shows unturned, blue on the right.
        shadowOf(activity).receiveResult(choosePhoto(activity), Activity.RESULT_OK, new Intent().setData(picked));
        // Blue at x 160 means the right half is still on the right, so the picture was not turned.
        assertTrue(Color.blue(shownPhoto(activity).getPixel(160, 20)) > 200);
        // For a downloads document URI, getRealPathFromURI gives an empty string.
        assertEquals("", AddLocation.getRealPathFromURI(activity, Uri.parse("content://com.android.providers.downloads.documents/document/1234")));

        // Now the query yields the file's path, so its EXIF turn is applied.
        Gallery.path = Gallery.image.getPath();
        shadowOf(activity).receiveResult(choosePhoto(activity), Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = shownPhoto(activity);
        assertEquals("182x182", shown.getWidth() + "x" + shown.getHeight());
        // A 90-degree clockwise turn puts the red left half on top and the blue right half below,
        // so (91, 20) is red and (91, 160) is blue.
        assertTrue(Color.red(shown.getPixel(91, 20)) > 200 && Color.blue(shown.getPixel(91, 160)) > 200);

        type(activity, "Home", "", "12.5", "77.6");
        save(activity);
        // PNG files begin with one non-letter byte followed by the letters PNG, so bytes 1 to 3
        // show the stored format.
        byte[] header = new byte[4];
        FileInputStream stored = new FileInputStream(onlyRow().getLocationImagePath(activity));
        stored.read(header);
        stored.close();
        assertEquals("PNG", new String(header, 1, 3));
    }

    @Test
    public void chooserOffersRemoveOncePhotoShowsAndRemoveDeletesIt() {
        addRow("Home", "");
        Location location = onlyRow();
        File photo = new File(location.getLocationImagePath(RuntimeEnvironment.getApplication()));
        AddLocation activity = open(new Intent().putExtra("selected_location_for_editing", location));

        Intent chooser = choosePhoto(activity);
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a gallery request for any image type.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getAction());
        // With no photo shown, the camera is the only extra option in the chooser.
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        Bitmap thumbnail = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The camera returns its picture as a bitmap in the "data" extra.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        // A 300x200 thumbnail shows 200 wide, the length of its shorter side.
        assertEquals(200, shownPhoto(activity).getWidth());
        save(activity);
        // Saving writes the shown photo to the place's photo file.
        assertTrue(photo.exists());

        activity = open(new Intent().putExtra("selected_location_for_editing", location));
        chooser = choosePhoto(activity);
        // Once a photo is shown, a second extra option appears, which is the remove activity.
        Intent remove = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[1];
        FileRemoveActivity removeActivity = Robolectric.buildActivity(FileRemoveActivity.class, remove).create().get();
        // Passes the remove activity's result code back as the chooser's result, with no data.
        shadowOf(activity).receiveResult(chooser, shadowOf(removeActivity).getResultCode(), null);

        assertNull(((ImageView) activity.findViewById(R.id.photo_saved)).getDrawable());
        assertFalse(photo.exists());
    }
}
