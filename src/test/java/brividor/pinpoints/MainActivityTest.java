/*
 * Tests MainActivity and InstructionActivity under Robolectric. It also provides static helpers
 * that AddLocationTest reuses: addRow writes a place through SqliteTable with the coordinates 12.5
 * and 77.6, onlyRow reads the oldest row back, and launch, grid and tap drive the launcher. The
 * helpers use the app's own database name and version, so whatever the tests write is what the
 * activities load. Map tiles are tested against a local StaticMapServer, and the download tests
 * poll the looper until the tile's spinner hides.
 */
package brividor.pinpoints;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import brividor.pinpoints.database.DbConfig;
import brividor.pinpoints.database.SqliteTable;
import brividor.pinpoints.models.Location;
import staticmap.StaticMapServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each call makes a new helper; this is fine because every SqliteTable operation closes the
     * helper itself.
     */
    private static SqliteTable table() {
        return new SqliteTable(RuntimeEnvironment.getApplication(), DbConfig.DATABASE_NAME, DbConfig.DATABASE_VERSION);
    }

    static void addRow(String title, String description) {
        table().insert(new Location(title, description, "12.5", "77.6"));
    }

    /** The first row, or null when there is none. */
    static Location onlyRow() {
        ArrayList<Object> rows = table().findAll();
        // findAll orders by ID, so index 0 is the first row added. With several rows, this is not
        // the only one.
        return rows.isEmpty() ? null : (Location) rows.get(0);
    }

    static MainActivity launch() {
        // setup runs through onResume, so loadLocations has already filled the grid.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    static GridView grid(MainActivity activity) {
        return activity.findViewById(R.id.location_grid);
    }

    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherListsSavedPlacesAsTiles() {
        addRow("Home", "Where I live");
        addRow("Work", "Office");
        GridView grid = grid(launch());

        assertEquals(2, grid.getChildCount());
        assertEquals("Home", text(grid.getChildAt(0), R.id.add_location_name_tv));
        // The second tile shows the description Office, so each tile displays both the title and
        // the description.
        assertEquals("Office", text(grid.getChildAt(1), R.id.add_location_place_tv));
    }

    private static void longPress(MainActivity activity, int position) {
        GridView grid = grid(activity);
        // The long-press listener is called directly, with the tile at that position as its view.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, 0);
        shadowOf(activity.getMainLooper()).idle();
    }

    static void tap(MainActivity activity, int position) {
        GridView grid = grid(activity);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        shadowOf(activity.getMainLooper()).idle();
    }

    /**
     * Long-pressing A marks it and shows the control. Tapping C then marks C instead of opening
     * it. Deleting removes A and C, leaving only B in both the grid and the table.
     */
    @Test
    public void markedTilesAreDeletedAndGridReloads() {
        addRow("A", "");
        addRow("B", "");
        addRow("C", "");
        MainActivity activity = launch();
        longPress(activity, 0);
        tap(activity, 2);

        assertEquals(View.VISIBLE, grid(activity).getChildAt(0).findViewById(R.id.selection).getVisibility());
        assertEquals(View.VISIBLE, grid(activity).getChildAt(2).findViewById(R.id.selection).getVisibility());
        // No activity was started, so taps in marking mode never open a place.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.delete_button).performClick();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(1, grid(activity).getChildCount());
        assertEquals("B", text(grid(activity).getChildAt(0), R.id.add_location_name_tv));
        assertEquals("B", onlyRow().getTitle());
        assertEquals(1, table().findAll().size());
    }

    /**
     * With one tile, a long press followed by a tap unmarks the last mark. The control hides, and
     * the next tap opens the place again.
     */
    @Test
    public void unmarkingLastTileHidesDeleteAndTapOpensPlaceAgain() {
        addRow("A", "");
        MainActivity activity = launch();
        longPress(activity, 0);
        tap(activity, 0);

        assertEquals(View.GONE, activity.findViewById(R.id.delete_button).getVisibility());
        // An unmarked tile keeps its selection view INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, grid(activity).getChildAt(0).findViewById(R.id.selection).getVisibility());
        tap(activity, 0);
        Location opened = (Location) shadowOf(activity).getNextStartedActivity().getSerializableExtra("selected_location_for_editing");
        assertEquals("A", opened.getTitle());
    }

    @Test
    public void instructionsPageThroughFourPages() {
        MainActivity main = launch();
        main.findViewById(R.id.instructions_button).performClick();
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.instruction_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumping to the last page without animation makes the pager create that page's fragment
        // right away.
        pager.setCurrentItem(3, false);
        shadowOf(activity.getMainLooper()).idle();

        // The fragments are searched by their index argument, because their order in the manager
        // is not a page number.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("index") == 3) {
                ImageView image = page.getView().findViewById(R.id.instruction_image_view);
                // The top-left pixel of the last page's image must have this exact colour.
                assertEquals(Color.rgb(0x8e, 0x24, 0xaa), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
                return;
            }
        }
        // Reached only when no fragment has index 3.
        throw new AssertionError("page 3 not shown");
    }

    @After
    public void clearProxy() {
        // Removes both HTTP proxy properties after every test, so a setting made in one test does
        // not reach the next.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Waits for the tile's download task, which hides the spinner when it ends. */
    private static View tileAfterDownload(MainActivity activity) throws InterruptedException {
        // Polls up to 500 times at 10 ms each, about 5 s in all, idling the looper each round so
        // the task's result can reach the tile.
        for (int i = 0; i < 500 && grid(activity).getChildAt(0).findViewById(R.id.tile_spinner).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(activity.getMainLooper()).idle();
        }
        View tile = grid(activity).getChildAt(0);
        // If the spinner is still visible after the time runs out, the download never finished and
        // the test fails here.
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.tile_spinner).getVisibility());
        return tile;
    }

    @Test
    public void tileShowsAndCachesDownloadedMap() throws Exception {
        // Port 0 lets the system pick any free port.
        HttpServer server = StaticMapServer.start(0);
        try {
            addRow("Home", "");
            MainActivity activity = launch();
            Bitmap shown = ((BitmapDrawable) ((ImageView) tileAfterDownload(activity).findViewById(R.id.tile_map_image)).getDrawable()).getBitmap();

            // The downloaded map is shown 200 pixels wide.
            assertEquals(200, shown.getWidth());
            // The tile also caches the map under the place's map path.
            assertTrue(new File(onlyRow().getMapImagePath(activity)).exists());
        } finally {
            // The server stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadHidesSpinnerAndCachesNothing() throws Exception {
        // Starting the server and stopping it at once leaves nothing to answer, so the tile's
        // download fails.
        StaticMapServer.start(0).stop(0);
        addRow("Home", "");
        MainActivity activity = launch();

        // The failed download shows no map image.
        assertNull(((ImageView) tileAfterDownload(activity).findViewById(R.id.tile_map_image)).getDrawable());
        // A failed download must not leave a cache file behind.
        assertFalse(new File(onlyRow().getMapImagePath(activity)).exists());
    }

    @Test
    public void tileWithStoredPhotoShowsItWithoutDownload() throws IOException {
        addRow("Home", "");
        Location location = onlyRow();
        Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        FileOutputStream out = new FileOutputStream(location.getLocationImagePath(RuntimeEnvironment.getApplication()));
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        View tile = grid(launch()).getChildAt(0);

        // The spinner is already hidden at launch, without any polling, so no download was
        // started.
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.tile_spinner).getVisibility());
        // The tile shows the stored green photo in place of a map.
        assertEquals(Color.GREEN, ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.tile_map_image)).getDrawable()).getBitmap().getPixel(0, 0));
    }
}
