/*
 * Shows one of four instruction page images, chosen by the "index" argument, with 0 to 3 giving
 * pages 1 to 4.
 */
package brividor.pinpoints;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class InstructionFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.instruction_fragment, container, false);
        Bundle args = getArguments();
        // A missing key reads as 0, and any value outside 0 to 3 falls back to the first page; the
        // arguments bundle itself must be set.
        int index = args.getInt("index", 0);
        // index is reused to hold the drawable resource ID that is shown below.
        switch(index){
            case 0:
                index = R.drawable.page_1;
                break;
            case 1:
                index = R.drawable.page_2;
                break;
            case 2:
                index = R.drawable.page_3;
                break;
            case 3:
                index = R.drawable.page_4;
                break;
            default:
                index = R.drawable.page_1;
                break;
        }
        ((ImageView) rootView.findViewById(R.id.instruction_image_view)).setImageDrawable(getResources().getDrawable(index));
        return rootView;
    }
}
