/*
 * Hosts the signed-in tracking screen: bottom navigation swaps device, map, alert and settings
 * fragments into R.id.content, while server data is polled in the background. isParamsAvailable
 * loads the connection parameters from default SharedPreferences, initLogin opens or resets the
 * session, and init logs in, picks the first tab and starts two self-reposting Handler runnables
 * that run DataLoadAsync and AlertLoadAsync. Those tasks POST to ARAKA_HOST_NAME through
 * CustomHttpClient, store replies via ds.saveSettings, and drive the alert badge on the tab icon
 * and on the launcher icon. onStop stops polling and, unless the camera flag is set, logs out and
 * closes the task; onRestart logs in again and restarts polling. Connection errors ask the user
 * through a blocking yes/no dialog, then finish or relaunch this activity.
 */
package mg.araka.araka.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import mg.araka.araka.AlertDialogManager;
import mg.araka.araka.AppConfig;
import mg.araka.araka.BadgeDrawable;
import mg.araka.araka.ConnectionDetector;
import mg.araka.araka.CustomHttpClient;
import mg.araka.araka.DataLoad;
import mg.araka.araka.DataSave;
import mg.araka.araka.NotificationReceiver;
import mg.araka.araka.R;
import mg.araka.araka.SessionLogin;
import mg.araka.araka.SessionManager;
import mg.araka.araka.SettingsActivity;
import mg.araka.araka.app.Config;
import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.fragment.AlertsFragment;
import mg.araka.araka.fragment.DevicesFragment;
import mg.araka.araka.fragment.DriversFragment;
import mg.araka.araka.fragment.MapFragment;
import mg.araka.araka.fragment.SettingFragment;
import mg.araka.araka.fragment.driverDetailFragment;
import mg.araka.araka.object.Drivers;
import mg.araka.araka.object.EventData;
import mg.araka.araka.object.ObjectData;
import mg.araka.araka.utils.NotificationUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from the fragments: a device pick opens the map on that object, a settings
 * interaction re-runs init and watches preferences, a driver pick only checks connectivity, and a
 * camera pick sets isCameraUse so stopping the activity keeps the session.
 */
public class MainActivity extends AppCompatActivity implements DevicesFragment.OnHeadlineSelectedListener,
		SettingFragment.OnFragmentInteractionListener, DriversFragment.OnHeadlineSelectedListener,
		driverDetailFragment.OnCameraSelectedListener {
	
	private static final String TAG = MainActivity.class.getSimpleName();
	public static final String EXTRA_MESSAGE = "com.example.myfirstapp.MESSAGE";
	/**
	 * Full endpoint built by isParamsAvailable from the stored host name; it is the POST target of
	 * every task below and is handed to each fragment.
	 */
	public String ARAKA_HOST_NAME = "";
	private String ARAKA_COMPTE = "";
	private String ARAKA_USER_NAME = "";
	private String ARAKA_PWD = "";
	private boolean ARAKA_NOTIFY = false;
	private boolean ARAKA_VIBRATE = false;
	private boolean ARAKA_BIP = false;
	private String ARAKA_RINGTONE;
	/**
	 * Comma-terminated list of the selected alert types, for example the set {"2","5"} gives
	 * "2,5," in set iteration order; AlertLoadAsync turns it into the "type" parameter.
	 */
	private String ARAKA_ALERT_PREF = "";
	
	/**
	 * Read from the Config.SHARED_PREF file under "regId" and sent to the server by updRegIdAsync
	 * once login succeeds.
	 */
	private String REGISTER_ID = "";
	Boolean isInternetPresent = false;
	AlertDialogManager alert = new AlertDialogManager();
	final Context context = this;
	SessionManager session;
	SessionLogin slogin = null;
	DatabaseHandler db;
	DataLoad data = new DataLoad();
	DataSave ds = new DataSave();
	List<Drivers> driverList;
	/**
	 * Shared by updRegIdAsync and AlertLoadAsync, which both clear and refill it before copying it
	 * into their request, so its content is that of whichever task filled it last.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	ProgressDialog pDialog;
	ConnectionDetector cd;
	List<ObjectData> deviceList;
	private List<EventData> mvt;
	BottomNavigationView navigation;
	Fragment fragment;
	FragmentTransaction transaction;
	LayerDrawable icon;
	/**
	 * saveState is a menu position (0 devices, 1 map, 2 alerts) that onResume and setBadgeCount
	 * re-check with getItem.
	 */
	private int saveState, saveStateNav = 0;
	private Handler handler = new Handler();
	private int NOTIFICATION_ID = 1;
	TextView badge_count;
	Toolbar toolbar;
	/**
	 * prefChange is set by the preference listener when a connection key changes; onResume then
	 * logs out and runs initLogin again.
	 */
	boolean firstEvnmtAlert, prefChange = false;
	String loginError;
	Drivers[] driversData;
	/**
	 * With the limit at 3, AlertLoadAsync failures counted 1 to 3 relaunch this activity and the
	 * fourth shows an error and finishes; only AlertLoadAsync increments nb_connexion_faild.
	 */
	private static final int MAX_CONNEXION_FAILD = 3;
	/**
	 * Last reply that contained "drivers", kept by DataLoadAsync and passed to DriversFragment
	 * from the popup menu; it stays null until that load has completed.
	 */
	JSONObject jsonDriver = null;
	private int nb_connexion_faild = 0;
	/**
	 * Set by onCameraSelected and cleared on every bottom-navigation selection; while true, onStop
	 * keeps the session and onRestart skips initLogin.
	 */
	boolean isCameraUse = false;
	
	static {
		// Runs once when the class loads, before any layout is inflated, so AppCompat can load
		// vector drawables from resources on older platforms.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		firstEvnmtAlert = true;
		// Each launch starts with no shown notifications and with stored alerts and events
		// deleted; db has to exist before initLogin, which deletes them again.
		clearNotification();
		db = new DatabaseHandler(this);
		db.deleteAllAlert();
		db.deleteAllEvent();
		saveState = 0;
		if (savedInstanceState != null) {
			navigation = findViewById(R.id.navigation);
			navigation.setSelectedItemId(saveStateNav);
		}
		initLogin();

		// Created here but registered in onResume and unregistered in onPause, so broadcasts are
		// handled only while the activity is in the foreground.
		mRegistrationBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// checking for type intent filter
				if (intent.getAction().equals(Config.REGISTRATION_COMPLETE)) {
					// registration done: subscribe to `global` topic to receive app wide
					// notifications
					FirebaseMessaging.getInstance().subscribeToTopic(Config.TOPIC_GLOBAL);
				} else if (intent.getAction().equals(Config.PUSH_NOTIFICATION)) {
					// new push notification is received
					String message = intent.getStringExtra("message");
					// A missing extra is null and string concatenation prints it as "null" in the
					// toast.
					String title = intent.getStringExtra("title");
					Toast.makeText(getApplicationContext(), title + " " + message, Toast.LENGTH_LONG).show();
				}
			}
		};
	}
	
	/**
	 * A new SessionManager and SessionLogin are made, and the local session is logged out, when no
	 * login object exists yet or checkSession fails; a valid session is kept. Either way
	 * prefChange is reset, stored events and alerts are cleared, and init runs.
	 */
	public void initLogin() {
		if (slogin != null) {
			if (!slogin.checkSession(MainActivity.this)) {
				session = new SessionManager(this);
				slogin = new SessionLogin();
				session.logoutUser();
			}
		} else {
			session = new SessionManager(this);
			slogin = new SessionLogin();
			session.logoutUser();
		}
		cd = new ConnectionDetector(this);
		prefChange = false;
		db.deleteAllEvent();
		db.deleteAllAlert();
		init();
	}
	
	public void init() {
		Intent intent = getIntent();
		// The "check" extra chooses the first tab; without it the device tab is used.
		int posCheckFrom = intent.getIntExtra("check", R.id.navigation_device);
		int initialPosition = R.id.navigation_device;

		navigation = findViewById(R.id.navigation);
		navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
		// This transaction is committed only on the logged-in path; the settings, offline and
		// error paths leave it uncommitted.
		transaction = getSupportFragmentManager().beginTransaction();
		// First initialization
		if (!isParamsAvailable()) {
			// Host, account or password are incomplete, so the settings screen opens with no error
			// text and this activity finishes.
			settingsManager("");
		} else {
			isInternetPresent = cd.isConnectingToInternet();
			// check for Internet status
			if (!isInternetPresent) {
				alert.showAlertDialog(this, "Problème de connexion", "Aucun accès à internet.", false);
			} else {
				// Not logged in yet: log in with the stored parameters
				if (!session.isLoggedIn()) {
					// SessionLogin returns error text; an empty text together with a failed login
					// is read below as an unknown or inactive account.
					loginError = slogin.SessionLogin(this, ARAKA_HOST_NAME, ARAKA_COMPTE, ARAKA_USER_NAME, ARAKA_PWD,
							session);
				}
				
				if (session.isLoggedIn()) {
					// Loads the object list, then schedules the repeating position poll. Each
					// runnable re-posts itself, so one postDelayed here starts exactly one chain,
					// which onStop and onDestroy remove.
					new DataLoadAsync().execute(ARAKA_HOST_NAME, "fn_objects", "load_object_list_data");
					handler.postDelayed(runnable, AppConfig.POSITION_DELAY_CHECK);
					new updRegIdAsync().execute(REGISTER_ID);
					data.dataLoad(ARAKA_HOST_NAME, ds, db);
					int index = db.getLastIndex();
					// Alerts are requested from db.getLastIndex() and then polled every
					// ALERT_DELAY_CHECK ms.
					new AlertLoadAsync().execute(Integer.toString(index));
					handler.postDelayed(alertrunnable, AppConfig.ALERT_DELAY_CHECK);
					// The alerts menu icon must be a LayerDrawable; the drawable variant of
					// setBadgeCount swaps its ic_badge layer.
					icon = (LayerDrawable) navigation.getMenu().findItem(R.id.navigation_alerts).getIcon();
					badge_count = findViewById(R.id.badge);

					mvt = db.getLastEvent(true);

					// If activity is called from alert
					switch (posCheckFrom) {
					case R.id.navigation_alerts:
						transaction.replace(R.id.content, AlertsFragment.newInstance(ARAKA_HOST_NAME));
						saveStateNav = 2;
						initialPosition = R.id.navigation_alerts;
						break;
					case R.id.navigation_device:
						transaction.replace(R.id.content, DevicesFragment.newInstance(ARAKA_HOST_NAME, null));
						saveStateNav = 0;
						break;
					case R.id.navigation_map:
						transaction.replace(R.id.content, MapFragment.newInstance(null, null, null, ARAKA_HOST_NAME));
						initialPosition = R.id.navigation_map;
						saveStateNav = 1;
						break;
					case R.id.navigation_profile:
						transaction.replace(R.id.content, SettingFragment.newInstance(null, null));
						initialPosition = R.id.navigation_profile;
						break;
					default:
						initialPosition = posCheckFrom;
						break;
					}

					transaction.commit();
					// setSelectedItemId also triggers the navigation listener, which places the
					// tab's fragment once more and adds it to the back stack; for profile it opens
					// the popup menu.
					navigation.setSelectedItemId(initialPosition);
					// Its reply carries "drivers" and so lands in jsonDriver and driversData.
					new DataLoadAsync().execute(ARAKA_HOST_NAME, "fn_objects", "load_driver_list_data");
				} else if (loginError.length() == 0) {
					loginError = "Compte inconnu ou inactif";
					settingsManager(loginError);
				} else if (getDialogValueBack(this, "Veuillez-confirmer",
						"Problème de connexion au serveur. Voulez-vous vérifier le paramétrage ?")) {
					settingsManager("Problème serveur ou paramètres");
				} else {
					finish();
				}
			}
		}
	}
	
	/**
	 * Badge TextView used only on KitKat and older; newer platforms draw the badge into the tab
	 * icon.
	 */
	public void removeBadge() {
		badge_count.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
	}
	
	public void setBadgeCount(Integer count) {
		badge_count.setText(Integer.toString(count));
		badge_count.findViewById(R.id.badge).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Takes a command string, not a number. "1" shows db.getAlertCount(); "-1" shows one less and
	 * moves saveState to the alerts tab, so a count of 5 shows 4 and a count of 1 shows nothing.
	 * "all", "delete_all" and any other value leave setCount empty, which clears the badge.
	 */
	public void setBadgeCount(String count) {
		int cpt = db.getAlertCount();
		String setCount = "";
		
		switch (count) {
		case "all":
			setCount = "";
			break;
		case "1":
			if (cpt > 0) {
				setCount = "" + cpt;
			}
			break;
		case "-1":
			saveState = 2;
			cpt = cpt - 1;
			if (cpt > 0) {
				setCount = "" + cpt;
			}
			break;
		case "delete_all":
			setCount = "";
			saveState = 2;
			break;
		}
		// On KitKat and older the TextView is used and a number is shown only while saveState is
		// below 2, meaning not on the alerts tab.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			setBadgeCount(MainActivity.this.context, icon, setCount);
		} else {
			if (setCount.equals("")) {
				removeBadge();
			} else if (saveState < 2) {
				setBadgeCount(Integer.valueOf(setCount));
			}
		}
		// Re-checks the tab at saveState, because the drawable variant checks item 0 or 2 itself.
		navigation.getMenu().getItem(saveState).setChecked(true);
	}
	
	/**
	 * Reuses the BadgeDrawable already in the ic_badge layer, or creates one; the ic_action_alert
	 * layer supplies the drawable for the empty state. An empty count puts that drawable into the
	 * badge slot and checks item 0, while a count draws the number and checks item 2. mutate()
	 * keeps the change from spreading to other users of the same drawable state.
	 */
	public void setBadgeCount(Context context, LayerDrawable icon, String count) {
		Drawable mBadge = icon.findDrawableByLayerId(R.id.ic_badge);
		Drawable mAlert = icon.findDrawableByLayerId(R.id.ic_action_alert);
		BadgeDrawable badge;
		BadgeDrawable badgeAlert;
		// Reuse drawable if possible
		if (mBadge != null && mBadge instanceof BadgeDrawable) {
			badge = (BadgeDrawable) mBadge;
		} else {
			badge = new BadgeDrawable(context);
		}

		if (mAlert != null && mAlert instanceof BadgeDrawable) {
			badgeAlert = (BadgeDrawable) mAlert;
		} else {
			badgeAlert = new BadgeDrawable(context);
		}

		if (count.equals("")) {
			icon.mutate();
			icon.setDrawableByLayerId(R.id.ic_badge, badgeAlert);
			navigation.getMenu().getItem(0).setChecked(true);
		} else {
			badge.setCount(count);
			icon.mutate();
			icon.setDrawableByLayerId(R.id.ic_badge, badge);
			navigation.getMenu().getItem(2).setChecked(true);
		}
	}
	
	public void settingsManager(String error) {
		// Open the settings screen, passing the error if any
		Intent intent = new Intent(this, SettingsActivity.class);
		Bundle bundle = new Bundle();
		// The "error" extra is added only for a non-empty message, so SettingsActivity can tell a
		// first setup from a failure.
		if (!error.equals("")) {
			bundle.putString("error", error);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here keeps the back button from returning to a screen that has no usable
		// session.
		finish();
	}
	
	/**
	 * A tab opens only when logged in or online; each selection reloads mvt from
	 * db.getLastEvent(true) and the devices tab receives it as text. Profile opens the popup
	 * instead of a fragment, so no transaction runs for it. Returning true in every case lets the
	 * item become selected even when offline.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
		@Override
		public boolean onNavigationItemSelected(@NonNull MenuItem item) {
			android.support.v4.app.Fragment fragment = null;
			// Choosing any tab ends camera mode, so a later onStop logs out again.
			isCameraUse = false;
			isInternetPresent = cd.isConnectingToInternet();
			// check for Internet status
			if (session.isLoggedIn() || isInternetPresent) {
				mvt = db.getLastEvent(true);
				switch (item.getItemId()) {
				case R.id.navigation_device:
					// Refreshes the badge from the stored alert count whenever devices or map is
					// shown.
					setBadgeCount("1");
					fragment = DevicesFragment.newInstance(ARAKA_HOST_NAME, mvt.toString());
					saveState = 0;
					break;
				case R.id.navigation_map:
					setBadgeCount("1");
					fragment = MapFragment.newInstance(null, null, null, ARAKA_HOST_NAME);
					saveState = 1;
					break;
				case R.id.navigation_alerts:
					if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						removeBadge();
					}
					fragment = AlertsFragment.newInstance(ARAKA_HOST_NAME);
					saveState = 2;
					break;
				case R.id.navigation_profile:
					if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
						removeBadge();
					}
					showPopupWindow(navigation);
					break;
				}
				
				saveStateNav = navigation.getSelectedItemId();
				if (item.getItemId() != R.id.navigation_profile) {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content, fragment);
					transaction.addToBackStack(null).commit();
				}
			} else {
				alert.showAlertDialog(MainActivity.this, "Erreur.", "Vous n'êtes pas connecté au serveur.", false);
				if (item.getItemId() == R.id.navigation_profile) {
					// settings stay reachable while offline
					fragment = SettingFragment.newInstance(null, null);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					transaction.replace(R.id.content, fragment);
					transaction.addToBackStack(null).commit();
				}
			}
			return true;
		}
	};
	
	/**
	 * Position poll: one DataLoadAsync for the object list, then it schedules itself again after
	 * POSITION_DELAY_CHECK ms.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			new DataLoadAsync().execute(ARAKA_HOST_NAME, "fn_objects", "load_object_list_data");
			handler.postDelayed(this, AppConfig.POSITION_DELAY_CHECK);
		}
	};

	/**
	 * Alert poll: each run reads db.getLastIndex() at that moment, so every request carries the
	 * newest stored index.
	 */
	private Runnable alertrunnable = new Runnable() {
		@Override
		public void run() {
			int index = db.getLastIndex();
			new AlertLoadAsync().execute(Integer.toString(index));
			handler.postDelayed(this, AppConfig.ALERT_DELAY_CHECK);
		}
	};
	
	/**
	 * Ends the local session and opens the settings screen, finishing this activity.
	 */
	private void logoutUser() {
		session.logoutUser();
		// Launching the login activity
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onPause() {
		// Removes the receiver for both filters that onResume registered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
		saveStateNav = navigation.getSelectedItemId();
	}
	
	/**
	 * Stops both polls; unless the camera flag is set, the server session is closed and
	 * finishAffinity closes the whole task, so sending the app to the background ends it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(alertrunnable);
		if (!isCameraUse) {
			slogin.SessionLogout(session, ARAKA_HOST_NAME);
			finishAffinity();
		}
		saveStateNav = navigation.getSelectedItemId();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(alertrunnable);
		// Local session is cleared whenever the activity is destroyed.
		session.logoutUser();
	}

	/**
	 * Reached only when onStop did not finish the task, that is after camera use, where initLogin
	 * is skipped; both polls are restarted because onStop removed them.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (!isCameraUse) {
			initLogin();
		}
		new DataLoadAsync().execute(ARAKA_HOST_NAME, "fn_objects", "load_object_list_data");
		handler.postDelayed(runnable, AppConfig.POSITION_DELAY_CHECK);
		int index = db.getLastIndex();
		new AlertLoadAsync().execute(Integer.toString(index));
		handler.postDelayed(alertrunnable, AppConfig.ALERT_DELAY_CHECK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the check mark for the tab recorded by the navigation listener or
		// setBadgeCount.
		navigation.getMenu().getItem(saveState).setChecked(true);
		if (prefChange) {
			slogin.SessionLogout(session, ARAKA_HOST_NAME);
			initLogin();
		}

		// A session that expired while away is re-established before the receivers are registered.
		if (!slogin.checkSession(this)) {
			initLogin();
		}
		// One receiver is registered for two filters; onReceive tells them apart by action.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter(Config.REGISTRATION_COMPLETE));

		// registering the receiver for new notification
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter(Config.PUSH_NOTIFICATION));

		// Notifications shown through NotificationUtils are cleared when the user returns.
		NotificationUtils.clearNotifications(getApplicationContext());
		saveStateNav = navigation.getSelectedItemId();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		firstEvnmtAlert = true;
		clearNotification();
		saveStateNav = navigation.getSelectedItemId();
	}
	
	/**
	 * Used by the popup's settings entry; the fragment goes onto the back stack so back returns to
	 * the previous screen.
	 */
	private void loadFragment(android.support.v4.app.Fragment fragment) {
		// create a FragmentManager
		FragmentManager fm = getSupportFragmentManager();
		// create a FragmentTransaction to begin the transaction and replace the
		// Fragment
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// replace the FrameLayout with new Fragment
		fragmentTransaction.replace(R.id.content, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit(); // save the changes
	}
	
	@Override
	public void onDeviceSelected(String objectId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		isInternetPresent = cd.isConnectingToInternet();
		// check for Internet status
		if (!isInternetPresent) {
			alert.showAlertDialog(MainActivity.this, "Erreur de connexion.",
					"Vous n'êtes pas connecté au sereur.", false);
		} else {
			navigation.getMenu().getItem(1).setChecked(true);
			fragment = MapFragment.newInstance(objectId, mvt.toString(), null, ARAKA_HOST_NAME);
			transaction.replace(R.id.content, fragment).addToBackStack(null).commit();
		}
	}

	/**
	 * Re-runs init, then registers a preference listener. Keeping it in the prefListener field
	 * keeps it alive, because SharedPreferences holds its listeners only weakly.
	 */
	@Override
	public void onFragmentInteraction(String title) {
		init();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences changedPrefs, String changedKey) {
				// A change to any connection key flags prefChange for onResume and drops stored
				// events and alerts; other keys only reload the fields through isParamsAvailable,
				// whose return value is ignored here.
				if (changedKey.equals("key_host_name") || changedKey.equals("key_compte_name")
						|| changedKey.equals("key_user_name") || changedKey.equals("key_password")) {
					prefChange = true;
					db.deleteAllEvent();
					db.deleteAllAlert();
				} else {
					isParamsAvailable();
				}
			}
		};
		// Register the listener
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		navigation.getMenu().getItem(0).setChecked(true);
	}
	
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;
	
	/**
	 * url[0] is the endpoint, url[1] the page_cmd and url[2] the cmd sent as POST fields.
	 */
	public class DataLoadAsync extends AsyncTask<String, String, String> {
		String resultServer;
		ObjectMapper mapper = new ObjectMapper();
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... url) {
			try {
				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("page_cmd", url[1]));
				parameters.add(new BasicNameValuePair("cmd", url[2]));
				resultServer = CustomHttpClient.executeHttpPost(url[0], parameters);
				
				// A timeout marker or an HTML page is reported as "ConnectionError"; any other
				// non-null reply is returned as it is. A null reply reaches the return below as
				// null.
				if ((resultServer != null) && (!resultServer.equalsIgnoreCase("SocketTimeout"))
						&& (!resultServer.startsWith("<!DOCTYPE html>"))) {
					return resultServer;
				} else if ((resultServer.equalsIgnoreCase("SocketTimeout"))
						|| (resultServer.startsWith("<!DOCTYPE html>"))) {
					return "ConnectionError";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultServer;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if ((result != null) && (result != "ConnectionError")) {
				try {
					if (result.startsWith("{")) {
						JSONObject resultJSON = new JSONObject(result);
						if (resultJSON.has("drivers")) {
							jsonDriver = new JSONObject(result);
							JSONArray resultJson = jsonDriver.getJSONArray("drivers");
							Gson gson = new Gson();
							driversData = gson.fromJson(resultJson.toString(), Drivers[].class);
						}
					} else if (result.startsWith("[")) {
						JSONArray resultJSON = new JSONArray(result);
						ds.saveSettings("objectsListData", resultJSON, db);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// On a connection error the dialog asks whether to quit; no closes the server session
			// and relaunches this activity while nb_connexion_faild is at most 3, which this task
			// never increments.
			if ((result != null) && (result.indexOf("ConnectionError") > -1)) {
				if (getDialogValueBack(MainActivity.this, "Confirmation",
						"Impossible de se conncecter au serveur. Voulez-vous sortir ?")) {
					finish();
				} else {
					slogin.SessionLogout(session, ARAKA_HOST_NAME);
					if (nb_connexion_faild <= MAX_CONNEXION_FAILD) {
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						startActivity(intent);
					} else {
						alert.showAlertDialog(MainActivity.this, "Erreur.", "Impossible de se connecter au serveur.",
								false);
						finish();
					}
				}
			}
		}
	}
	
	/**
	 * Sends the registration id with page_cmd fn_config and cmd save_register_id; the reply is
	 * only logged.
	 */
	public class updRegIdAsync extends AsyncTask<String, String, String> {
		String resultServer;
		ObjectMapper mapper = new ObjectMapper();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... url) {
			try {
				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// Clearing first keeps fields from an earlier AlertLoadAsync out of this request.
				params.clear();
				params.put("page_cmd", "fn_config");
				params.put("cmd", "save_register_id");
				params.put("regId", url[0]);

				for (Map.Entry<String, String> entry : params.entrySet()) {
					parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}

				resultServer = CustomHttpClient.executeHttpPost(ARAKA_HOST_NAME, parameters);

				if ((resultServer != null) && (!resultServer.equalsIgnoreCase("SocketTimeout"))
						&& (!resultServer.startsWith("<!DOCTYPE html>"))) {
					return resultServer;
				} else if ((resultServer.equalsIgnoreCase("SocketTimeout"))
						|| (resultServer.indexOf("<!DOCTYPE html>") > -1)) {
					return "ConnectionError";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null is returned both after an exception and when the reply was null.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if ((result != null) && (result != "ConnectionError")) {
				Log.e("RegId save ", result);
			}
		}
	}
	
	/**
	 * url[0] is the last stored event index, sent as "index" with page_cmd fn_events and cmd
	 * load_all_last_event.
	 */
	public class AlertLoadAsync extends AsyncTask<String, String, String> {
		
		String resultServer;
		ObjectMapper mapper = new ObjectMapper();
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... url) {

			try {
				ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
				params.clear();
				params.put("page_cmd", "fn_events");
				params.put("cmd", "load_all_last_event");
				params.put("index", url[0]);

				// an entry "0" in the alert preferences means no type filter
				String pref = ARAKA_ALERT_PREF;
				// Example: "0,3," splits into "0" and "3" and, containing "0", sends an empty
				// type; "3,4," is sent as it is; an empty preference also sends an empty type.
				String tab[] = ARAKA_ALERT_PREF.split(",");
				if (ARAKA_ALERT_PREF != "") {
					for (int i = 0; i < tab.length; i++) {
						if (tab[i].equals("0")) {
							pref = "";
						}
					}
				}
				params.put("type", pref);
				for (Map.Entry<String, String> entry : params.entrySet()) {
					parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				
				resultServer = CustomHttpClient.executeHttpPost(ARAKA_HOST_NAME, parameters);
				
				if ((resultServer != null) && (!resultServer.equalsIgnoreCase("SocketTimeout"))
						&& (!resultServer.startsWith("<!DOCTYPE html>"))) {
					return resultServer;
				} else if ((resultServer.equalsIgnoreCase("SocketTimeout"))
						|| (resultServer.indexOf("<!DOCTYPE html>") > -1)) {
					return "ConnectionError";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {

			if ((result != null) && (result != "ConnectionError")) {
				try {
					// A JSON object is saved as "lastEvent"; a JSON array is saved the same way
					// after its largest event_id is found, and then the badge and launcher count
					// are updated from the stored alert count. Any other reply clears both badges.
					if (result.startsWith("{")) {
						JSONObject resultJSON = new JSONObject(result);
						ds.saveSettings("lastEvent", resultJSON, db);
					} else if (result.startsWith("[")) {
						JSONArray resultJSON = new JSONArray(result);
						int lastIndex = db.getLastIndex();
						int newIndex = 0;
						JSONObject entry;
						// Keeps the largest event_id in newIndex, for example ids "12", "40" and
						// "7" give 40.
						for (int i = 0; i < resultJSON.length(); i++) {
							entry = (JSONObject) resultJSON.get(i);
							if (Integer.valueOf(entry.getString("event_id")) > newIndex) {
								newIndex = Integer.valueOf(entry.getString("event_id"));
							}
						}
						ds.saveSettings("lastEvent", resultJSON, db);
						int cpt = db.getAlertCount();
						// A zero count leaves the current badges as they are.
						if (cpt > 0) {
							setBadgeCount("1");
							ShortcutBadger.applyCount(MainActivity.this.context, cpt);
						}
						firstEvnmtAlert = false;
					} else {
						setBadgeCount("all");
						ShortcutBadger.removeCount(MainActivity.this.context);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The server session is closed and the failure counted before the dialog, so even a
			// user who answers no is logged out. Answers of no relaunch this activity for failures
			// 1 to 3; the fourth shows an error and finishes.
			if ((result != null)
					&& ((result.equalsIgnoreCase("ConnectionError")) || (result.indexOf("<!DOCTYPE html>") > -1))) {
				slogin.SessionLogout(session, ARAKA_HOST_NAME);
				nb_connexion_faild++;
				if (getDialogValueBack(MainActivity.this, "Confirmation",
						"Impossible de se conncecter au serveur. Voulez-vous sortir ?")) {
					finish();
				} else {
					if (nb_connexion_faild <= MAX_CONNEXION_FAILD) {
						Intent intent = new Intent(MainActivity.this, MainActivity.class);
						startActivity(intent);
					} else {
						alert.showAlertDialog(MainActivity.this, "Erreur.", "Impossible de se connecter au serveur.",
								false);
						finish();
					}
				}
			}
		}
	}
	
	/**
	 * Builds an unshown dialog: OK runs initLogin and CANCEL runs init; the caller has to call
	 * show().
	 */
	public AlertDialog.Builder alertDialog(Activity activity, Intent intent) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// Setting Dialog Title
		alertDialogBuilder.setTitle("SESSION LOGOUT NOTICE");

		// Setting Dialog Message
		alertDialogBuilder.setMessage("PLEASE LOGIN TO ACCESS YOUR PROFILE.");

		// Setting "OK" Button
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				initLogin();
			}
		});

		// Setting "CANCEL" Button
		alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				init();
			}
		});

		return alertDialogBuilder;
	}
	
	/**
	 * Popup anchored to the navigation bar: opt1 places the settings fragment, opt2 closes the
	 * server session, finishes the task and ends the process, and opt3 re-checks the session and
	 * shows the drivers list from jsonDriver. Unmatched items return false.
	 */
	void showPopupWindow(View v) {

		PopupMenu popup = new PopupMenu(this, v, Gravity.BOTTOM | Gravity.END); 
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.popup, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				int id = menuItem.getItemId();
				android.support.v4.app.Fragment fragment = null;
				switch (id) {
				case R.id.opt1:
					SettingFragment sf = SettingFragment.newInstance(null, null);
					loadFragment(sf);
					return true;
				case R.id.opt2:
					slogin.SessionLogout(session, ARAKA_HOST_NAME);
					finishAffinity();
					System.exit(0);
					return true;
				case R.id.opt3:
					if (!slogin.checkSession(MainActivity.this.getApplicationContext())) {
						initLogin();
					}
					fragment = DriversFragment.newInstance(jsonDriver);
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					// Calling addToBackStack before replace is fine because the transaction is
					// recorded as a whole at commit.
					transaction.addToBackStack(null);
					transaction.replace(R.id.content, fragment);
					transaction.commit();
					return true;
				}
				saveStateNav = navigation.getSelectedItemId();
				return false;
			}
		});
		// Must run before show() so the menu is built with its icons.
		setForceShowIcon(popup);
		popup.show();
	}
	
	/**
	 * Shows or hides the up arrow in the action bar.
	 */
	private void showHome(boolean show) {
		if (show) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}
	}
	
	/**
	 * Passes the text of textView2 under EXTRA_MESSAGE to DisplayMessageActivity.
	 */
	private void loadListDriver(View view) {
		Intent intent = new Intent(this, DisplayMessageActivity.class);
		TextView textView = findViewById(R.id.textView2);
		String message = textView.getText().toString();
		intent.putExtra(EXTRA_MESSAGE, message);
		startActivity(intent);
	}
	
	/**
	 * Finds PopupMenu's private mPopup field by reflection and calls setForceShowIcon(true) on the
	 * helper it holds, so menu entries show their icons. Any failure is caught and printed, and
	 * the menu then shows without icons.
	 */
	public static void setForceShowIcon(PopupMenu popupMenu) {
		try {
			Field[] fields = popupMenu.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popupMenu);
					Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads every connection and notification field from preferences and returns false when the
	 * account or password is empty; the user name is not checked. An empty host falls back to
	 * AppConfig.TEST_SERVER; a host that already contains "://" only gets the track path appended;
	 * a bare host gets the http scheme in front as well.
	 */
	public boolean isParamsAvailable() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		ARAKA_HOST_NAME = sharedPref.getString("key_host_name", "");
		if (ARAKA_HOST_NAME.isEmpty()) {
			ARAKA_HOST_NAME = AppConfig.TEST_SERVER;
		} else if (ARAKA_HOST_NAME.indexOf("://") > -1) {
			ARAKA_HOST_NAME += "/track/Track";
		} else {
			ARAKA_HOST_NAME = "http://" + ARAKA_HOST_NAME + "/track/Track";
		}
		boolean etat = ARAKA_HOST_NAME != "";
		ARAKA_COMPTE = sharedPref.getString("key_compte_name", "");
		if (ARAKA_COMPTE.isEmpty()) {
			etat = false;
		}
		ARAKA_USER_NAME = sharedPref.getString("key_user_name", "");
		ARAKA_PWD = sharedPref.getString("key_password", "");
		if (ARAKA_PWD.isEmpty()) {
			etat = false;
		}
		ARAKA_NOTIFY = sharedPref.getBoolean("notifications_new_message", false);
		ARAKA_VIBRATE = sharedPref.getBoolean("key_vibrate", false);
		ARAKA_BIP = sharedPref.getBoolean("key_song", false);
		// A null set, when nothing was ever chosen, leaves the list empty.
		Set<String> pref = sharedPref.getStringSet("key_alert_list", null);
		ARAKA_ALERT_PREF = "";
		if (pref != null) {
			for (String s : pref) {
				ARAKA_ALERT_PREF += s + ",";
			}
		}
		// regId is read from the Config.SHARED_PREF file, not from the default preferences.
		SharedPreferences pref1 = getApplicationContext().getSharedPreferences(Config.SHARED_PREF, Context.MODE_PRIVATE);
		REGISTER_ID = pref1.getString("regId", "");
		return etat;
	}
	
	@Override
	public void onDriverSelected(int position) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		isInternetPresent = cd.isConnectingToInternet();
		// check for Internet status
		if (!isInternetPresent) {
			alert.showAlertDialog(MainActivity.this, "Erreur de connexion.", "Vous n'êtes pas connecté au sereur.",
					false);
		}
	}
	
	/**
	 * One alert fetch from the last stored index, without scheduling another.
	 */
	public void eventLoad() {
		int index = db.getLastIndex();
		new AlertLoadAsync().execute(Integer.toString(index));
	}

	private BroadcastReceiver mRegistrationBroadcastReceiver;
	
	/**
	 * Cancels every notification this app has posted.
	 */
	private void clearNotification() {
		NotificationManager mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifMan.cancelAll();
	}
	
	/**
	 * Filled by headsUpNotification and read by buildNotification, so buildNotification needs a
	 * builder already set.
	 */
	NotificationCompat.Builder builder;
	private boolean resultValue;

	/**
	 * With more than three events the last four are listed under a "+3" summary, for example six
	 * events show indexes 2 to 5; with three or fewer each event is listed, the big title becomes
	 * the last line and the count is set as the number. VOIR reopens this activity as single top;
	 * REJETER broadcasts notificationId to NotificationReceiver.
	 */
	private void headsUpNotification(JSONArray resultJSON) {

		long[] pattern = { 500, 500 };
		Uri alarmSound = Uri.parse(ARAKA_RINGTONE);
		NotificationCompat.InboxStyle inboxStyle;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O onward, so the channel is created only
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel("channel_id_01", "Notifications",
					NotificationManager.IMPORTANCE_HIGH);
			mChannel.setDescription("Araka notification");
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.BLUE);
			if (ARAKA_VIBRATE) {
				mChannel.enableVibration(true);
			}
			mNotificationManager.createNotificationChannel(mChannel);
		}

		builder = new NotificationCompat.Builder(this, "channel_01").setSmallIcon(R.drawable.ic_logo)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_logo))
				.setContentTitle("Araka événements.").setAutoCancel(true).setLights(Color.BLUE, 500, 500)
				.setSound(alarmSound).setPriority(NotificationCompat.PRIORITY_HIGH);

		inboxStyle = new NotificationCompat.InboxStyle().setBigContentTitle("Evenements reçu.");

		try {
			if (resultJSON.length() > 3) {
				for (int i = resultJSON.length() - 4; i < resultJSON.length(); i++) {
					JSONObject entry = (JSONObject) resultJSON.get(i);
					inboxStyle.addLine(entry.getString("name") + ": " + entry.getString("event_desc") + " "
							+ entry.getString("speed") + "km/h " + entry.get("dt_tracker"));
				}

				inboxStyle.setSummaryText("+" + 3 + " alertes");

			} else {
				String text;
				for (int i = 0; i < resultJSON.length(); i++) {
					JSONObject entry = (JSONObject) resultJSON.get(i);
					text = entry.getString("name") + ": " + entry.getString("event_desc") + " " + entry.getString("speed")
							+ "km/h " + entry.get("dt_tracker");
					inboxStyle.setBigContentTitle(text);
					inboxStyle.addLine(text);
				}
				inboxStyle.setSummaryText("Alertes");
				builder.setNumber(resultJSON.length());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.setStyle(inboxStyle);
		if (ARAKA_VIBRATE)
			builder.setVibrate(pattern);

		Intent viewIntent = new Intent(this, MainActivity.class);
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent dismissIntent = new Intent(getBaseContext(), NotificationReceiver.class);
		dismissIntent.putExtra("notificationId", NOTIFICATION_ID);
		PendingIntent pendingIntentCancel = PendingIntent.getBroadcast(getBaseContext(), 0, dismissIntent, 0);
		builder.addAction(android.R.drawable.ic_menu_view, "VOIR", viewPendingIntent);
		builder.addAction(android.R.drawable.ic_delete, "REJETER", pendingIntentCancel);
		Notification notif = builder.build();
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		// Posts under the fixed NOTIFICATION_ID, so each call replaces the previous notification.
		buildNotification(NOTIFICATION_ID);
	}

	private void buildNotification(int id) {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(id, builder.build());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Home pops a back stack entry when there is one and otherwise falls back to the default
		// back handling.
		case android.R.id.home:
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				super.onBackPressed();
			}
			break;
		// The search action is consumed here and does nothing.
		case R.id.action_search:
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCameraSelected(String command) {
		// Marks camera use so the next onStop keeps the session and onRestart skips re-login.
		isCameraUse = true;
	}

	// Shows a yes/no dialog and blocks in a nested loop until the user answers
	public boolean getDialogValueBack(Context context, String titre, String msg) {
		// The no-argument Handler binds to the calling thread's looper, here the UI thread. A
		// button click posts a message whose handler throws, which ends the nested Looper.loop
		// below; the catch swallows it and resultValue holds the answer.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(titre);
		alert.setIcon(R.drawable.ic_warning2);
		alert.setMessage(msg);
		alert.setPositiveButton("OUI", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				resultValue = true;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.setNegativeButton("NON", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				resultValue = false;
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.show();

		try {
			// Runs the UI message loop inside this call, so dialogs and clicks keep working while
			// the method waits for an answer.
			Looper.loop();
		} catch (RuntimeException e2) {
		}
		return resultValue;
	}
}
