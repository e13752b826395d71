/*
 * Builds an osmdroid map view with markers, picking its source from the arguments. A JSON alert
 * gives one marker with its own icon, title and snippet; otherwise the local database gives the
 * last events of one device when objectId is set, or of every device. One point is centred at zoom
 * 15, while several are fitted into their bounding box once the view has a size. A new MapView is
 * made in each onCreateView and follows the fragment through onResume and onPause.
 */
package mg.araka.araka.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.config.Configuration;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;
import java.util.List;

import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.object.EventData;

/**
 * Carte : tous les véhicules (aucun argument), un véhicule (objectId) ou la position d'une alerte
 * (alertData, objet JSON). Un marqueur par position, la carte est centrée sur ce qui est montré.
 */
public class MapFragment extends Fragment {

    public String ARAKA_HOST_NAME = "";

    private String objectId;
    private String alertData;

    private MapView mapView;

    public MapFragment() {
    }

    /**
     * Null arguments are not put in the bundle, so readBundle gets null back for them, and a null
     * alertData selects the database path.
     */
    public static MapFragment newInstance(String objectId, String objectsListData, String alertData, String url) {
        MapFragment myFragment = new MapFragment();

        Bundle bundle = new Bundle();
        if (objectId != null)
            bundle.putString("objectId", objectId);
        if (objectsListData != null)
            bundle.putString("objectsListData", objectsListData);
        if (alertData != null)
            bundle.putString("alertData", alertData);
        if (url != null)
            bundle.putString("url", url);
        myFragment.setArguments(bundle);
        return myFragment;
    }

    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            objectId = bundle.getString("objectId");
            alertData = bundle.getString("alertData");
            // When no url was given, getString returns null, so this field becomes null rather
            // than keeping its empty default.
            ARAKA_HOST_NAME = bundle.getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readBundle(getArguments());

        // osmdroid sends this user agent value with its tile downloads; here it is the app's
        // package name.
        Configuration.getInstance().setUserAgentValue(getContext().getPackageName());
        mapView = new MapView(getContext());

        List<GeoPoint> points = new ArrayList<>();
        if (alertData != null) {
            try {
                JSONObject alert = new JSONObject(alertData);
                GeoPoint point = new GeoPoint(alert.getDouble("lat"), alert.getDouble("lon"));
                Marker marker = new Marker(mapView);
                marker.setPosition(point);
                // The "icon" value is used as a drawable resource id, so whoever builds the JSON
                // must put an int resource id there.
                marker.setIcon(ContextCompat.getDrawable(getContext(), alert.getInt("icon")));
                marker.setTitle(alert.getString("desc"));
                marker.setSnippet(alert.getString("date") + " - " + alert.getInt("speed") + " km/h");
                mapView.getOverlays().add(marker);
                points.add(point);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            DatabaseHandler db = new DatabaseHandler(getContext());
            // Long.parseLong throws NumberFormatException when objectId is not numeric.
            List<EventData> events = objectId != null
                    ? db.getDeviceLastEvent(Long.parseLong(objectId), true)
                    : db.getLastEvent(true);
            for (EventData event : events) {
                GeoPoint point = new GeoPoint(event.getLat(), event.getLng());
                Marker marker = new Marker(mapView);
                marker.setPosition(point);
                marker.setTitle(event.getName());
                marker.setSnippet(event.getPlate());
                mapView.getOverlays().add(marker);
                points.add(point);
            }
        }

        // With no points at all, the map keeps osmdroid's default zoom and centre.
        if (points.size() == 1) {
            mapView.getController().setZoom(15.0);
            mapView.getController().setCenter(points.get(0));
        } else if (points.size() > 1) {
            final BoundingBox box = BoundingBox.fromGeoPoints(points);
            mapView.getController().setZoom(10.0);
            // Zoom 10 at the box centre is a first view until the real fit below;
            // getCenterWithDateLine handles boxes that cross the 180° meridian.
            mapView.getController().setCenter(box.getCenterWithDateLine());
            // La taille de la vue n'est connue qu'après sa première mise en page
            mapView.addOnFirstLayoutListener(new MapView.OnFirstLayoutListener() {
                @Override
                public void onFirstLayout(View v, int left, int top, int right, int bottom) {
                    // Fits every marker inside the view with a 64-pixel margin, jumping there
                    // without animation.
                    mapView.zoomToBoundingBox(box, false, 64);
                }
            });
        }
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // osmdroid needs onResume and onPause from the host to resume and pause the map view along
        // with the fragment.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
}
