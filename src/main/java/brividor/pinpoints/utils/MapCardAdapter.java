/*
 * Feeds location tiles to a list or grid from the whole Location table, which is read once when
 * the adapter is built. Each getView call inflates a tile and fills in its title and description.
 * It then shows a stored photo or a cached map image, or else starts a background download of a
 * static map. That map is displayed and saved as the cached image for later calls. A boolean array
 * sized from the loaded rows tracks which positions are selected; setChecked and removeChecked
 * update it, and batchDelete deletes the selected rows by ID and then clears every flag.
 */
package brividor.pinpoints.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import brividor.pinpoints.R;
import brividor.pinpoints.database.DbConfig;
import brividor.pinpoints.database.SqliteTable;
import brividor.pinpoints.models.Location;
import brividor.pinpoints.models.StaticMapTaskParams;

public class MapCardAdapter extends BaseAdapter {

    /**
     * Column name passed to SqliteTable.delete and matched against each Location's getId value.
     */
    private static final String mLocationTablePrimaryKey = "ID";
    private Context mContext;
    /**
     * Rows loaded in the constructor; each element is cast to Location, and its indices line up
     * with checkedStates.
     */
    private ArrayList<Object> locations;
    private Typeface dinPro;
    private Typeface helveticaNeueThin;
    /**
     * One flag per loaded row, deciding whether the selection overlay shows; its length is fixed
     * at construction, so positions must stay below that row count.
     */
    private boolean checkedStates[];
    private View.OnClickListener tileOnClickListener;

    public MapCardAdapter(Context c) {
        mContext = c;
        // The row list is read only here; nothing else in this class reloads it.
        SqliteTable sqliteTable = new SqliteTable(mContext, DbConfig.DATABASE_NAME, DbConfig.DATABASE_VERSION);
        locations = sqliteTable.findAll();
        checkedStates = new boolean[locations.size()];

        Arrays.fill(checkedStates, false);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    /**
     * Callers get no item or id from these methods; instead, the Location is attached to each tile
     * as its tag.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Stays null when there are no rows, so that case returns a null view.
        View tile = null;

        if (!(locations.isEmpty())) {

            Location location = (Location) locations.get(position);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A fresh tile is inflated on every call, and convertView is not reused.
            tile = inflater.inflate(R.layout.tile, null);

            final TextView titleTextView = (TextView) tile.findViewById(R.id.add_location_name_tv);

            final TextView descriptionTextView = (TextView) tile.findViewById(R.id.add_location_place_tv);

            // Fonts are loaded from assets on each getView call; only the thin face is applied to
            // the text views.
            dinPro = Typeface.createFromAsset(mContext.getAssets(), "fonts/DINPro.ttf");
            helveticaNeueThin = Typeface.createFromAsset(mContext.getAssets(), "fonts/HelveticaNeue-Thin.otf");

            titleTextView.setTypeface(helveticaNeueThin);
            descriptionTextView.setTypeface(helveticaNeueThin);

            titleTextView.setText(location.getTitle());
            descriptionTextView.setText(location.getDescription());

            // The tag lets click handlers recover the Location from the tile view.
            tile.setTag(location);

            ImageView tileMapImage = (ImageView) tile.findViewById(R.id.tile_map_image);
            ProgressBar spinner = (ProgressBar) tile.findViewById(R.id.tile_spinner);

            // Prefer the stored location photo, then a cached map image, else download a map thumbnail
            if (!Utils.getImageFromStorage(location.getLocationImagePath(mContext), tileMapImage)) {
                if (!Utils.getImageFromStorage(location.getMapImagePath(mContext), tileMapImage)) {
                    // The spinner stays visible until the download task's onPostExecute hides it.
                    spinner.setVisibility(View.VISIBLE);
                    new getGoogleMapThumbnail(mContext).execute(new StaticMapTaskParams(location, spinner, tileMapImage));
                }
            }

            // The overlay uses INVISIBLE rather than GONE, so the tile's layout stays the same
            // whether or not it is selected.
            if (checkedStates[position]) {
                tile.findViewById(R.id.selection).setVisibility(View.VISIBLE);
            } else {
                tile.findViewById(R.id.selection).setVisibility(View.INVISIBLE);
            }
        }

        return tile;
    }

    public void setChecked(int position) {
        checkedStates[position] = true;
        Log.v("CheckedStates", checkedStates.toString());
    }

    /**
     * Clears one flag and reports whether any flag is still set by comparing the array with an
     * all-false array of equal length. For example, [true,false,true] cleared at position 0
     * becomes [false,false,true] and returns true, while clearing the last set flag returns false.
     */
    public boolean removeChecked(int position) {
        checkedStates[position] = false;

        boolean[] falseArray = new boolean[checkedStates.length];
        Arrays.fill(falseArray, false);

        return !Arrays.equals(checkedStates, falseArray);
    }

    /**
     * Opens a table helper for each selected row and deletes that row by its ID; the flags are
     * cleared afterwards so the next selection starts empty.
     */
    public void batchDelete() {
        for (int i = 0; i < checkedStates.length; i++) {
            if (checkedStates[i]) {
                Location location = (Location) locations.get(i);
                SqliteTable sqliteTable = new SqliteTable(mContext, DbConfig.DATABASE_NAME, DbConfig.DATABASE_VERSION);
                sqliteTable.delete(MapCardAdapter.mLocationTablePrimaryKey, String.valueOf(location.getId()));
            }
        }
        Arrays.fill(checkedStates, false);
    }

    /**
     * Fetches over the network off the UI thread and applies the result on it; the fields are
     * filled in doInBackground and read in onPostExecute, which AsyncTask runs afterwards.
     */
    class getGoogleMapThumbnail extends AsyncTask<StaticMapTaskParams, Void, Bitmap> {

        private Context context;
        private ProgressBar spinner;
        private Location location;
        private ImageView imageView;

        public getGoogleMapThumbnail(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(StaticMapTaskParams... params) {

            // Stays null when the request or the decode fails, and onPostExecute treats that as no
            // image.
            Bitmap bmp = null;
            spinner = params[0].progressBar;
            location = params[0].location;
            imageView = params[0].imageView;

            HttpURLConnection urlConnection = null;
            try {
                // Centres the map on the location's coordinates at zoom 15, with a 200x200 pixel
                // image.
                URL googleMapUrl = new URL("http://maps.google.com/maps/api/staticmap?center=" + location.getLatitude() + "," + location.getLongitude() + "&zoom=15&size=200x200&sensor=false");
                urlConnection = (HttpURLConnection) googleMapUrl.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                bmp = BitmapFactory.decodeStream(in);

                in.close();

            } catch (IOException e) {
                // Failures are only printed; the task still finishes and returns null.
                e.printStackTrace();
            } finally {
                // The connection is disconnected on both the success and failure paths.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);

                // Writes to the same map image path that getView checks, so later tiles load the
                // image from storage instead of downloading it again.
                File mypath = new File(location.getMapImagePath(context));
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(mypath);
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs whether or not a bitmap arrived, so a failed download still hides the spinner.
            spinner.setVisibility(View.INVISIBLE);

        }
    }
}
