/*
 * Shows the account's drivers as a one-column card list that is reloaded from the server on every
 * resume, filtered from a search field in the action bar, and opened in driverDetailFragment on
 * tap or on the add action. DataLoadAsync fetches the JSON, Gson turns its "drivers" array into
 * Drivers objects, and the fragment's drivers list is refilled in place. That list is the same
 * object DriverAdapter holds, so a notify is enough to show new data, and both sides lock on it.
 * The adapter's Filter builds its result on a worker thread and swaps it in on the UI thread. The
 * host must implement OnHeadlineSelectedListener, which gets retourHome at every pause: 1 if a row
 * was opened since the last resume, 0 otherwise.
 */
package mg.araka.araka.fragment;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import mg.araka.araka.AlertDialogManager;
import mg.araka.araka.AppConfig;
import mg.araka.araka.R;
import mg.araka.araka.SendData;
import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.object.Drivers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriversFragment extends Fragment implements MenuItem.OnActionExpandListener {


    private static final String TAG = "DriversFragment";

    /**
     * Shared dialog helper, used for rows without a name and for a lost connection.
     */
    AlertDialogManager alert = new AlertDialogManager();

    private DriverAdapter dAdapter;
    private RecyclerView recyclerView;

    /**
     * Created in onCreateView and handed to the adapter by reference; it must be refilled with
     * clear/addAll rather than reassigned, or the adapter keeps showing the old list. Access is
     * synchronized on this object.
     */
    private List<Drivers> drivers;
    /**
     * Holds the array from the most recent Gson parse, before it is copied into drivers.
     */
    Drivers[] driversData;

    SearchManager searchManager;
    public String ARAKA_HOST_NAME = "";
    TextView header;
    private TextView headerView;
    private SearchView searchView;
    MenuItem item;

    private Menu menu;
    /**
     * Bound to the looper of the thread that constructs the fragment; driverrunnable reposts
     * itself on it.
     */
    private Handler handler = new Handler();

    View view;



    SendData sendData = new SendData();

    /**
     * Account name from the default shared preferences, read in onCreate and written into new
     * drivers; empty if the key was never set.
     */
    String account="";

    DatabaseHandler db;


    /** Interface de la fragment. Toutes les activités contenant cette fragment doit implementer cette interface **/
    public interface OnHeadlineSelectedListener {
        public void onDriverSelected(int value);
    }
    /**
     * Set in onAttach; onPause reports retourHome to it.
     */
    OnHeadlineSelectedListener mCallback;

    private FloatingActionButton fab;

    ///** Factory**/
    public static DriversFragment newInstance(JSONObject driverObj) {
        // Stores the JSON as a string under "driverObj", the key readBundle reads; with a null
        // object no arguments are set at all.
        DriversFragment fragment = new DriversFragment();
        if (driverObj != null){
            Bundle args = new Bundle();
            args.putString("driverObj", driverObj.toString());
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Expects a JSON object whose "drivers" key holds an array that Gson maps onto Drivers[]. If
     * parsing fails, the trace is printed and drivers keeps its previous value.
     */
    private void readBundle(Bundle bundle) {
        if(bundle != null) {
            Log.i("readBundle", "bundle non null");
            String driverStringJson = bundle.getString("driverObj");
            Log.i(TAG, "Driver: " + driverStringJson);
            try {
                JSONObject driverJsonObj = new JSONObject(driverStringJson);
                JSONArray drivers_arr = driverJsonObj.getJSONArray("drivers");
                Gson gson = new Gson();
                driversData = gson.fromJson(drivers_arr.toString(), Drivers[].class);
                drivers = new ArrayList<>(Arrays.asList(driversData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private String listdevice = "[\n" +
            "\t{\"devId\":\"000000000000000\",\n" +
            "\t\"address\":\"1 Rue Exemple, Ville Exemple, 000, Pays Exemple\",\n" +
            "\t\"odometer\":66857,\n" +
            "\t\"heading\":334,\n" +
            "\t\"icon\":\"data/user/objects/1887_b745173fffc28c033ecfc0f35be1b765.png\",\n" +
            "\t\"alt\":4,\n" +
            "\t\"plate\":\"0000AA\",\n" +
            "\t\"lon\":\"49.396828\",\n" +
            "\t\"cn\":0,\n" +
            "\t\"isActive\":true,\n" +
            "\t\"lastGPSTime\":\"2018-01-18 17:14:48\",\n" +
            "\t\"lastUpdTime\":\"2018-01-18 17:14:52\",\n" +
            "\t\"speed\":0,\n" +
            "\t\"name\":\"0000AA\",\n" +
            "\t\"ststr\":\"Connection Coupée\",\n" +
            "\t\"acct\":\"demo\",\n" +
            "\t\"lat\":\"-18.164646\",\n" +
            "\t\"status\":\"Arrêt\"\n" +
            "\t}]";

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty.
     */
    public DriversFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account is read here, once per creation, so a change made in the settings screen is
        // seen only by a new instance.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        account = sharedPreferences.getString("key_compte_name", "");
        getActivity().invalidateOptionsMenu();
        // Without this, onCreateOptionsMenu is never called and the search field and add action do
        // not appear.
        setHasOptionsMenu(true);

    }
    /**
     * Set to 0 on attach and on resume, and to 1 just before a row replaces this fragment; onPause
     * passes it to the host.
     */
    int retourHome = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        showBackButton(true);
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_drivers, container, false);


        recyclerView = view.findViewById(R.id.driver_list);
        // The list starts empty; rows appear only when the DataLoadAsync started in onResume fills
        // it.
        drivers = new ArrayList<>();
        dAdapter = new DriverAdapter(getActivity(), drivers);



        // A grid with one span behaves as a vertical list, and it lets GridSpacingItemDecoration
        // apply.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        int spanCount = 1;
        int spacing = 8; // en dp
        boolean includeEdge = true;

        recyclerView.setLayoutManager(mLayoutManager);
        // The 8 dp gap is converted to pixels so that it looks the same at any screen density.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(dAdapter);
        recyclerView.setNestedScrollingEnabled(false);


        // Changer title bar
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());

        // The host must be an AppCompatActivity with a support action bar, or the cast or setTitle
        // fails.
        ActionBar actionBar  = appCompatActivity.getSupportActionBar();

        actionBar.setTitle(getString(R.string.title_driver));

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast fails fast here if the host lacks the interface, instead of failing later in
        // onPause.
        try {
            mCallback = (OnHeadlineSelectedListener) context;
            retourHome = 0;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }

    }

    @Override
    public void onPause() {
        showBackButton(false);
        super.onPause();
        // Runs after every pause, including the one caused by opening a driver's details, so the
        // host sees 1 in that case.
        mCallback.onDriverSelected(retourHome);

    }

    @Override
    public void onStop() {
        showBackButton(false);
        super.onStop();
    }

    @Override
    public void onResume() {
        showBackButton(true);
        super.onResume();
        // Because this runs on every resume, coming back from the detail screen through the back
        // stack loads the list again.
        DataLoadAsync data = new DataLoadAsync();
        data.execute("");
        // Resets the flag so that a later pause not caused by a tap reports 0.
        retourHome = 0;


    }

    /**
     * Gestion de grille des records
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Splits the gap so that every column gets the same total width. spacing is in pixels,
         * already converted by dpToPx.
         */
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
            // Column is position modulo spanCount; with the single span used here, it is always 0.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 2 and spacing 16: column 0 gets left 16 and right 8,
                // column 1 gets left 8 and right 16. So the outer edges get a full gap and the
                // inner gap adds up to 16. With spanCount 1, each item gets 16 on both sides, 16
                // at the bottom, and 16 at the top only for the first row.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 16 give column 0 left 0 and right 8, and
                // column 1 left 8 and right 0; only rows after the first get a top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting en dp pour l'affichage sur n'importe quelle mobile.
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density, and the result is rounded: 8 dp at
        // density 2.0 gives 16 px, and at 1.5 gives 12 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    public void showBackButton(boolean show) {
        // Skipped silently when the host is not an AppCompatActivity; the action bar must exist,
        // or the call fails.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(show);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        // item is kept in a field so that DataLoadAsync can read the current query after a reload.
        inflater.inflate(R.menu.menu_main, menu);
        item = menu.findItem(R.id.action_search);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        final SearchView searchView = (SearchView) item.getActionView();
        // The text field inside SearchView is looked up by the platform id name, since SearchView
        // offers no direct setter for the hint or text colours.
        final TextView txtSearch = searchView.findViewById(searchView.getContext()
                .getResources()
                .getIdentifier("android:id/search_src_text", null, null));
        txtSearch.setHint("Entrer nom ou prénom...");
        txtSearch.setHintTextColor(getResources().getColor(R.color.md_grey_500));
        txtSearch.setTextColor(getResources().getColor(R.color.white));


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                dAdapter.getFilter().filter(query);
                // Returning false keeps SearchView's default handling; both callbacks send the
                // query to the same adapter filter.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                dAdapter.getFilter().filter(query);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumed here because the search item expands its own action view.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == R.id.action_add) {
            // Nouveau chauffeur a completer dans la page de details
            Bundle arguments = new Bundle();
            // The new driver is built locally and is not sent to the server here. It carries the
            // account read in onCreate, zero stars and the driver ID "temporaire" into the detail
            // screen.
            Drivers driver = new Drivers();
            driver.setAccountID(account);
            driver.setAddress("A modifier");
            driver.setName("Nom");
            driver.setPrenom("Prénom");
            driver.setBirthdate("A modifier");
            driver.setStars(0);
            driver.setDriverId("temporaire");
            arguments.putSerializable("item_id", driver);
            driverDetailFragment fragment = new driverDetailFragment();
            fragment.setArguments(arguments);
            // Replacing R.id.content and adding to the back stack means Back returns here, and
            // onResume then reloads the list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment).addToBackStack(null).commit();
            return true;
        }
        // Consumed so that the up arrow shown by showBackButton triggers no other handling here.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        return false;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return false;
    }


    /**
     * Both lists start as the fragment's drivers object, so refills of it show up directly. After
     * the first filter run, driverListFiltered is a separate list and reflects driverList as of
     * that run; a reload runs the search again.
     */
    class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.MyViewHolder> implements Filterable {

        /**
         * driverList is the fragment's drivers object. driverListFiltered is what the rows and the
         * click handler read, so positions always refer to the list currently shown.
         */
        private Context context;
        private List<Drivers> driverList;
        private  List<Drivers> driverListFiltered;
        private AdapterView.OnItemClickListener onItemClickListener;

        public DriverAdapter(Context context, List<Drivers> driverList) {
            this.context = context;
            this.driverList = driverList;
            this.driverListFiltered = driverList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView name, driverID, accountID, birthdate, prenom, address;
            public ImageView icon, cnx;


            public MyViewHolder(View view) {
                super(view);
                // Only these views are looked up; the other TextView fields stay null.
                name = view.findViewById(R.id.name);
                prenom = view.findViewById(R.id.prenom);
                icon = view.findViewById(R.id.icon);
                cnx = view.findViewById(R.id.icon_connect);
                address = view.findViewById(R.id.adresse);

                // The text views, the icon and the whole row share one handler, so a tap anywhere
                // on a card opens the same driver.
                name.setOnClickListener(this);
                icon.setOnClickListener(this);
                prenom.setOnClickListener(this);
                address.setOnClickListener(this);

                view.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition(); // gets item position
                // NO_POSITION (-1) while the list is being refreshed
                if (position == RecyclerView.NO_POSITION) return;
                // A driver without a name is not opened; the alert is shown instead.
                if(driverListFiltered.get(position).getName() != null){
                    Toast toast = Toast.makeText(getContext(),"Chauffeur "+position+": "+driverListFiltered.get(position).getName(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
                    toast.show();

                    // Affichage des details de chauffeur
                    Drivers driver = driverListFiltered.get(position);
                    // The Drivers object is passed as a Serializable under "item_id", the same key
                    // the add action uses.
                    Bundle arguments = new Bundle();

                    arguments.putSerializable("item_id", driver);
                    driverDetailFragment fragment = new driverDetailFragment();
                    fragment.setArguments(arguments);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content, fragment).addToBackStack(null).commit();
                    // Set before the transaction takes effect, so the pause that follows reports
                    // 1.
                    retourHome = 1;
                }else{
                    alert.showAlertDialog(getContext(),"Information", "Aucune donnée disponible.", false);
                }


            }
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.driver_list_content, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {


            // Reads from the shown list, which is the filtered one while a search is active.
            final Drivers driver = driverListFiltered.get(position);


            // loading driver logo icon
            RequestOptions requestOptions = new RequestOptions();
            // ALL caches both the downloaded file and the transformed image, so scrolling back
            // does not fetch again.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            if(driver.getIcon() != null && !driver.getIcon().isEmpty()) {
                requestOptions.placeholder(R.drawable.ic_driver_default);
                requestOptions.centerInside();
                RequestOptions transFormOptions = RequestOptions.circleCropTransform();
                // For a base URL of n characters, only the first n-6 are kept before the image
                // path is added; the URL must be at least 6 characters long, or substring throws.
                String stringUrl = sendData.getUrl(getContext());

                // URL de l'API sans ses 6 derniers caracteres
                String icon_url = stringUrl.substring(0, stringUrl.length() - 6)
                        + "/drivers/img/" + driver.getIcon();

                Uri uri = Uri.parse(icon_url);
                
                Glide.with(getContext())
                        .load(uri)
                        .apply(requestOptions)
                        .apply(transFormOptions)
                        .into(holder.icon);

            }else{
                // Set explicitly because recycled holders still carry the previous row's image.
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_driver_default));
            }
            // driver name

            holder.name.setText(driver.getName());
            holder.prenom.setText(driverDetailFragment.formatMsgsReverse(driver.getPrenom()));

            // stars
            int etoiles = driver.getStars();

            // Every branch sets all five stars, because a recycled row keeps the visibility of its
            // previous driver. For example, 3 shows stars 1 to 3 and hides 4 and 5. Any value
            // outside 0 to 4, negative ones included, falls to the last branch and shows all five.
            if(etoiles == 0){
                holder.itemView.findViewById(R.id.icon_start_5).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_4).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_3).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_2).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_1).setVisibility(View.INVISIBLE);
            }else if(etoiles == 1){
                holder.itemView.findViewById(R.id.icon_start_5).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_4).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_3).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_2).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_1).setVisibility(View.VISIBLE);
            }else if(etoiles == 2){
                holder.itemView.findViewById(R.id.icon_start_5).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_4).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_3).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_2).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_1).setVisibility(View.VISIBLE);
            }else if(etoiles == 3){
                holder.itemView.findViewById(R.id.icon_start_5).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_4).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_3).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_2).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_1).setVisibility(View.VISIBLE);
            }else if(etoiles == 4){
                holder.itemView.findViewById(R.id.icon_start_5).setVisibility(View.INVISIBLE);
                holder.itemView.findViewById(R.id.icon_start_4).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_3).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_2).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_1).setVisibility(View.VISIBLE);
            }else{
                holder.itemView.findViewById(R.id.icon_start_5).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_4).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_3).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_2).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.icon_start_1).setVisibility(View.VISIBLE);
            }

            holder.address.setText(driverDetailFragment.formatMsgsReverse(driver.getAddress()));
        }

        @Override
        public int getItemCount() {
            // Counts the shown list, so the row count shrinks with the search.
            return driverListFiltered.size();
        }



            /**Gestion de champ de recherche**/
        private Filter filter;

        @Override
        public Filter getFilter() {
            // One filter, so that its runs follow one another and the last query wins.
            if (filter == null) filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Filter runs this on its own worker thread; publishResults then runs on the
                    // UI thread.
                    String charString = charSequence.toString();
                    // Built apart from the list shown, which only publishResults replaces.
                    List<Drivers> driverListFiltered = new ArrayList<>();
                    // Same object the fragment locks in onPostExecute, so a reload cannot clear
                    // the list halfway through a scan.
                    synchronized (driverList) {
                    if (charString.isEmpty()) {
                        driverListFiltered.addAll(driverList);
                    } else {
                        // Matching is a case-insensitive substring test on name, prénom and
                        // accountID. Drivers with no prénom are matched on name alone; a missing
                        // name or accountID matches nothing.
                        charString = charString.toLowerCase();
                        // Example: the query "AB" becomes "ab" and keeps a driver named "Cab"; a
                        // driver with a null name but the prénom "Abel" is kept only through the
                        // prénom test.
                        List<Drivers> filteredList = new ArrayList<>();
                        for (Drivers mDrivers : driverList ) {

                            // confirmer si le prénom existe
                            if(mDrivers.getPrenom() != null){
                                // recherche sur nom, prénom, compte
                                if ((mDrivers.getName() != null && mDrivers.getName().toLowerCase().contains(charString))
                                        || mDrivers.getPrenom().toLowerCase().contains(charString)
                                        || (mDrivers.getAccountID() != null && mDrivers.getAccountID().toLowerCase().contains(charString))
                                        ) {
                                    filteredList.add(mDrivers);
                                }


                            }else{
                                // recherche juste pour name
                                if (mDrivers.getName() != null && mDrivers.getName().toLowerCase().contains(charString)) {
                                    filteredList.add(mDrivers);
                                }

                            }
                        }
                        driverListFiltered = filteredList;
                    }
                    }

                    FilterResults filterResults = new FilterResults();
                    // An empty query copies the whole list, so the result is always a new
                    // ArrayList and never driverList itself.
                    filterResults.count = driverListFiltered.size();
                    filterResults.values = driverListFiltered;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast holds because performFiltering always stores an ArrayList. The swap
                    // happens on the UI thread, so rows never see a half-built list.
                    driverListFiltered = (ArrayList<Drivers>) filterResults.values;
                    dAdapter.notifyDataSetChanged();

                }
            };
            return filter;
        }
    }

    /**
     * Once posted, it starts a load and reposts itself every AppConfig.ALERT_DELAY_CHECK
     * milliseconds until it is removed from the handler.
     */
    private Runnable driverrunnable = new Runnable() {
        @Override
        public void run() {

            DataLoadAsync receiver = new DataLoadAsync();
            receiver.execute(null, null, null);

            handler.postDelayed(this, AppConfig.ALERT_DELAY_CHECK);
        }
    };

    /**
     * Chargement de la liste des chauffeurs
     */

    public class DataLoadAsync extends AsyncTask<String, String, String> {


        /**
         * Runs on a background thread and sends the command "load_driver_list_data" to
         * "fn_objects". The raw response string, possibly null, goes to onPostExecute on the UI
         * thread.
         */
        @Override
        protected String doInBackground(String... strings) {
            HashMap<String,String> params = new HashMap<>();
            params.put("cmd", "load_driver_list_data");
            return sendData.executeRequest(getContext(),"fn_objects", params);
        }

        @Override
        protected void onPostExecute(String result) {

            // Only a non-null result other than exactly "ConnectionError" is parsed. A result that
            // does not start with "{" or has no "drivers" key leaves the list unchanged without
            // any message.
            if (result != null && !result.equals("ConnectionError")) {

                try {
                    if(result.startsWith("{")) {

                        JSONObject driverJsonRes = new JSONObject(result);

                        if (driverJsonRes.has("drivers")) {

                            JSONArray drivers_arr = driverJsonRes.getJSONArray("drivers");
                            Gson gson = new Gson();
                            // Gson maps each array element onto a Drivers object by field name.
                            driversData = gson.fromJson(drivers_arr.toString(), Drivers[].class);
                            // Cleared and refilled in place under the lock shared with
                            // performFiltering, so the adapter's reference stays valid.
                            synchronized (drivers) {
                                drivers.clear();
                                drivers.addAll(Arrays.asList(driversData));
                            }


                            // Redraws at once for the unfiltered case, where the adapter still
                            // shows this same list.
                            dAdapter.notifyDataSetChanged();
                            // once a search has made its own list, it is run again over the new one
                            if (item != null && dAdapter.driverListFiltered != drivers)
                                dAdapter.getFilter().filter(((SearchView) item.getActionView()).getQuery());

                        }


                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();

                }
            }else{

                // Reached only for null or exactly "ConnectionError", so the alert shows only in
                // the second case. A text such as "ConnectionError: x" goes to the parse branch
                // and is ignored there, because it does not start with "{".
                if(result != null && result.indexOf("ConnectionError")>-1) {

                    alert.showAlertDialog(getContext(), "Erreur.","Connexion perdue. Re-connexion nécessaire.",false);

                }
            }

        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
