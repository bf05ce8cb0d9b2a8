/*
 * Drives the app end to end in one Robolectric JVM. The static map server starts first, then the
 * launcher activity; the add screen is built from the intent that the main screen fires, then
 * filled in and saved. The main screen is then paused and resumed, and its looper is idled until
 * the grid's first spinner hides. Results are only printed; nothing is asserted.
 */
package brividor.pinpoints;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import staticmap.StaticMapServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, from the launcher activity that the manifest names,
 * with the static map stand-in running: adds a place through the add screen, as a user would,
 * and prints the main screen's tiles. Not part of the tests; run it with mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port. The server starts before any activity, so its proxy settings
        // are already in place when tiles ask for images.
        HttpServer server = StaticMapServer.start(0);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("brividor.pinpoints");
        // setup() takes the activity through create, start and resume, so the main screen and its
        // grid exist before the click below.
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        System.out.println("Started " + main.get().getLocalClassName());

        main.get().findViewById(R.id.add_button).performClick();
        // The click only records the intent, because Robolectric does not launch the next activity
        // itself. AddLocation is therefore built here from the intent that main fired.
        Activity add = Robolectric.buildActivity(AddLocation.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edit_text_title)).setText("Home");
        ((EditText) add.findViewById(R.id.edit_text_description)).setText("Where I live");
        ((EditText) add.findViewById(R.id.edit_text_latitude)).setText("12.5");
        ((EditText) add.findViewById(R.id.edit_text_longitude)).setText("77.6");
        add.findViewById(R.id.save_or_update_button).performClick();
        // Prints null if saving showed no toast.
        System.out.println("Saved Home at 12.5, 77.6: " + ShadowToast.getTextOfLatestToast());

        // Plays back the return from the add screen, so main's onPause and onResume run again.
        main.pause().resume();
        // Runs tasks already posted to the main thread, such as the map handed over by
        // MapFragment.
        shadowOf(main.get().getMainLooper()).idle();
        GridView grid = main.get().findViewById(R.id.location_grid);
        // Waits at most 1000 rounds of 10 ms, about 10 s, while the first spinner found in the
        // grid is still visible. Each round idles the looper so that work posted from other
        // threads is applied.
        for (int i = 0; i < 1000 && grid.findViewById(R.id.tile_spinner).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(main.get().getMainLooper()).idle();
        }
        System.out.println("Main screen: " + grid.getChildCount() + " tile(s)");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            ImageView image = tile.findViewById(R.id.tile_map_image);
            System.out.println("  " + ((TextView) tile.findViewById(R.id.add_location_name_tv)).getText()
                    + " | " + ((TextView) tile.findViewById(R.id.add_location_place_tv)).getText()
                    + " | image " + (image.getDrawable() == null ? "none" : image.getDrawable().getIntrinsicWidth() + "x" + image.getDrawable().getIntrinsicHeight()));
        }
        // stop(0) closes at once, but the http.proxyHost and http.proxyPort properties stay set
        // for the rest of the JVM.
        server.stop(0);
    }
}
