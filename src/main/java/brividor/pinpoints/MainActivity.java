/*
 * Shows the saved places in a grid through a MapCardAdapter and runs in two modes, told apart only
 * by whether the delete control is visible. While it is hidden, a tap opens the tapped place in
 * AddLocation for editing; while it is shown, a tap marks or unmarks that tile. The adapter is
 * rebuilt on every resume and after each batch delete, and rebuilding also hides the control, so
 * marking mode always ends there. addLocation, deleteChecked and showInstructions take a View
 * because they serve as click handlers for the layout's buttons.
 */
package brividor.pinpoints;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import brividor.pinpoints.models.Location;
import brividor.pinpoints.utils.MapCardAdapter;

/**
 * The launcher: the saved places as tiles. A tap opens a place for editing; a long press marks
 * it, and while any tile is marked a tap marks or unmarks one and the delete control shows.
 */
public class MainActivity extends AppCompatActivity {

    private GridView mGridView;
    private View mDeleteButton;
    private MapCardAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mGridView = (GridView) findViewById(R.id.location_grid);
        mDeleteButton = findViewById(R.id.delete_button);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View tile, int position, long id) {
                // Marking mode has no field of its own; the delete control's visibility is the
                // flag.
                if (mDeleteButton.getVisibility() != View.VISIBLE) {
                    Intent intent = new Intent(MainActivity.this, AddLocation.class);
                    // The tile's tag carries its Location, which is Serializable, so the whole
                    // place travels as an extra.
                    intent.putExtra("selected_location_for_editing", (Location) tile.getTag());
                    startActivity(intent);
                } else if (tile.findViewById(R.id.selection).getVisibility() == View.VISIBLE) {
                    // A false result means no tile is left marked. With one marked tile A, a tap
                    // on A unmarks it, hides the control, and the next tap opens A again.
                    if (!mAdapter.removeChecked(position)) {
                        mDeleteButton.setVisibility(View.GONE);
                    }
                    // Redraws the tiles so each selection mark matches the adapter's marked set.
                    mAdapter.notifyDataSetChanged();
                } else {
                    mAdapter.setChecked(position);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Returning true consumes the long press, so no item click follows it and the tile stays
        // marked.
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View tile, int position, long id) {
                mAdapter.setChecked(position);
                mAdapter.notifyDataSetChanged();
                mDeleteButton.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes places added or edited in AddLocation show up when the
        // user comes back.
        loadLocations();
    }

    private void loadLocations() {
        mAdapter = new MapCardAdapter(this);
        mGridView.setAdapter(mAdapter);
        // A new adapter starts with no tile marked, so the control must be hidden to match.
        mDeleteButton.setVisibility(View.GONE);
    }

    public void addLocation(View view) {
        startActivity(new Intent(this, AddLocation.class));
    }

    public void deleteChecked(View view) {
        // The grid is rebuilt from the table afterwards, so it shows what is actually left.
        mAdapter.batchDelete();
        loadLocations();
    }

    public void showInstructions(View view) {
        startActivity(new Intent(this, InstructionActivity.class));
    }
}
