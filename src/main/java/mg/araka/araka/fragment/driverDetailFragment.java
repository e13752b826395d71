/*
 * Shows one driver record, passed in as a serialized Drivers argument, and lets the user edit it:
 * identity, contact details, hired or fired status, photo, and a list of rated history comments.
 * Most edit handlers first check canUpdate, then build a parameter map with cmd
 * "update_driver_infos" and send it to "fn_objects" through SendData. The reply string is searched
 * for markers such as "OK" before the on-screen text and the dv object are updated. Text going to
 * the server passes through formatMsgs, and text read back passes through formatMsgsReverse.
 * onCreate stores the account id from preferences in a static field that canUpdate and every
 * request map read, so it must run before any handler fires. A photo goes from the camera intent
 * to onActivityResult to sendPics, and the host activity must implement OnCameraSelectedListener.
 */
package mg.araka.araka.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import mg.araka.araka.AlertDialogManager;
import mg.araka.araka.R;
import mg.araka.araka.SendData;
import mg.araka.araka.app.DatabaseHandler;
import mg.araka.araka.object.Comments;
import mg.araka.araka.object.Drivers;
import mg.araka.araka.object.EventData;
import mg.araka.araka.utils.DateInputMask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fragment passes itself to HistoryAdapter as the adapter's item listener, which is why it
 * implements AdapterView.OnItemClickListener.
 */
public class driverDetailFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    private RecyclerView recyclerView;
    /**
     * The fab starts the camera with TAKE_PICTURE, but onActivityResult tests
     * REQUEST_IMAGE_CAPTURE. The two match only because both equal 1, so they must be changed
     * together.
     */
    static final int TAKE_PICTURE = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Bound to the same list object as the comment field. addHistoryComments appends to that list
     * and then calls notifyDataSetChanged on this adapter.
     */
    private HistoryAdapter dAdapter;
    private Button list;
    TextView ste;
    TextView stename;
    /**
     * Inflated once in onCreateView. Later click handlers look up the read-only TextViews through
     * it to refresh them after a successful save.
     */
    View rootView, dialogView;
    /**
     * Set from the fragment arguments in onCreate. Handlers overwrite its fields after successful
     * server replies, so later requests are built from the updated values.
     */
    Drivers dv;
    DatabaseHandler db;
    ImageView editName, saveName;
    ImageView editHisto, saveHisto;
    ImageView editAddress, saveAddress;
    ImageView iconactive, iconinactive, image;
    ImageView star1, star2, star3, star4, star5, star1_red, star2_red, star3_red, star4_red, star5_red;
    CardView cardName, cardHisto, cardAddress;
    EditText addName, addLastName, addSurName, addBirthdate, addBirthcity, addIdcard, addlicenseNumber, addHisto, addAddress, addPhone;
    AlertDialogManager alertDialog = new AlertDialogManager();
    /**
     * isActive is true when the hire icon (iconactive) is on screen, which happens when
     * dv.getIsActive() is false. The two edit flags record whether the edit or the save control is
     * showing. st1 to st5 record which grey star in the rating dialog still accepts a tap.
     */
    boolean isActive, iconEditShow = true,
            iconEditNameShow = true,
            st1, st2, st3, st4, st5;
    /**
     * Line limits used by setMaxLines: 15 for the history comment field, 1 for every identity and
     * contact field.
     */
    private int MAX_INPUT_LINES_COMMENTS = 15;
    private int MAX_INPUT_ONE_LINES = 1;
    RelativeLayout.LayoutParams params;
    final CharSequence[] day_list = {"Sunday", "Monday", "Tuesday"};
    /**
     * Rating from 0 to 5 chosen in the star dialog and sent as "quote". It is not reset when the
     * dialog reopens, so it keeps the last value until a star is tapped.
     */
    private int likeStar = 0;
    Dialog dialog;
    TextInputLayout textInput;
    Toolbar toolbar;
    RelativeLayout layoutNameInput, layoutNameView;
    RelativeLayout layoutAddressInput, layoutAddressView;
    static final private int CONTENT_REQUEST = 1337;
    Fragment fragment;
    /**
     * Static so that the static canUpdate can compare against it. It is shared by every instance
     * of this fragment and is "" until onCreate reads the preference.
     */
    static String accId = "";
    SendData sendData = new SendData();
    Comments[] commentData;
    /**
     * Comments parsed from dv.getNotes(). HistoryAdapter holds this same list, and new comments
     * are appended to it after a successful history save.
     */
    private List<Comments> comment;
    private List<EventData> mvt;
    private File file = null;
    /**
     * Assigned in onAttach from the host context. The fab calls it with an empty string just
     * before launching the camera.
     */
    OnCameraSelectedListener mCallback;

    /**
     * Must be implemented by the host activity, or onAttach throws ClassCastException.
     */
    public interface OnCameraSelectedListener {
        public void onCameraSelected(String camera_file);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects an arguments bundle. If ARG_ITEM_ID is absent, dv stays null.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            dv = (Drivers) getArguments().getSerializable(ARG_ITEM_ID);
        }
        // Reads the current account name with default ""; canUpdate and the request maps rely on
        // this value.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        accId = sp.getString("key_compte_name", "");
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showBackButton(true);
        // Kept so the anonymous fab listener can call startActivityForResult on the fragment. That
        // way the camera result is delivered to this fragment's onActivityResult.
        fragment = this;
        rootView = inflater.inflate(R.layout.driver_detail, container, false);
        editName = rootView.findViewById(R.id.actioneditname);
        saveName = rootView.findViewById(R.id.actionsavename);
        editHisto = rootView.findViewById(R.id.actionedithisto);
        saveHisto = rootView.findViewById(R.id.actionsavehisto);
        editAddress = rootView.findViewById(R.id.actioneditaddress);
        saveAddress = rootView.findViewById(R.id.actionsaveaddress);
        iconactive = rootView.findViewById(R.id.active);
        iconinactive = rootView.findViewById(R.id.notactive);
        addHisto = rootView.findViewById(R.id.input_history);
        addName = rootView.findViewById(R.id.input_name);
        addLastName = rootView.findViewById(R.id.input_lastname);
        addSurName = rootView.findViewById(R.id.input_surname);
        addIdcard = rootView.findViewById(R.id.input_idcard);
        addBirthdate = rootView.findViewById(R.id.input_birthdate);
        addBirthcity = rootView.findViewById(R.id.input_birthcity);
        // Constructed only for its effect on addBirthdate; the instance is not stored.
        new DateInputMask(addBirthdate);
        addAddress = rootView.findViewById(R.id.input_address);
        addPhone = rootView.findViewById(R.id.input_phone);
        addlicenseNumber = rootView.findViewById(R.id.input_license);
        textInput = rootView.findViewById(R.id.input_layout_history);
        layoutNameInput = rootView.findViewById(R.id.input_layout_name);
        layoutNameView  = rootView.findViewById(R.id.view_layout_name);
        layoutAddressInput = rootView.findViewById(R.id.input_layout_address);
        layoutAddressView  = rootView.findViewById(R.id.view_layout_address);
        stename = rootView.findViewById(R.id.stename);
        image = rootView.findViewById(R.id.image_drv);
        ste = rootView.findViewById(R.id.ste);
        // The screen starts in view mode: the name and address inputs and the history input are
        // hidden, and their read-only layouts are shown.
        layoutNameInput.setVisibility(View.INVISIBLE);
        layoutNameView.setVisibility(View.VISIBLE);
        layoutAddressInput.setVisibility(View.INVISIBLE);
        layoutAddressView.setVisibility(View.VISIBLE);
        textInput.setVisibility(View.INVISIBLE);
        recyclerView = rootView.findViewById(R.id.history_list);
        // Every grey star starts tappable and none is selected.
        st1 = st2 = st3 = st4 = st5 = true;
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canUpdate must pass before the camera starts. The host is notified with ""
                // first, then the capture intent is launched with request code TAKE_PICTURE.
                if (canUpdate(dv)) {
                    Toast toast = Toast.makeText(getContext(), "Remplacer l'image", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    mCallback.onCameraSelected("");
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    fragment.startActivityForResult(takePictureIntent, TAKE_PICTURE);
                } else {
                    alertDialog.showAlertDialog(getContext(), "Erreur.","Vous ne pouvez pas modifier un chauffeur qui ne travail pas pour vous.",false);
                }
            }
        });

        // comment starts as an empty list, so the adapter always gets a list even when there are
        // no notes or the JSON fails to parse.
        comment = new ArrayList<>();
        try {
            commentData = null;
            if (dv.getNotes() != null) {
                // The notes string must be a JSON array. Parsing it with JSONArray first means
                // malformed text raises JSONException and leaves comment empty. Gson then maps
                // each element of the array to a Comments object.
                JSONArray jsonArray = new JSONArray(dv.getNotes());
                Gson gson = new Gson();
                commentData = gson.fromJson(jsonArray.toString(), Comments[].class);
                // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList.
                // Without the copy, comment.add in addHistoryComments would throw
                // UnsupportedOperationException.
                comment = new ArrayList<>(Arrays.asList(commentData));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dv != null) {
            ((TextView) rootView.findViewById(R.id.driver_name)).setText(dv.getName());
            ((TextView) rootView.findViewById(R.id.driver_lastname)).setText(formatMsgsReverse(dv.getPrenom()));
            ((TextView) rootView.findViewById(R.id.driver_surname)).setText(formatMsgsReverse(dv.getSurnom()));
            ((TextView) rootView.findViewById(R.id.driver_birthdate)).setText(dv.getBirthdate());
            ((TextView) rootView.findViewById(R.id.driver_birthcity)).setText(formatMsgsReverse(dv.getBirthcity()));
            ((TextView) rootView.findViewById(R.id.driver_phone)).setText(dv.getContactPhone());
            ((TextView) rootView.findViewById(R.id.driver_address)).setText(formatMsgsReverse(dv.getAddress()));
            // A null driver id is shown as "CI " followed by nothing; the license below is handled
            // the same way.
            String drvid = "";
            if (dv.getDriverId() != null) {
                drvid = dv.getDriverId();
            }
            ((TextView) rootView.findViewById(R.id.driver_idcard)).setText("CI " + drvid);
            String licenseNumber = "";
            if (dv.getlicenseNumber() != null) {
                licenseNumber = dv.getlicenseNumber();
            }
            ((TextView) rootView.findViewById(R.id.driver_license)).setText("Permis " + licenseNumber);

            // A driver who is not active gets the hire icon and the company label (ste) is hidden.
            // An active driver gets the fire icon and stename shows the driver's account id.
            // isActive is set to the opposite of dv.getIsActive().
            if (!dv.getIsActive()) {
                iconactive.setVisibility(View.VISIBLE);
                iconinactive.setVisibility(View.INVISIBLE);
                stename.setVisibility(View.VISIBLE);
                ste.setVisibility(View.INVISIBLE);
                isActive = true;
            } else {
                iconactive.setVisibility(View.INVISIBLE);
                iconinactive.setVisibility(View.VISIBLE);
                stename.setVisibility(View.VISIBLE);
                ste.setVisibility(View.VISIBLE);
                stename.setText(dv.getAccountID());
                isActive = false;
            }
            // The image is loaded only when an icon name exists; otherwise the layout's default
            // image stays in place. The options cache both the source and the resized image on
            // disk and show ic_driver_default while loading.
            if (dv.getIcon() != null && !dv.getIcon().isEmpty()) {
                RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_driver_default).centerInside();
                String url = sendData.getUrl(getContext());
                // Strip the last 6 characters of the service URL to get the server base
                Uri uri = Uri.parse((url.substring(0, url.length() - 6)) + "/drivers/img/" + dv.getIcon());
                Glide.with(getContext()).load(uri).apply(requestOptions).into(image);
            }
        }
        // The toast is shown before the permission check, so it appears even when the edit is
        // refused.
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getContext(), "Modification identité", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                if (canUpdate(dv)) {
                    editBlocName();
                } else {
                    alertDialog.showAlertDialog(getContext(), "Erreur.","Vous ne pouvez pas modifier un chauffeur qui ne travail pas pour vous.",false);
                }
            }
        });
        editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getContext(), "Modification contact", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                // A driver whose id is still "temporaire" and whose name is still "nom" (both
                // case-insensitive) must save the identity block first. Only after that does
                // canUpdate decide.
                if (dv.getDriverId().equalsIgnoreCase("temporaire") && dv.getName().equalsIgnoreCase("nom")) {
                    alertDialog.showAlertDialog(getContext(), "Erreur.","Vous devez d'abord modifier le nom et prénom...",false);
                } else {
                    if (canUpdate(dv)) {
                        editBlocContact();
                    } else {
                        alertDialog.showAlertDialog(getContext(), "Erreur.","Vous ne pouvez pas modifier un chauffeur qui ne travail pas pour vous.",false);
                    }
                }
            }
        });
        editHisto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getContext(), "Modification historique", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                // Same gate as the contact block: the identity must be saved before the history
                // can be edited, and then canUpdate must pass.
                if (dv.getDriverId().equalsIgnoreCase("temporaire") && dv.getName().equalsIgnoreCase("nom")) {
                    alertDialog.showAlertDialog(getContext(), "Erreur.","Vous devez d'abord modifier le nom et prénom...",false);
                } else {
                    if (canUpdate(dv)) {
                        addHistoryComments();
                    } else {
                        alertDialog.showAlertDialog(getContext(), "Erreur.","Vous ne pouvez pas modifier un chauffeur qui ne travail pas pour vous.",false);
                    }
                }
            }
        });
        // The hire action does not call canUpdate. The request is sent only after the user
        // confirms with "OUI".
        iconactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getContext(), "Embauché", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
                String msg = "Voulez-vous vraiment embaucher " + dv.getName()+ " ?";
                new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.stat_sys_warning)
                        .setTitle("Confirmation")
                        .setMessage(msg)
                        .setPositiveButton("OUI",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        HashMap<String, String> maps = new HashMap<>();
                                        maps.put("cmd", "update_driver_infos");
                                        maps.put("account_id", "" + accId);
                                        // A driver whose id is "temporaire" is sent with an empty
                                        // driver_id; the fire handler below does the same.
                                        if (!dv.getDriverId().equalsIgnoreCase("temporaire")) {
                                            maps.put("driver_id", dv.getDriverId());
                                        } else {
                                            maps.put("driver_id", "");
                                        }
                                        maps.put("name", formatMsgs(dv.getName()));
                                        maps.put("lastname", formatMsgs(dv.getPrenom()));
                                        maps.put("surname", formatMsgs(dv.getSurnom()));
                                        maps.put("actif", "true");
                                        maps.put("newDriver", "false");
                                        String ret = sendData.executeRequest(getContext(), "fn_objects", maps);
                                        // Any reply that contains "OK" counts as success. The
                                        // isActive guard flips the screen only when it is showing
                                        // the hire state: the fire icon appears and stename shows
                                        // this account's id.
                                        if (ret.indexOf("OK") > -1) {
                                            if (isActive) {
                                                iconactive.setVisibility(View.INVISIBLE);
                                                iconinactive.setVisibility(View.VISIBLE);
                                                stename.setVisibility(View.VISIBLE);
                                                ste.setVisibility(View.VISIBLE);
                                                stename.setText(accId);
                                                isActive = false;
                                            }
                                        } else {
                                            alertDialog.showAlertDialog(getContext(), "Erreur.","Problème de mise à jour.",false);
                                        }
                                    }
                                })
                        .setNegativeButton("NON", null)
                        .show();
            }
        });
        iconinactive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canUpdate(dv)) {
                    Toast toast = Toast.makeText(getContext(), "Licencié", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    String msg = "Voulez-vous vraiment licencié " + dv.getName() + " ?";
                    new AlertDialog.Builder(getContext())
                            .setIcon(android.R.drawable.stat_sys_warning)
                            .setTitle("Confirmation")
                            .setMessage(msg)
                            .setPositiveButton("OUI",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            HashMap<String, String> maps = new HashMap<>();
                                            maps.put("cmd", "update_driver_infos");
                                            maps.put("account_id", "" + accId);
                                            // The request is the same as for hiring except that
                                            // "actif" is "false".
                                            if (!dv.getDriverId().equalsIgnoreCase("temporaire")) {
                                                maps.put("driver_id", dv.getDriverId());
                                            } else {
                                                maps.put("driver_id", "");
                                            }
                                            maps.put("name", formatMsgs(dv.getName()));
                                            maps.put("lastname", formatMsgs(dv.getPrenom()));
                                            maps.put("surname", formatMsgs(dv.getSurnom()));
                                            maps.put("actif", "false");
                                            maps.put("newDriver", "false");
                                            String ret = sendData.executeRequest(getContext(), "fn_objects", maps);
                                            // On success the screen returns to the hire state: the
                                            // hire icon is shown and both company labels are
                                            // hidden.
                                            if (ret.indexOf("OK") > -1) {
                                                if (!isActive) {
                                                    iconactive.setVisibility(View.VISIBLE);
                                                    iconinactive.setVisibility(View.INVISIBLE);
                                                    stename.setVisibility(View.INVISIBLE);
                                                    ste.setVisibility(View.INVISIBLE);
                                                    isActive = true;
                                                }
                                            } else {
                                                alertDialog.showAlertDialog(getContext(), "Note","Veuillez donner une note à " + dv.getName() + " dans la rubrique historique.",true);
                                                addHistoryComments();
                                            }
                                        }
                                    })
                            .setNegativeButton("NON", null)
                            .show();
                } else {
                    alertDialog.showAlertDialog(getContext(), "Erreur.","Vous ne pouvez pas modifier un chauffeur qui ne travail pas pour vous.",false);
                }
            }
        });
        // The adapter receives the comment list itself, so later additions appear after
        // notifyDataSetChanged. A span count of 1 gives a single column.
        dAdapter = new HistoryAdapter(getActivity(), this, comment);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(dAdapter);
        return rootView;
    }

    private void editBlocName() {
        // The flag makes the input panel open only once per edit. The save handler sets it back to
        // true when it closes the panel.
        if (iconEditNameShow) {
            layoutNameInput.setVisibility(View.VISIBLE);
            layoutNameView.setVisibility(View.INVISIBLE);
            iconEditNameShow = false;
        }
        // Inputs are prefilled only for a driver whose name is set and is not the placeholder
        // "nom". Once set, the name and first name are disabled, so only the other fields can
        // change. A new driver starts with empty inputs.
        if (dv.getName() != null && !dv.getName().isEmpty() && !dv.getName().equalsIgnoreCase("nom")) {
            addName.setText(dv.getName());
            addName.setEnabled(false);
            if (!dv.getPrenom().equalsIgnoreCase("prénom") && !dv.getPrenom().isEmpty()) {
                addLastName.setText(formatMsgsReverse(dv.getPrenom()));
                addLastName.setEnabled(false);
            }
            addSurName.setText(dv.getSurnom());
            // The "JJ/MM/AAAA" placeholder is not copied, so the birthdate field stays empty for
            // the date mask.
            if (!dv.getBirthdate().equalsIgnoreCase("JJ/MM/AAAA")) {
                addBirthdate.setText(dv.getBirthdate());
            }
            addIdcard.setText(dv.getDriverId());
            addBirthcity.setText(formatMsgsReverse(dv.getBirthcity()));
            addlicenseNumber.setText(dv.getlicenseNumber());
        }
        // Turning off horizontal scrolling together with setMaxLines(1) lets long values wrap
        // inside a one-line box.
        addName.setHorizontallyScrolling(false);
        addLastName.setHorizontallyScrolling(false);
        addSurName.setHorizontallyScrolling(false);
        addBirthdate.setHorizontallyScrolling(false);
        addBirthcity.setHorizontallyScrolling(false);
        addIdcard.setHorizontallyScrolling(false);
        addlicenseNumber.setHorizontallyScrolling(false);
        addName.setMaxLines(MAX_INPUT_ONE_LINES);
        addLastName.setMaxLines(MAX_INPUT_ONE_LINES);
        addSurName.setMaxLines(MAX_INPUT_ONE_LINES);
        addBirthdate.setMaxLines(MAX_INPUT_ONE_LINES);
        addBirthcity.setMaxLines(MAX_INPUT_ONE_LINES);
        addIdcard.setMaxLines(MAX_INPUT_ONE_LINES);
        addlicenseNumber.setMaxLines(MAX_INPUT_ONE_LINES);
        addLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        addSurName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        addBirthcity.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // setOnClickListener replaces any earlier listener, so reopening the panel leaves exactly
        // one save handler on saveName.
        saveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel closes before validation. If the name check then fails, the typed
                // values stay in the hidden inputs.
                layoutNameView.setVisibility(View.VISIBLE);
                layoutNameInput.setVisibility(View.INVISIBLE);
                iconEditNameShow = true;
                String name = addName.getText().toString();
                String lastname = addLastName.getText().toString();
                String idcard = addIdcard.getText().toString();
                String licenseNumber = addlicenseNumber.getText().toString();
                // Both the name and the first name must be non-empty. The other identity fields
                // may be blank.
                if ((name == null || name.isEmpty()) || (lastname == null || lastname.isEmpty())) {
                    Toast toast = Toast.makeText(getContext(), "Nom ou Prénom doivent être non vide", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } else {
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("cmd", "update_driver_infos");
                    maps.put("account_id", "" + accId);
                    // An empty id, or the placeholder "temporaire", is sent as an empty driver_id.
                    if (idcard == null || idcard.isEmpty() || idcard.equalsIgnoreCase("temporaire")) {
                        maps.put("driver_id", "");
                    } else {
                        maps.put("driver_id", idcard);
                    }
                    maps.put("name", formatMsgs(name));
                    maps.put("lastname", formatMsgs(lastname));
                    maps.put("surname", formatMsgs(addSurName.getText().toString()));
                    maps.put("birthdate", addBirthdate.getText().toString());
                    maps.put("birthcity", formatMsgs(addBirthcity.getText().toString()));
                    maps.put("actif", "true");
                    // isNewDriver looks at dv's stored id, not the typed one, and its boolean is
                    // sent as the text "true" or "false".
                    maps.put("newDriver", ""+isNewDriver(dv));
                    if (licenseNumber == null || licenseNumber.isEmpty()) {
                        maps.put("licenseNumber", "");
                    } else {
                        maps.put("licenseNumber", licenseNumber);
                    }
                    String ret = sendData.executeRequest(getContext(), "fn_objects", maps);
                    // Success is a reply containing "OK" or "DRIVER_ID". The screen and dv receive
                    // the raw typed text, while the request carried the formatMsgs-encoded text.
                    if (ret.indexOf("OK") > -1 || ret.indexOf("DRIVER_ID") > -1) {
                        ((TextView) rootView.findViewById(R.id.driver_name)).setText(name);
                        ((TextView) rootView.findViewById(R.id.driver_lastname)).setText(lastname);
                        ((TextView) rootView.findViewById(R.id.driver_surname)).setText(addSurName.getText());
                        ((TextView) rootView.findViewById(R.id.driver_birthdate)).setText(addBirthdate.getText());
                        ((TextView) rootView.findViewById(R.id.driver_birthcity)).setText(addBirthcity.getText());
                        ((TextView) rootView.findViewById(R.id.driver_idcard)).setText("CI " + addIdcard.getText());
                        ((TextView) rootView.findViewById(R.id.driver_license)).setText("Permis " + licenseNumber);
                        dv.setName(name);
                        dv.setPrenom(lastname);
                        dv.setSurenom(addSurName.getText().toString());
                        dv.setBirthdate(addBirthdate.getText().toString());
                        dv.setBirthcity(addBirthcity.getText().toString());
                        dv.setlicenseNumber(licenseNumber);
                        String driverId = idcard;
                        // The new id is whatever follows the first ':' in the reply. For example,
                        // "DRIVER_ID:1234" gives "1234". If there is no ':', indexOf returns -1,
                        // the start is 0, and the whole reply is used.
                        if (ret.indexOf("DRIVER_ID") > -1) {
                            // The server answers with the new id after the ':'
                            driverId = ret.substring((ret.indexOf(":") + 1), (ret.length()));
                            Toast toast = Toast.makeText(getContext(), "Ajout chauffeur OK", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                            iconactive.setVisibility(View.VISIBLE);
                            iconinactive.setVisibility(View.INVISIBLE);
                            stename.setVisibility(View.VISIBLE);
                            ste.setVisibility(View.INVISIBLE);
                            isActive = true;
                        }
                        // dv still holds the old "temporaire" id at this point, so this branch
                        // runs for a new driver. It then overrides the hire state set just above.
                        // For example, with reply "DRIVER_ID:1234", the id becomes 1234, the fire
                        // icon shows, stename shows accId and isActive ends false.
                        if (isNewDriver(dv)) {
                            dv.setName(name);
                            dv.setPrenom(lastname);
                            dv.setDriverId(driverId);
                            ((TextView) rootView.findViewById(R.id.driver_idcard)).setText("CI " + driverId);
                            ((TextView) rootView.findViewById(R.id.driver_license)).setText("Permis " + licenseNumber);
                            dv.setlicenseNumber(licenseNumber);
                            iconactive.setVisibility(View.INVISIBLE);
                            iconinactive.setVisibility(View.VISIBLE);
                            stename.setVisibility(View.VISIBLE);
                            ste.setVisibility(View.VISIBLE);
                            stename.setText(accId);
                            isActive = false;
                        }
                    } else if (ret.indexOf("DRIVER") > -1 && !ret.equalsIgnoreCase("DRIVER_ID")) {
                        String error = ret.indexOf("DRIVER_ALREADY_EXI") > -1
                                ? "Ce chauffeur existe déjà dans la base" : "Erreur inconnue";
                        String message = ret.indexOf("DRIVER_NOT_FOUND") > -1 ? "Chauffeur non trouvé" : error;
                        alertDialog.showAlertDialog(getContext(), "Erreur.", message, false);
                    }
                }
            }
        });
        // Forces the name to upper case. setText inside afterTextChanged calls the watcher again,
        // but on that second pass the text already equals its upper case, so the recursion stops.
        // The cursor is then moved to the end of the text.
        addName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String original = s.toString();
                if (!original.equals(original.toUpperCase())) {
                    String uppername = original.toUpperCase();
                    addName.setText(uppername);
                    addName.setSelection(uppername.length());
                }
            }
        });
    }

    /**
     * Unlike the name block, there is no guard flag: every call shows the inputs and replaces
     * saveAddress's listener.
     */
    private void editBlocContact() {
        layoutAddressInput.setVisibility(View.VISIBLE);
        layoutAddressView.setVisibility(View.INVISIBLE);
        addAddress.setHorizontallyScrolling(false);
        addPhone.setHorizontallyScrolling(false);
        addAddress.setMaxLines(MAX_INPUT_ONE_LINES);
        addPhone.setMaxLines(MAX_INPUT_ONE_LINES);
        // The address placeholder "A modifier" is not copied into the input.
        if (dv.getAddress() != null && !dv.getAddress().isEmpty() && !dv.getAddress().equalsIgnoreCase("A modifier")) {
            addAddress.setText(dv.getAddress());
        }
        if (dv.getContactPhone() != null && !dv.getContactPhone().isEmpty()) {
            addPhone.setText(dv.getContactPhone());
        }
        saveAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutAddressView.setVisibility(View.VISIBLE);
                layoutAddressInput.setVisibility(View.INVISIBLE);
                String address = addAddress.getText().toString();
                String phone = addPhone.getText().toString();
                // The save is refused only when both the address and the phone are empty; either
                // one alone is enough.
                if ((address == null || address.isEmpty()) && (phone == null || phone.isEmpty())) {
                    Toast toast = Toast.makeText(getContext(), "Adresse/Téléphone vide", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } else {
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("cmd", "update_driver_infos");
                    maps.put("account_id", "" + accId);
                    maps.put("name", formatMsgs(dv.getName()));
                    maps.put("lastname", formatMsgs(dv.getPrenom()));
                    maps.put("birthdate", dv.getBirthdate());
                    maps.put("address", formatMsgs(address));
                    maps.put("phonecontact", phone);
                    maps.put("newDriver", "false");
                    String ret = sendData.executeRequest(getContext(), "fn_objects", maps);
                    // Only a reply containing "OK" updates the screen and dv, using the raw
                    // values. Any other reply changes nothing and shows no message.
                    if (ret.indexOf("OK") > -1) {
                        ((TextView) rootView.findViewById(R.id.driver_address)).setText(address);
                        ((TextView) rootView.findViewById(R.id.driver_phone)).setText(phone);
                        dv.setAddress(address);
                        dv.setContactPhone(phone);
                    }

                }
            }
        });
    }

    private void addHistoryComments() {
        FrameLayout frameLayout = rootView.findViewById(R.id.frameLayout);
        // The frame below the history is anchored under the history input while it is open. params
        // is kept in a field so the dialog button can re-anchor the same object later. addRule
        // with the same verb replaces the earlier anchor.
        params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.input_layout_history);
        frameLayout.setLayoutParams(params);
        // Swaps the edit icon for the save icon once; the save handler swaps them back and
        // restores the flag.
        if (iconEditShow) {
            saveHisto.setVisibility(View.VISIBLE);
            editHisto.setVisibility(View.INVISIBLE);
            iconEditShow = false;
        }
        addHisto.setHorizontallyScrolling(false);
        addHisto.setMaxLines(MAX_INPUT_LINES_COMMENTS);
        textInput.setVisibility(View.VISIBLE);
        saveHisto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String histo = addHisto.getText().toString();
                Toast.makeText(getContext(), histo, Toast.LENGTH_LONG).show();
                if (!iconEditShow) {
                    saveHisto.setVisibility(View.INVISIBLE);
                    editHisto.setVisibility(View.VISIBLE);
                    iconEditShow = true;
                }
                // A fresh dialog is built on every save, and every star flag is reset so all grey
                // stars can be tapped again.
                dialog = new Dialog(getContext());
                st1 = st2 = st3 = st4 = st5 = true;
                // requestWindowFeature has to come before setContentView, or Android throws.
                // listnerDialog needs the content view already set, because it finds the stars
                // inside the dialog.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setTitle("Votre appréciation");
                dialog.setContentView(R.layout.like_dialog);
                listnerDialog(dialog);
                Button dialogButton = dialog.findViewById(R.id.valide);
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Toast toast = Toast.makeText(getContext(), "Appreciation " + likeStar, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // Text of five characters or fewer is not sent. For example, "Bien" (4
                        // characters) closes the dialog with no request, but the layout below is
                        // still restored.
                        if (addHisto.getText().length() > 5) {
                            HashMap<String, String> maps = new HashMap<>();
                            maps.put("cmd", "update_driver_infos");
                            // The history request uses the driver's own account id and driver id,
                            // not accId.
                            maps.put("account_id", "" + dv.getAccountID());
                            maps.put("driver_id", "" + dv.getDriverId());
                            maps.put("name", formatMsgs(dv.getName()));
                            maps.put("lastname", formatMsgs(dv.getPrenom()));
                            maps.put("birthdate", dv.getBirthdate());
                            maps.put("quote", "" + likeStar);
                            maps.put("comments", "" + formatMsgs(addHisto.getText().toString()));
                            maps.put("newDriver", "false");
                            String ret = sendData.executeRequest(getContext(), "fn_objects", maps);
                            // Here success is any reply other than "KO" (case-insensitive), unlike
                            // the other handlers, which look for "OK". The new row holds today's
                            // date as dd-MM-yyyy, the rating and the raw text, and is appended to
                            // the list shared with the adapter.
                            if (!ret.equalsIgnoreCase("KO")) {
                                Toast toast1 = Toast.makeText(getContext(), "Mise à jour réussie.", Toast.LENGTH_SHORT);
                                toast1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                                toast1.show();
                                Comments comm = new Comments();
                                comm.setAccount(dv.accountID);
                                comm.setDatetime(new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()));
                                comm.setquote(likeStar);
                                comm.setComments(addHisto.getText().toString());
                                comment.add(comm);
                                dAdapter.notifyDataSetChanged();
                            } else {
                                alertDialog.showAlertDialog(getContext(), "Erreur.","Problème de mise à jour de l'historique chauffeur.",false);
                            }
                        }
                        // Re-anchors the frame under the history title by replacing the BELOW rule
                        // on the same params object, then hides the input. The typed text is not
                        // cleared.
                        params.addRule(RelativeLayout.BELOW, R.id.histotitle);
                        FrameLayout frameLayout = rootView.findViewById(R.id.frameLayout);
                        frameLayout.setLayoutParams(params);
                        textInput.setVisibility(View.INVISIBLE);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onPause() {
        // The back arrow is hidden whenever the fragment leaves the foreground and shown again in
        // onResume.
        showBackButton(false);
        super.onPause();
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
    }

    /**
     * Each star position has a grey view and a red view stacked in the dialog layout. Tapping grey
     * star n sets likeStar to n, shows red for stars 1 to n and grey for the rest, and sets st1 to
     * stN false. Tapping any visible red star resets everything to 0.
     */
    public void listnerDialog(Dialog dialog) {
        star1 = dialog.findViewById(R.id.icon_start_1);
        star1_red = dialog.findViewById(R.id.icon_start_1_red);
        star2 = dialog.findViewById(R.id.icon_start_2);
        star2_red = dialog.findViewById(R.id.icon_start_2_red);
        star3 = dialog.findViewById(R.id.icon_start_3);
        star3_red = dialog.findViewById(R.id.icon_start_3_red);
        star4 = dialog.findViewById(R.id.icon_start_4);
        star4_red = dialog.findViewById(R.id.icon_start_4_red);
        star5 = dialog.findViewById(R.id.icon_start_5);
        star5_red = dialog.findViewById(R.id.icon_start_5_red);
        // Tapping grey star 1 selects one star. The guard matches visibility, because a grey star
        // is on screen exactly when its flag is true.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (st1) {
                    likeStar = 1;
                    star1.setVisibility(View.INVISIBLE);
                    star1_red.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star2_red.setVisibility(View.INVISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star3_red.setVisibility(View.INVISIBLE);
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    st1 = false;
                    st2 = true;
                    st3 = true;
                    st5 = true;
                    st4 = true;
                }
            }
        });
        // Tapping red star 1 clears the rating: likeStar becomes 0, every star turns grey and
        // every flag becomes true. The other red stars behave the same way.
        star1_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!st1) {
                    likeStar = 0;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star3_red.setVisibility(View.INVISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star2_red.setVisibility(View.INVISIBLE);
                    star1.setVisibility(View.VISIBLE);
                    star1_red.setVisibility(View.INVISIBLE);
                    st5 = true;
                    st4 = true;
                    st3 = true;
                    st2 = true;
                    st1 = true;
                }
            }
        });
        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, after tapping star 1, grey star 2 is still tappable (st2 true).
                // Tapping it sets likeStar to 2, turns stars 1 and 2 red and sets st1 and st2
                // false.
                if (st2) {
                    likeStar = 2;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    star2.setVisibility(View.INVISIBLE);
                    star2_red.setVisibility(View.VISIBLE);
                    star1.setVisibility(View.INVISIBLE);
                    star1_red.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star3_red.setVisibility(View.INVISIBLE);
                    st5 = true;
                    st4 = true;
                    st2 = false;
                    st3 = true;
                    st1 = false;
                }
            }
        });
        star2_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!st2) {
                    likeStar = 0;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star3_red.setVisibility(View.INVISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star2_red.setVisibility(View.INVISIBLE);
                    star1.setVisibility(View.VISIBLE);
                    star1_red.setVisibility(View.INVISIBLE);
                    st5 = true;
                    st4 = true;
                    st3 = true;
                    st2 = true;
                    st1 = true;
                }
            }
        });
        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping grey star 3 gives likeStar 3: stars 1 to 3 turn red, st1 to st3 become
                // false, and st4 and st5 stay true so stars 4 and 5 can raise the rating.
                if (st3) {
                    likeStar = 3;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    star3.setVisibility(View.INVISIBLE);
                    star3_red.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.INVISIBLE);
                    star2_red.setVisibility(View.VISIBLE);
                    star1.setVisibility(View.INVISIBLE);
                    star1_red.setVisibility(View.VISIBLE);
                    st5 = true;
                    st4 = true;
                    st3 = false;
                    st2 = false;
                    st1 = false;
                }
            }
        });
        star3_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!st3) {
                    likeStar = 0;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star3_red.setVisibility(View.INVISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star2_red.setVisibility(View.INVISIBLE);
                    star1.setVisibility(View.VISIBLE);
                    star1_red.setVisibility(View.INVISIBLE);
                    st5 = true;
                    st4 = true;
                    st3 = true;
                    st2 = true;
                    st1 = true;
                }
            }
        });
        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping grey star 4 gives likeStar 4: only st5 stays true, so only star 5 can
                // raise the rating further.
                if (st4) {
                    likeStar = 4;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.INVISIBLE);
                    star4_red.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.INVISIBLE);
                    star3_red.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.INVISIBLE);
                    star2_red.setVisibility(View.VISIBLE);
                    star1.setVisibility(View.INVISIBLE);
                    star1_red.setVisibility(View.VISIBLE);
                    st5 = true;
                    st4 = false;
                    st3 = false;
                    st2 = false;
                    st1 = false;
                }
            }
        });
        star4_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!st4) {
                    likeStar = 0;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star3_red.setVisibility(View.INVISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star2_red.setVisibility(View.INVISIBLE);
                    star1.setVisibility(View.VISIBLE);
                    star1_red.setVisibility(View.INVISIBLE);
                    st5 = true;
                    st4 = true;
                    st3 = true;
                    st2 = true;
                    st1 = true;
                }
            }
        });
        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping grey star 5 gives the top rating of 5. Every flag becomes false, so only
                // a red star tap can change the rating afterwards.
                if (st5) {
                    likeStar = 5;
                    star5.setVisibility(View.INVISIBLE);
                    star5_red.setVisibility(View.VISIBLE);
                    star4.setVisibility(View.INVISIBLE);
                    star4_red.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.INVISIBLE);
                    star3_red.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.INVISIBLE);
                    star2_red.setVisibility(View.VISIBLE);
                    star1.setVisibility(View.INVISIBLE);
                    star1_red.setVisibility(View.VISIBLE);
                    st5 = false;
                    st4 = false;
                    st3 = false;
                    st2 = false;
                    st1 = false;
                }
            }
        });
        star5_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!st5) {
                    likeStar = 0;
                    star5.setVisibility(View.VISIBLE);
                    star5_red.setVisibility(View.INVISIBLE);
                    star4.setVisibility(View.VISIBLE);
                    star4_red.setVisibility(View.INVISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    star3_red.setVisibility(View.INVISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star2_red.setVisibility(View.INVISIBLE);
                    star1.setVisibility(View.VISIBLE);
                    star1_red.setVisibility(View.INVISIBLE);
                    st5 = true;
                    st4 = true;
                    st3 = true;
                    st2 = true;
                    st1 = true;
                }
            }
        });
    }

    /**
     * Renders each Comments entry as a row built from history_list_content. It reads the list it
     * was given on every bind, so changes to that list show after notifyDataSetChanged.
     */
    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
        private List<Comments> commentList;
        private AdapterView.OnItemClickListener onItemClickListener;
        private Context context;

        /**
         * Registers itself as the row click listener; the click body is empty, so tapping a row
         * does nothing.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView account, datetime, quote, comment;

            public MyViewHolder(View view) {
                super(view);
                // The row's company view shows the comment's account, and number_star shows the
                // rating.
                account = view.findViewById(R.id.company);
                datetime = view.findViewById(R.id.histodate);
                quote = view.findViewById(R.id.number_star);
                comment = view.findViewById(R.id.comments);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
            }
        }

        public HistoryAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, List<Comments> commentList) {
            this.context = context;
            this.commentList = commentList;
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_list_content, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The rating is turned into text by concatenation, so a rating of 4 shows "4". The
            // comment text is decoded with formatMsgsReverse.
            Comments comments = commentList.get(position);
            holder.account.setText(comments.getAccount());
            holder.datetime.setText(comments.getDatetime());
            holder.quote.setText("" + comments.getquote());
            holder.comment.setText(formatMsgsReverse(comments.getComments()));
        }

        @Override
        public int getItemCount() {
            return commentList.size();
        }
    }

    /**
     * Does nothing unless the host is an AppCompatActivity. Otherwise it toggles the action bar's
     * up arrow.
     */
    public void showBackButton(boolean show) {
        if (getActivity() instanceof AppCompatActivity) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * The comparison ignores case, so both "temporaire" and "TEMPORAIRE" mark a driver that the
     * server has not yet given an id.
     */
    public static boolean isNewDriver(Drivers dv) {
        if (dv.getDriverId().equalsIgnoreCase("temporaire")) {
            return true;
        }
        return false;
    }

    /**
     * A driver who is not active can always be edited. An active driver can be edited only when
     * the account id matches accId ignoring case. For example, an active driver of account "B"
     * while accId is "A" gives false.
     */
    public static boolean canUpdate(Drivers dv) {
        boolean allowed = dv.getAccountID().equalsIgnoreCase(accId) && dv.getIsActive();
        if (!dv.getIsActive()) {
            allowed = true;
        }
        return allowed;
    }

    /**
     * Encodes the listed lowercase accented letters and the apostrophe as entity names before
     * sending. Example: "Léa's" becomes "L&eacute;a&apost;s". Other characters, such as "ç" or
     * "É", pass through unchanged. null returns null. The patterns contain no regex
     * metacharacters, so replaceAll matches them literally.
     */
    public static String formatMsgs(String s) {
        String ret = s;
        if (ret != null) {
            ret = ret.replaceAll("é", "&eacute;")
                    .replaceAll("à", "&agrave;")
                    .replaceAll("è", "&egrave;")
                    .replaceAll("ê", "&ecirc;")
                    .replaceAll("û", "&ucirc;")
                    .replaceAll("ë", "&euml;")
                    .replaceAll("'", "&apost;");
        }
        return ret;
    }

    /**
     * The inverse of formatMsgs, applied to server text before display. '&' itself is never
     * encoded, so a user who types "&eacute;" sees "é" after a round trip.
     */
    public static String formatMsgsReverse(String s) {
        String ret = s;
        if (ret != null) {
            // No entity name is contained in another, so the order of these replacements does not
            // change the result.
            ret = ret.replaceAll("&eacute;", "é")
                    .replaceAll("&agrave;", "à")
                    .replaceAll("&egrave;", "è")
                    .replaceAll("&ecirc;", "ê")
                    .replaceAll("&ucirc;", "û")
                    .replaceAll("&euml;", "ë")
                    .replaceAll("&apost;", "'");
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Detail", "requestCode: " + requestCode + " resultCode: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with code 1 is handled. Without EXTRA_OUTPUT, the camera
        // returns a small thumbnail Bitmap under the "data" extra. It is shown at once and then
        // uploaded.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            image.setImageBitmap(imageBitmap);
            sendPics(imageBitmap);
        }
    }

    /**
     * Uploads the bitmap with the driver's current fields through a multipart request. Unlike the
     * other requests, these values are not passed through formatMsgs, and the placeholder first
     * name "prénom" is sent as empty.
     */
    private void sendPics(Bitmap bitmap) {
        String ret;
        HashMap<String, String> maps = new HashMap<>();
        maps.put("cmd", "upload_file");
        maps.put("account_id", "" + accId);
        maps.put("driver_id", dv.getDriverId());
        maps.put("name", dv.getName());
        if (!dv.getPrenom().equalsIgnoreCase("prénom")) {
            maps.put("lastname", dv.getPrenom());
        } else {
            maps.put("lastname", "");
        }
        maps.put("surname", dv.getSurnom());
        maps.put("birthdate", dv.getBirthdate());
        maps.put("birthcity", dv.getBirthcity());
        maps.put("actif", "" + dv.getIsActive());
        ret = sendData.execRequestMultipart(getContext(), "fn_objects", maps, bitmap);
        // Any reply other than "KO" is stored as the driver's icon name, which onCreateView uses
        // to build the image URL. On "KO" a toast is shown and the view keeps the captured bitmap.
        if (!ret.equalsIgnoreCase("KO")) {
            dv.setIcon(ret);
        } else {
            Toast toast1 = Toast.makeText(getContext(), "Problème de sauvegarde de l'image", Toast.LENGTH_SHORT);
            toast1.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast1.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement OnCameraSelectedListener. Otherwise attaching fails with
        // a ClassCastException whose message includes the context.
        try {
            mCallback = (OnCameraSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
}
