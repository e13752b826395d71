/*
 * Binds a list of AlertData records to rows inflated from the alert_list layout and passes taps
 * and long presses on a row to the two listener interfaces, along with the row's adapter position.
 * The adapter keeps the list given to its constructor and changes it in place through removeItem,
 * restoreItem and removeAllItem. Each of those changes is followed by the matching notify call, so
 * the RecyclerView redraws or animates only the rows involved.
 */
package mg.araka.araka;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mg.araka.araka.object.AlertData;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.MyViewHolder> {

    /**
     * Holds the caller's list by reference, so removals and insertions made here are also seen by
     * whoever passed it in.
     */
    private List<AlertData> alertList;
    private RecyclerViewClickListener mListener;
    private RecyclerViewLongClickListener mLongListener;
    private Context context;

    public interface RecyclerViewClickListener {
        void onClick(View view, int position);
    }

    public interface RecyclerViewLongClickListener {
        void onLongClick(View view, int position);
    }

    /**
     * Registers itself as both click and long-click listener on the whole row view, so a press
     * anywhere on the row reaches onClick or onLongClick below.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView alertCar, alertDate, alertDesc, alertSpeed,alertLat,alertLon,alertAlt;
        public RelativeLayout viewBackground, viewForeground;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            alertCar = view.findViewById(R.id.alertCar);
            alertDate = view.findViewById(R.id.alertDate);
            alertDesc = view.findViewById(R.id.alertDesc);
            alertSpeed = view.findViewById(R.id.alertSpeed);
            alertLat = view.findViewById(R.id.alertLat);
            alertLon = view.findViewById(R.id.alertLon);
            alertAlt = view.findViewById(R.id.alertAlt);

            viewBackground = view.findViewById(R.id.view_background);
            viewForeground = view.findViewById(R.id.view_foreground);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is RecyclerView.NO_POSITION (-1) while the list is being refreshed.
            if (getAdapterPosition() != RecyclerView.NO_POSITION)
                mListener.onClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as consumed, so Android does not fire an
            // ordinary click after it.
            mLongListener.onLongClick(v, getAdapterPosition());
            return true;
        }
    }


    public AlertListAdapter(Context context, List<AlertData> alertList, RecyclerViewClickListener listener, RecyclerViewLongClickListener longListener) {
        this.context = context;
        this.alertList = alertList;
        this.mListener = listener;
        this.mLongListener = longListener;


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alert_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes straight into alertList, so the list must only change together with
        // a notify call, or rows would show the wrong record.
        AlertData alert = alertList.get(position);
        holder.alertCar.setText(alert.getName());
        holder.alertDate.setText(alert.getDtTracker());
        // Speeds of 4 or less are shown as zero. For example, 3 displays "0 km/h" and 42 displays
        // "42 km/h".
        String speed = (alert.getSpeed() > 4 ? alert.getSpeed() + " km/h" : "0 km/h");
        holder.alertDesc.setText(alert.getEventDesc());
        holder.alertSpeed.setText(speed);
        // The coordinates and altitude are printed as they are, with only a unit suffix added.
        holder.alertLat.setText(alert.getLat()+"°");
        holder.alertLon.setText(alert.getLng()+"°");
        holder.alertAlt.setText(alert.getAltitude()+"m");

    }

    @Override
    public int getItemCount() {
        return alertList.size();
    }

    /**
     * The position must lie within the list, or List.remove throws IndexOutOfBoundsException;
     * later rows shift up by one.
     */
    public void removeItem(int position) {
        alertList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position);
    }

    /**
     * Calling this with the same alert and position that removeItem used undoes the removal; a
     * position equal to the list size appends.
     */
    public void restoreItem(AlertData alert, int position) {
        alertList.add(position, alert);
        // notify item added by position
        notifyItemInserted(position);
    }

    /**
     * Clearing also empties the caller's list, and the whole set is redrawn because no single
     * range is affected.
     */
    public void removeAllItem() {
        alertList.clear();
        notifyDataSetChanged();
    }
}
