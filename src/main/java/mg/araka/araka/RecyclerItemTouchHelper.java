/*
 * Swipe and drag callback for a RecyclerView whose holders are AlertListAdapter.MyViewHolder. It
 * moves and draws only each holder's foreground layout, which keeps whatever lies behind it
 * visible. A finished swipe is reported to a listener together with the adapter position. The
 * allowed directions come from the constructor.
 */
package mg.araka.araka;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.RelativeLayout;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    // Elément
    private RecyclerItemTouchHelperListener listener;

    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every move without touching the adapter data.
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is null when a selection ends, hence the check.
        if (viewHolder != null) {
            // Every holder reaching these callbacks must be an AlertListAdapter.MyViewHolder,
            // otherwise the cast throws.
            RelativeLayout foregroundView = ((AlertListAdapter.MyViewHolder) viewHolder).viewForeground;

            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((AlertListAdapter.MyViewHolder) viewHolder).viewForeground;

        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final RelativeLayout foregroundView = ((AlertListAdapter.MyViewHolder) viewHolder).viewForeground;

        // Resets the foreground after the swipe or drag ends.
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        final RelativeLayout foregroundView = ((AlertListAdapter.MyViewHolder) viewHolder).viewForeground;

        // Only the foreground layout is passed, not the whole item, so only that layout shifts by
        // dX during a swipe.
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition returns NO_POSITION (-1) if the item is no longer laid out in the
        // adapter when the swipe completes.
        listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
    }

    public interface RecyclerItemTouchHelperListener {
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
