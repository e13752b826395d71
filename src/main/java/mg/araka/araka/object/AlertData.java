/*
 * Holds one alert record for a tracked unit: identifiers, description, notification display
 * strings, tracker and server times, position, motion and engine readings, all kept in
 * package-visible fields with plain getters and setters. Two constructors fill either a core
 * subset or every field, and the no-argument one leaves all fields at Java defaults until setters
 * run. The natural order, used for example by Collections.sort, compares tracker time strings
 * through the nested comparator, while compareToEnvtID offers a separate order by event id that
 * callers must invoke themselves.
 */
package mg.araka.araka.object;

import android.support.annotation.NonNull;

import java.util.Comparator;

/**
 * Implements Comparable so lists of alerts can be sorted directly; equals is not overridden, so
 * equality stays object identity and is independent of this ordering.
 */
public class AlertData implements Comparable<AlertData> {

    /**
     * Fields have package access, so other classes in this package can read and write them without
     * going through the accessors.
     */
    int _event_id;
    String _user_id;
    int _type;
    String _event_desc;
    String _notify_system;
    String _notify_arrow;
    String _notify_arrow_color;
    String _notify_ohc;
    String _notify_ohc_color;
    String _imei;
    String _dt_server;
    String _dt_tracker;
    double _lat;
    double _lng;
    double _altitude;
    int _angle;
    int _speed;
    String _params;
    String _name;
    int _group;
    double _fuel_level;
    double _rpm;
    double _enginetemp;

    public AlertData() {
    }

    /**
     * Fills the core fields only; _type, the five notify strings, _dt_server and _params stay 0 or
     * null, so callers using this form get those defaults back from the matching getters.
     */
    public AlertData(int _event_id, String _user_id, String _event_desc, String _imei, String _dt_tracker, double _lat, double _lng, double _altitude, int _angle, int _speed, String _name, int _group, double _fuel_level, double _rpm, double _enginetemp) {
        this._event_id = _event_id;
        this._user_id = _user_id;
        this._event_desc = _event_desc;
        this._imei = _imei;
        this._dt_tracker = _dt_tracker;
        this._lat = _lat;
        this._lng = _lng;
        this._altitude = _altitude;
        this._angle = _angle;
        this._speed = _speed;
        this._name = _name;
        this._group = _group;
        this._fuel_level = _fuel_level;
        this._rpm = _rpm;
        this._enginetemp = _enginetemp;
    }

    /**
     * Takes every field in declaration order; the parameter names shadow the fields, which is why
     * each assignment must go through this.
     */
    public AlertData(int _event_id, String _user_id, int _type, String _event_desc, String _notify_system, String _notify_arrow, String _notify_arrow_color, String _notify_ohc, String _notify_ohc_color, String _imei, String _dt_server, String _dt_tracker, double _lat, double _lng, double _altitude, int _angle, int _speed, String _params, String _name, int _group, double _fuel_level, double _rpm, double _enginetemp) {
        this._event_id = _event_id;
        this._user_id = _user_id;
        this._type = _type;
        this._event_desc = _event_desc;
        this._notify_system = _notify_system;
        this._notify_arrow = _notify_arrow;
        this._notify_arrow_color = _notify_arrow_color;
        this._notify_ohc = _notify_ohc;
        this._notify_ohc_color = _notify_ohc_color;
        this._imei = _imei;
        this._dt_server = _dt_server;
        this._dt_tracker = _dt_tracker;
        this._lat = _lat;
        this._lng = _lng;
        this._altitude = _altitude;
        this._angle = _angle;
        this._speed = _speed;
        this._params = _params;
        this._name = _name;
        this._group = _group;
        this._fuel_level = _fuel_level;
        this._rpm = _rpm;
        this._enginetemp = _enginetemp;
    }

    public int getEventID() {
        return _event_id;
    }

    public void setEventID(int _event_id) {
        this._event_id = _event_id;
    }

    public String getUserId() {
        return _user_id;
    }

    public void setUserId(String _user_id) {
        this._user_id = _user_id;
    }

    public int getType() {
        return _type;
    }

    public void setType(int _type) {
        this._type = _type;
    }

    public String getEventDesc() {
        return this._event_desc;
    }

    public void setEventDesc(String _event_desc) {
        this._event_desc = _event_desc;
    }

    public String getNotifySystem() {
        return _notify_system;
    }

    public void setNotifySystem(String _notify_system) {
        this._notify_system = _notify_system;
    }

    public String getNotifyArrow() {
        return _notify_arrow;
    }

    public void setNotifyArrow(String _notify_arrow) {
        this._notify_arrow = _notify_arrow;
    }

    public String getNotifyArrowColor() {
        return _notify_arrow_color;
    }

    public void setNotifyArrowColor(String _notify_arrow_color) {
        this._notify_arrow_color = _notify_arrow_color;
    }

    public String getNotifyOhc() {
        return _notify_ohc;
    }

    public void setNotifyOhc(String _notify_ohc) {
        this._notify_ohc = _notify_ohc;
    }

    public String getNotifyOhcColor() {
        return _notify_ohc_color;
    }

    public void setNotifyOhcColor(String _notify_ohc_color) {
        this._notify_ohc_color = _notify_ohc_color;
    }

    public String getImei() {
        return _imei;
    }

    public void setImei(String _imei) {
        this._imei = _imei;
    }

    public String getDtServer() {
        return _dt_server;
    }

    public void setDtServer(String _dt_server) {
        this._dt_server = _dt_server;
    }

    public String getDtTracker() {
        return _dt_tracker;
    }

    public void setDtTracker(String _dt_tracker) {
        this._dt_tracker = _dt_tracker;
    }

    public double getLat() {
        return _lat;
    }

    public void setLat(double _lat) {
        this._lat = _lat;
    }

    public double getLng() {
        return _lng;
    }

    public void setLng(double _lng) {
        this._lng = _lng;
    }

    public double getAltitude() {
        return _altitude;
    }

    public void setAltitude(double _altitude) {
        this._altitude = _altitude;
    }

    public int getAngle() {
        return _angle;
    }

    public void setAngle(int _angle) {
        this._angle = _angle;
    }

    public int getSpeed() {
        return _speed;
    }

    public void setSpeed(int _speed) {
        this._speed = _speed;
    }

    public String getParams() {
        return _params;
    }

    public void setParams(String _params) {
        this._params = _params;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public int getGroup() {
        return _group;
    }

    public void setGroup(int _group) {
        this._group = _group;
    }

    public double getFuelLevel() {
        return _fuel_level;
    }

    public void setFuelLevel(double _fuel_level) {
        this._fuel_level = _fuel_level;
    }

    public double getRpm() {
        return _rpm;
    }

    public void setRpm(double _rpm) {
        this._rpm = _rpm;
    }

    public double getEngineTemp() {
        return _enginetemp;
    }

    public void setEngineTemp(double _enginetemp) {
        this._enginetemp = _enginetemp;
    }

    /**
     * Delegates to DTTRAKER, so sorting a list of alerts orders them by the tracker time string;
     * both alerts need a non-null tracker time, since the comparator calls compareTo on it.
     */
    @Override
    public int compareTo(@NonNull AlertData o) {
        return Comparators.DTTRAKER.compare(this, o);
    }

    /**
     * Returns the signed difference of event ids: ids 7 and 3 give 4, so this alert ranks after
     * the other, and equal ids give 0. It is not used by compareTo, so it has to be called
     * directly or wrapped in a Comparator.
     */
    public int compareToEnvtID(AlertData o) {
        return this.getEventID() - o.getEventID();
    }


    public static class Comparators {

        /**
         * Compares tracker times as text, character by character, so the result matches time order
         * only when every time string shares one fixed-width layout; with unpadded numbers '10'
         * sorts before '9'. A null time on the first alert throws NullPointerException, and a null
         * on the second throws inside String.compareTo.
         */
        public static Comparator<AlertData> DTTRAKER = new Comparator<AlertData>() {
            public int compare(AlertData o1, AlertData o2) {
                return (o1.getDtTracker()).compareTo(o2.getDtTracker());
            }
        };
    }

}
