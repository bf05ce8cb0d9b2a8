/*
 * Static helpers the screens share: reading an EditText's text, showing or deleting an image file
 * by its path, and checking that some location provider is on before a screen depends on a
 * location fix. None of them keeps state; each one works only on the view, path or activity it is
 * given.
 */
package brividor.pinpoints.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

public class Utils {

    public static String getStringFromEditable(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Shows the image file at path and returns true, or returns false when there is none.
     */
    public static boolean getImageFromStorage(String path, ImageView imageView) {
        // A missing file returns false before any decoding, and the view keeps whatever image it
        // already had.
        if (!new File(path).exists()) {
            return false;
        }
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        return true;
    }

    public static void DeleteImage(String path) {
        // File.delete returns false instead of throwing when the file is absent. That result is
        // ignored, so deleting an image that was never stored does nothing.
        new File(path).delete();
    }

    /**
     * When neither GPS nor the network gives a location, tells the user and offers the system's
     * location settings.
     */
    public static void checkGPSSetting(final Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough; the dialog appears only when both are off.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Location is turned off")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // activity is final so that this listener can use it after checkGPSSetting
                        // has returned.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
