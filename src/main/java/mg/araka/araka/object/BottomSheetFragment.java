/*
 * Shows the fragment_bottom_sheet_dialog layout as a bottom sheet dialog, adding nothing beyond
 * inflating that layout.
 */
package mg.araka.araka.object;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mg.araka.araka.R;

public class BottomSheetFragment  extends BottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Passes false for attachToRoot since the fragment framework adds the returned view to the
     * sheet itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View selectedView = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
        return selectedView;
    }
}
