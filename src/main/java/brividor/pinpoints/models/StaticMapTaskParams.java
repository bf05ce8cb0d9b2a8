/*
 * Bundles a location with its tile's progress bar and image view, passed as the single argument to
 * the map thumbnail download task.
 */
package brividor.pinpoints.models;

import android.widget.ImageView;
import android.widget.ProgressBar;

public class StaticMapTaskParams {

    public Location location;
    public ProgressBar progressBar;
    public ImageView imageView;

    public StaticMapTaskParams(Location location, ProgressBar progressBar, ImageView imageView) {
        this.location = location;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }
}
