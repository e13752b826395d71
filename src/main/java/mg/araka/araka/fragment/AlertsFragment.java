/*
 * Shows the alerts stored by DatabaseHandler in a RecyclerView through AlertListAdapter, sorted
 * with the DTTRAKER comparator. It rereads the database every 10 seconds: a Handler-posted
 * runnable starts DataLoadAsync each time. A tap builds a JSON summary of the tapped alert and
 * opens a MapFragment on the back stack. A long press asks to delete every alert, and a swipe
 * deletes the swiped alert's group; both send fn_events requests through SendData first, and the
 * local rows, the adapter and the activity badge change only when the reply contains OK. alertList
 * is the one list shared by the adapter, the click handlers and the refresh task.
 */
package mg.araka.araka.fragment;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mg.araka.araka.AlertDialogManager;
import mg.araka.araka.AlertListAdapter;
import mg.araka.araka.R;
import mg.araka.araka.RecyclerItemTouchHelper;
import mg.araka.araka.SendData;
import mg.araka.araka.activity.MainActivity;
import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.object.AlertData;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertsFragment extends Fragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener  {

    private static final String TAG = AlertsFragment.class.getSimpleName();

    /**
     * Server host passed to MapFragment on tap, filled from the url argument in onCreateView; it
     * becomes null when newInstance got null, since Bundle.getString returns null for a missing
     * key.
     */
    public String ARAKA_HOST_NAME = "";

    private RecyclerView recyclerView;
    private AlertListAdapter mAdapter;
    private TextView emptyView;

    /**
     * Positions reported by clicks and swipes are indexes into this list, the same object the
     * adapter displays.
     */
    private List<AlertData> alertList;

    private CoordinatorLayout coordinatorLayout;

    AlertDialogManager alertDialog = new AlertDialogManager();

    View detailListHeader;

    LayerDrawable icon;

    DatabaseHandler db;

    /**
     * Bound to the looper of the thread that creates the fragment; every post of runnable runs
     * there.
     */
    private Handler handler = new Handler();

    SendData sendData = new SendData();

    ListView mListView;
    OnHeadlineSelectedListener mCallback;
    View view;

    BottomNavigationView navigation;

    /**
     * A null s is not stored, but an empty bundle is still set, so readBundle later reads null for
     * url.
     */
    public static AlertsFragment newInstance(String s) {
        AlertsFragment myFragment = new AlertsFragment();
        Bundle bundle = new Bundle();
        if(s != null)
            bundle.putString("url", s);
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Fills ARAKA_HOST_NAME before the tap listener below can use it.
        readBundle(getArguments());

        view = inflater.inflate(R.layout.fragment_devices, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_alert));

        // load the stored alerts, newest first
        db = new DatabaseHandler(getContext());
        // This list object is handed to the adapter and later refilled in place by DataLoadAsync.
        // Reassigning alertList elsewhere would detach it from the adapter.
        alertList = db.getAllAlert();
        Collections.sort(alertList, AlertData.Comparators.DTTRAKER);

        navigation = inflater.inflate(R.layout.activity_main, container, false).findViewById(R.id.navigation);
        // The cast requires the alerts menu icon to be a layer-list drawable; any other drawable
        // type throws ClassCastException here.
        icon = (LayerDrawable) navigation.getMenu().findItem(R.id.navigation_alerts).getIcon();

        recyclerView = view.findViewById(R.id.recycler_view_device);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);

        emptyView = view.findViewById(R.id.header);

        // The position indexes alertList, so alertList must stay in the same sorted order the
        // adapter shows.
        final AlertListAdapter.RecyclerViewClickListener listener = new AlertListAdapter.RecyclerViewClickListener() {
            @Override
            public void onClick(View v, int position) {

                JSONObject sData = new JSONObject();

                try {
                    sData.put("lat",alertList.get(position).getLat());
                    sData.put("lon",alertList.get(position).getLng());
                    sData.put("deviceId",alertList.get(position).getName());
                    sData.put("desc",alertList.get(position).getEventDesc());
                    sData.put("date",alertList.get(position).getDtServer());
                    sData.put("alt",alertList.get(position).getAltitude());
                    sData.put("imei",alertList.get(position).getImei());
                    sData.put("speed",alertList.get(position).getSpeed());
                    sData.put("group",alertList.get(position).getGroup());
                    // An alert whose type equals 0xF11A gets the speed-limit drawable id, every
                    // other type the default alert drawable; the map receives the resource id as a
                    // number.
                    sData.put("icon",alertList.get(position).getType() == 0xF11A ? R.drawable.ic_speed_limit : R.drawable.ic_alert_defaut);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON text is the third argument; the map replaces R.id.content and goes on
                // the back stack, so Back returns to this list.
                MapFragment map = MapFragment.newInstance(null,null, sData.toString(),ARAKA_HOST_NAME);
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                t.replace(R.id.content, map);
                t.addToBackStack(null).commit();
            }
        };

        final AlertListAdapter.RecyclerViewLongClickListener listenerD = new AlertListAdapter.RecyclerViewLongClickListener() {
            @Override
            public void onLongClick(View v, int position) {

                //Alert dialog
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        HashMap<String, String> m = new HashMap();
                        m.put("cmd", "delete_all_events");
                        String sendResponse = sendData.executeRequest(getContext(),  "fn_events", m);
                        // Any occurrence of OK in the reply counts as success: a reply of OK gives
                        // index 0, and a reply without it gives -1.
                        int sendStatus = sendResponse.indexOf("OK");

                        if (sendStatus > -1)
                        {
                            // Local rows, adapter rows and the badge change only after the server
                            // accepted, so on failure the list stays as it was.
                            db.deleteAllAlert();
                            mAdapter.removeAllItem();
                            ((MainActivity)getActivity()).setBadgeCount("delete_all");
                        }
                        else{
                            alertDialog.showAlertDialog(getContext(), "Erreur.", "Problème de suppression des alertes.", false);
                        }
                    }
                });
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.setMessage(R.string.alert_delete_all).setTitle(R.string.title_alert_delete_all);

                AlertDialog al = alert.create();
                al.show();

            }
        };

        mAdapter = new AlertListAdapter(getContext(), alertList, listener, listenerD);

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        // adding item touch helper
        // detects both Right -> Left and Left -> Right swipes
        ItemTouchHelper.SimpleCallback touchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        // RecyclerItemTouchHelper reports swipes in either horizontal direction to this fragment's
        // onSwiped, with the item position.
        new ItemTouchHelper(touchHelperCallback).attachToRecyclerView(recyclerView);

        // A second helper that accepts up, left and right swipes; it refuses moves, does nothing
        // on a swipe, and only draws through the default onChildDraw.
        ItemTouchHelper.SimpleCallback noteHeadTouchHelper = new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

            }
        };
        new ItemTouchHelper(noteHeadTouchHelper).attachToRecyclerView(recyclerView);

        // Refreshes at once, then every 10 seconds through runnable; onResume posts it again after
        // a pause has removed it.
        new DataLoadAsync().execute();
        // onResume, which follows view creation, removes this post and posts the runnable again,
        // so a single pending copy remains.
        handler.postDelayed(runnable, 10000);

        // Checking for empty
        if (alertList.isEmpty())
        {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else
        {
            // For example three alerts give the header Liste des Alertes (3).
            emptyView.setText("Liste des Alertes " +"(" + (alertList.size()) + ")");
            emptyView.setTextColor(getResources().getColor(R.color.header_text_color));
            emptyView.setBackgroundColor(getResources().getColor(R.color.backgroundAlertList));
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending post, the refresh runnable included, so no refresh starts while
        // paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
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
    }

    public interface OnHeadlineSelectedListener {
        void onAlertSelected(String pos);
    }

    public AlertsFragment() {
    }

    /**
     * position is used to find the group in alertList, while the row removed from the adapter is
     * the holder's current adapter position.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {

        HashMap<String, String> m = new HashMap();
        String sendResponse = "";

        if (viewHolder instanceof AlertListAdapter.MyViewHolder) {

            int groupId = alertList.get(position).getGroup();

            // delete every alert of the swiped group, on the server and locally
            for (AlertData a: db.getAllAlertInGroup(groupId)) {

                // The same map is reused, so each pass overwrites event_id. sendResponse keeps
                // only the reply to the last request, and it stays empty when the group has no
                // stored alerts, which leads to the error branch.
                m.put("cmd", "delete_events");
                m.put("event_id", ""+ a.getEventID());
                sendResponse = sendData.executeRequest(getContext(),  "fn_events", m);
            }

            if (sendResponse.indexOf("OK") > -1)
            {
                int pos = viewHolder.getAdapterPosition();
                // Removes one adapter row; the next DataLoadAsync rebuilds alertList from the
                // database without the deleted group.
                mAdapter.removeItem(pos);
                ((MainActivity)getActivity()).setBadgeCount("-1");
                // local rows go once the server has confirmed, after the badge counted them
                for (AlertData a: db.getAllAlertInGroup(groupId)) db.deleteAlert(a);
            }
            else{
                alertDialog.showAlertDialog(getContext(), "Erreur.", "Problème de suppression de la ligne.", false);
            }
        }
    }

    /**
     * Reschedules itself after each run, giving a refresh every 10 seconds until a lifecycle
     * method clears the handler.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            new DataLoadAsync().execute(null,null,null);
            //Repeat this the same runnable code block again another 10 seconds
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Reads the database off the main thread. The result is copied into alertList in onPostExecute,
     * which runs on the main thread, so the adapter never sees a half-filled list.
     */
    public class DataLoadAsync extends AsyncTask<String, String, List<AlertData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AlertData> doInBackground(String... params) {
            // Only the database read happens here; alertList itself is changed only in
            // onPostExecute.
            return db.getAllAlert();
        }

        @Override
        protected void onPostExecute(List<AlertData> result) {
            alertList.clear();
            alertList.addAll(result);
            Collections.sort(alertList, AlertData.Comparators.DTTRAKER);
            // With an empty result only the header text changes; the list's visibility stays as it
            // was.
            if (alertList.size() > 0 ){
                emptyView.setText("Liste des Alertes " +"(" + (alertList.size())
                        + ")");
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setText(R.string.no_data);
            }
            // Needed because the list was refilled in place; the adapter holds the same object and
            // gets no other signal of the change.
            mAdapter.notifyDataSetChanged();//rafraichir les changements
        }
    }
}
