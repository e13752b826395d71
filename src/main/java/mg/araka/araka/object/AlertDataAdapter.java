/*
 * Feeds a list of alerts into a RecyclerView: onCreateViewHolder inflates one alert_list_item row
 * and caches its views in a holder, and onBindViewHolder copies the alert at a given position into
 * that row's text views. The adapter keeps the caller's list reference rather than a copy of its
 * own, so item count and content follow later changes to that list once the RecyclerView is
 * notified.
 */
package mg.araka.araka.object;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mg.araka.araka.R;

public class AlertDataAdapter extends RecyclerView.Adapter<AlertDataAdapter.AlertViewHolder> {

    private List<AlertData> alerts;

    public AlertDataAdapter(List<AlertData> alerts) {
        this.alerts = alerts;
    }

    /**
     * Looks up each child view once at creation, so rebinding a recycled row needs no further
     * findViewById calls.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        private TextView name;
        private TextView description;
        private TextView date;
        private TextView speed;
        private TextView latlon;

        public AlertViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            description = view.findViewById(R.id.description);
            date = view.findViewById(R.id.date_evnt);
            speed = view.findViewById(R.id.speed);
            thumbnail = view.findViewById(R.id.thumbnail);
            latlon = view.findViewById(R.id.latlon);
        }
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout parameters are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alert_list_item, parent, false);

        return new AlertViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        AlertData data = alerts.get(position);
        holder.name.setText(data.getName());
        holder.description.setText(data.getEventDesc());
        // String concatenation turns a null tracker time into the text null instead of throwing.
        holder.date.setText(data.getDtTracker() + "");
        holder.speed.setText(data.getSpeed() + " km/h");
        // Shows latitude then longitude, so 12.5 and 47.3 become 12.5°/47.3°.
        holder.latlon.setText(data.getLat() + "°" + "/" + data.getLng() + "°");

    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

}
