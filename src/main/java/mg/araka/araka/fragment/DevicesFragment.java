/*
 * Lists each device's last stored event from DatabaseHandler.getLastEvent(true), sorted by name,
 * in a one-column RecyclerView built by the inner DeviceAdapter. A header above the rows counts
 * the vehicles and names the account. DataLoadSync rereads the database, refills the shared mvt
 * list in place and updates the header, and a Handler runnable repeats it every 10 seconds between
 * onResume and onPause. A tap reaches onItemClick through the adapter's holder; when the event has
 * a timestamp, the device id goes to the host activity, which onAttach requires to implement
 * OnHeadlineSelectedListener. GridSpacingItemDecoration spaces the rows by 8 dp, converted to
 * pixels by dpToPx.
 */
package mg.araka.araka.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Collections;
import java.util.List;

import mg.araka.araka.AlertDialogManager;
import mg.araka.araka.R;
import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.object.EventData;

public class DevicesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = DevicesFragment.class.getSimpleName();

    public String ARAKA_HOST_NAME = "";

    private RecyclerView recyclerView;
    private DeviceAdapter mAdapter;
    TextView header;

    private Handler handler = new Handler();

    AlertDialogManager alert = new AlertDialogManager();

    DatabaseHandler db;

    View detailDeviceHeader;

    /**
     * Set in onAttach to the host activity; onItemClick calls it without a null check.
     */
    OnHeadlineSelectedListener mCallback;

    private String listdevice = "[\n" +
            "\t{\"devId\":\"000000000000000\",\n" +
            "\t\"address\":\"1 Rue Exemple, Ville Exemple, Quartier Exemple, Region Exemple, 000, Pays Exemple\",\n" +
            "\t\"odometer\":66857,\n" +
            "\t\"heading\":334,\n" +
            "\t\"icon\":\"data/user/objects/1887_b745173fffc28c033ecfc0f35be1b765.png\",\n" +
            "\t\"alt\":4,\n" +
            "\t\"plate\":\"0000XX\",\n" +
            "\t\"lon\":\"0.000000\",\n" +
            "\t\"cn\":0,\n" +
            "\t\"isActive\":true,\n" +
            "\t\"lastGPSTime\":\"2018-01-18 17:14:48\",\n" +
            "\t\"lastUpdTime\":\"2018-01-18 17:14:52\",\n" +
            "\t\"speed\":0,\n" +
            "\t\"name\":\"0000XX\",\n" +
            "\t\"ststr\":\"Connection Coupée\",\n" +
            "\t\"acct\":\"demo\",\n" +
            "\t\"lat\":\"0.000000\",\n" +
            "\t\"status\":\"Arrêt\"\n" +
            "\t}]";

    private TextView headerView;

    /**
     * The list object handed to DeviceAdapter; the refresh methods clear and refill it rather than
     * replacing it, so the adapter keeps showing current data.
     */
    private List<EventData> mvt;

    /**
     * Each argument is stored only when non-null, under url and objectsListData.
     */
    public static DevicesFragment newInstance(String s, String d) {
        DevicesFragment myFragment = new DevicesFragment();

        Bundle bundle = new Bundle();
        if(s != null)
            bundle.putString("url", s);
        if(d != null)
            bundle.putString("objectsListData", d);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            ARAKA_HOST_NAME = bundle.getString("url");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here so it exists before onCreateView, which queries it at once.
        db = new DatabaseHandler(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_devices, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_device));

        recyclerView = view.findViewById(R.id.recycler_view_device);
        headerView = view.findViewById(R.id.header);

        // The first load is synchronous so the adapter has data when it is built; the header stays
        // unset until DataLoadSync below.
        mvt = db.getLastEvent(true);

        // Read bundle of arguments
        readBundle(getArguments());

        Collections.sort(mvt, EventData.Comparators.NAME);

        // The fragment itself is the click listener, so holder clicks arrive in onItemClick with
        // the adapter position.
        mAdapter = new DeviceAdapter(getActivity(), DevicesFragment.this, mvt);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Runs on the main thread and sets the header; the same DataLoadSync is then repeated
        // every 10 seconds by runnable.
        DataLoadSync();
        handler.postDelayed(runnable, 10000);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // An event without a timestamp opens nothing and shows an information dialog instead.
        if(mvt.get(position).getTimestamp() != null){
            mCallback.onDeviceSelected(mvt.get(position).getDeviceId());
            // Stops the periodic refresh once a device is chosen; onResume posts it again when
            // this fragment resumes.
            handler.removeCallbacks(runnable);
        } else{
            alert.showAlertDialog(getContext(), "Information", "Aucune donnée disponible.", false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host activity does not implement the listener, the cast fails and is rethrown
            // with a message naming the context.
            mCallback = (OnHeadlineSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the refresh while paused; onDestroyView clears it too, since the runnable touches
        // this view's widgets.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //Ensure all queued runnables are removed with:
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps a single pending runnable even when one is already queued.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnHeadlineSelectedListener {
        void onDeviceSelected(String deviceId);
    }

    public DevicesFragment() {
    }

    /**
     * Binds EventData rows to device_item_row views; it holds the list by reference, so refills of
     * mvt appear after notifyDataSetChanged.
     */
    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.MyViewHolder>{

        private Context context;
        private List<EventData> deviceList;
        private AdapterView.OnItemClickListener onItemClickListener;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            public TextView name;
            public TextView gpsdate;
            public ImageView icon;
            public TextView speed;
            public TextView info;
            public TextView odometre;
            public ImageView cnx;


            public MyViewHolder(View view) {
                super(view);

                name = view.findViewById(R.id.deviceid);
                gpsdate = view.findViewById(R.id.gpsdate);
                icon = view.findViewById(R.id.icon);
                speed = view.findViewById(R.id.speed);
                info = view.findViewById(R.id.info);
                odometre = view.findViewById(R.id.odometre);
                cnx = view.findViewById(R.id.icon_connect);

                name.setOnClickListener(this);
                icon.setOnClickListener(this);
                gpsdate.setOnClickListener(this);
                // Clicks on the name, the icon, the date and the whole row all go to the same
                // handler.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // NO_POSITION (-1) while the list is being refreshed
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(null, view, getAdapterPosition(), view.getId());
            }
        }


        public DeviceAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, List<EventData> deviceList) {
            this.context = context;
            this.deviceList = deviceList;
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.device_item_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            EventData device = deviceList.get(position);

            holder.name.setText(device.getPlate());
            // Devices with no last update time show the no-data string.
            String gpsD = device.getLastupdtime() != null ? device.getLastupdtime():getResources().getString(R.string.no_data);
            holder.gpsdate.setText(gpsD);
            // Speeds of 5 or less show as 0 km/h: a speed of 3 shows 0 km/h, while a speed above 5
            // shows its own value.
            String speed = (device.getSpeed() > 5) ? device.getSpeed() + " km/h" :  "0 km/h";
            holder.speed.setText(speed);
            holder.info.setText(device.getStatus());
            String odometre = device.getOdometer() + "km";
            holder.odometre.setText(odometre);

            //Network connectivity
            int cnx = device.getConnect();
            int icon_log = R.drawable.ic_wifi_grey;//default
            // Connection state 2 selects the green icon, 1 the orange one, and any other value
            // keeps the grey one.
            if(cnx== 2)
            {
                icon_log = R.drawable.ic_wifi_green;
            }else if(cnx == 1){
                icon_log = R.drawable.ic_wifi_orange;
            }

            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);//DiskCacheStrategy.ALL (enable cache)

            // Hyphens become underscores so the name can match a drawable, because Android
            // resource names cannot contain hyphens.
            String icon_download = device.getIcon().replaceAll("-", "_");

            // Paths under img/markers or data/user are cut to what follows objects/, so
            // data/user/objects/car-red.png becomes car_red.png.
            if(icon_download.indexOf("img/markers") > -1 || icon_download.indexOf("data/user") > -1) {
                icon_download = icon_download.substring(icon_download.indexOf("objects/")+8, icon_download.length());
            }

            Resources resources = getResources();
            // The svg check reads the original path; the last four characters are dropped, so
            // car.svg looks up drawable ic_car, and getIdentifier returns 0 when no such drawable
            // exists.
            if(device.getIcon().indexOf(".svg") > 0){
                // svg icons are bundled as drawables named "ic_" + file name without extension
                final int resourceId = resources.getIdentifier("ic_" + (icon_download.substring(0, icon_download.length()-4)), "drawable",
                        getActivity().getPackageName());
                Glide.with(context)
                        .load(resourceId)
                        .apply(options)
                        .into(holder.icon);
            }else {
                // Any other icon loads from the app's assets folder under the reduced name.
                Glide.with(context)
                        .load(Uri.parse("file:///android_asset/" + icon_download))
                        .apply(options)
                        .into(holder.icon);
            }
            Glide.with(context)
                    .load(icon_log)
                    .apply(options)
                    .into(holder.cnx);
        }

        @Override
        public int getItemCount() {
            return deviceList.size();
        }

    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            DataLoadSync();
            //Repeat this the same runnable code block again another 10 seconds
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * The local list shadows the field; the field is refilled in place so the adapter keeps the
     * same list object.
     */
    public void DataLoadSync() {
        // Reload the last positions from the database
        List<EventData> mvt = db.getLastEvent(true);
        Collections.sort(mvt, EventData.Comparators.NAME);

        this.mvt.clear();
        this.mvt.addAll(mvt);

        mAdapter.notifyDataSetChanged();

        // Checking for empty
        if (this.mvt.isEmpty())
        {
            // An empty result hides the list and turns the header into a red warning.
            recyclerView.setVisibility(View.GONE);
            headerView.setText("Ce compte n'a pas de véhicule.");
            headerView.setBackgroundColor(Color.RED);
            headerView.setTextColor(Color.WHITE);
            headerView.setVisibility(View.VISIBLE);
        }
        else
        {
            // After the name sort, the header names the account of the first device: three devices
            // of account demo give Liste des véhicules (3) - demo.
            String accountId = this.mvt.get(0).getAccountId();
            headerView.setText("Liste des véhicules " +"(" + (this.mvt.size()) + ") - " + accountId);
            headerView.setTextColor(Color.WHITE);
            headerView.setBackgroundColor(getResources().getColor(R.color.backgroundHeaderList));
            headerView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads off the main thread, but unlike DataLoadSync it refills mvt without sorting and leaves
     * the header unchanged.
     */
    public class DataLoadAsync extends AsyncTask<String, List<EventData>, List<EventData>> {

        private List<EventData> evt;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<EventData> doInBackground(String... params) {

            evt = db.getLastEvent(true);
            return evt;
        }

        @Override
        protected void onPostExecute(List<EventData> result) {
            mvt.clear();
            mvt.addAll(result);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives each child insets so a grid of spanCount columns has even gaps; this fragment builds
     * it with one column.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With edges, each column's left and right insets are shared with its neighbours so
            // every gap and both outer edges equal spacing: spanCount 2 and spacing 8 give column
            // 0 left 8, right 4 and column 1 left 4, right 8. With one column both sides get the
            // full spacing.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing while every row gets bottom spacing, so the
                // gap between rows is not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no inset: spanCount 2 and spacing 8 give
                // column 0 left 0, right 4 and column 1 left 4, right 0, and only rows after the
                // first get top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Rounds the density-scaled value; for example 8 dp on a screen of density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
