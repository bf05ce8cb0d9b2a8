/*
 * Builds a ViewPager in code and gives it a FragmentPagerAdapter with a fixed count of four pages.
 * Each page is a new InstructionFragment whose arguments carry its position, 0 to 3, under the key
 * "index", so the fragment can choose its content from that number alone.
 */
package brividor.pinpoints;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Pages through the four instruction pages, each an InstructionFragment with its "index".
 */
public class InstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        // The pager needs an ID because the fragment adapter places its fragments in the pager's
        // container by that ID and finds them again by it.
        pager.setId(R.id.instruction_pager);
        setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putInt("index", position);
                Fragment fragment = new InstructionFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
    }
}
