/*
 * Fills a ListView of device rows from RowItem objects. It inflates fragment_devices for each new
 * row and copies the vehicle id, last connection, info, odometer, speed and two icons into it.
 * getCount, getItem and getItemId read the itemList field, which setItemList can replace, and they
 * return 0 or null when that field is null.
 */
package mg.araka.araka.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mg.araka.araka.R;
import mg.araka.araka.object.RowItem;

public class CustomListViewAdapter extends ArrayAdapter<RowItem> {

    private Context context;
    private List<RowItem> itemList;

    public CustomListViewAdapter(Context context, int resourceId,
                                 List<RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.itemList = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        ImageView imageView;
        TextView txtVehicle;
        TextView txtLastConn;
        TextView txtOdometre;
        TextView txtInfos;
        TextView txtSpeed;

        ImageView iconView;
    }

    public int getCount() {
        if (this.itemList != null)
            return itemList.size();

        return 0;
    }

    public RowItem getItem(int position) {
        if (this.itemList != null)
            return itemList.get(position);

        return null;
    }

    public long getItemId(int position) {
        // The item's hashCode is used as the id, so equal items share an id, and ids are not
        // guaranteed to be unique.
        if (this.itemList != null)
            return this.itemList.get(position).hashCode();
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old contents, which is why every field is set again below.
        View view = convertView;
        if(null == view){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.fragment_devices, null);
        }

        // No null check is needed here because the ListView asks only for positions below
        // getCount, which is 0 when the list is null.
        RowItem rowItem = itemList.get(position);


        ((TextView) view.findViewById(R.id.vehicule_id)).setText(rowItem.getVehicleId());
        ((TextView) view.findViewById(R.id.last_connect)).setText(rowItem.getLastConn());
        ((TextView) view.findViewById(R.id.info)).setText(rowItem.getInfos());
        ((TextView) view.findViewById(R.id.odometre)).setText(rowItem.getOdometre());
        ((TextView) view.findViewById(R.id.speed)).setText(rowItem.getSpeed());
        ((ImageView) view.findViewById(R.id.icon_connect)).setImageResource(rowItem.getIconCon());
        ((ImageView) view.findViewById(R.id.icon_vehicule)).setImageResource(rowItem.getImageId());
        return view;
    }

    public List<RowItem> getItemList() {
        return itemList;
    }

    /**
     * Only this field changes, and the adapter is not notified. The ListView redraws after
     * notifyDataSetChanged, and inherited ArrayAdapter methods such as add still work on the list
     * given to the constructor.
     */
    public void setItemList(List<RowItem> listeDispositif) {
        this.itemList = listeDispositif;
    }

}
