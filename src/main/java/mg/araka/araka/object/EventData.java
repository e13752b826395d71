/*
 * Holds one position report for a device: account and device ids, a timestamp, status code,
 * coordinates, speed, altitude, heading, odometer, address, display name, status, icon, connection
 * value, plate, last update time and engine and fuel readings. Several accessors use names other
 * than their fields, so getEventID reads _autoindex, getAngle reads _heading and getSpeed reads
 * _speedKPH, matching the accessor names AlertData uses. Sorting goes through the nested NAME
 * comparator, ordering reports by display name.
 */
package mg.araka.araka.object;

import android.support.annotation.NonNull;

import java.util.Comparator;

/**
 * Reports sharing a name compare as 0 whatever their other fields, so a TreeSet built on this
 * order would keep only one of them.
 */
public class EventData  implements Comparable<EventData> {

    int _autoindex;
    String _accountid;
    String _deviceid;
    String _timestamp;
    int _statuscode;
    double _latitude;
    double _longitude;
    int _speedKPH;
    /**
     * Altitude is an int here, unlike the double in AlertData, so setAltitude accepts whole
     * numbers only.
     */
    int _altitude;
    int _heading;
    double _odometerKM;
    String _address;
    String _name;
    String _status;
    String _icon;
    int _connect;
    String _plate;
    String _lastupdtime;
    double _fuellevel;
    double _rpm;
    double _enginetemp;
    double _tank;
    double _fuelcost;

    /**
     * Leaves numbers at 0 and strings null until setters run; compareTo on such an instance throws
     * because the name is null.
     */
    public EventData() {

    }

    /**
     * Arguments follow field declaration order, with _statuscode between _timestamp and _latitude
     * and the readings ending with _tank and _fuelcost; a swapped position among the many String
     * or double parameters still compiles, so check the order when calling.
     */
    public EventData(int _autoindex, String _accountid, String _deviceid, String _timestamp, int _statuscode, double _latitude, double _longitude, int _speedKPH, int _altitude, int _heading, double _odometerKM, String _address, String _name, String _status, String _icon, int _connect, String _plate, String _lastupdtime, double _fuellevel, double _rpm, double _enginetemp, double _tank, double _fuelcost) {
        this._autoindex = _autoindex;
        this._accountid = _accountid;
        this._deviceid = _deviceid;
        this._timestamp = _timestamp;
        this._statuscode = _statuscode;
        this._latitude = _latitude;
        this._longitude = _longitude;
        this._speedKPH = _speedKPH;
        this._altitude = _altitude;
        this._heading = _heading;
        this._odometerKM = _odometerKM;
        this._address = _address;
        this._name = _name;
        this._status = _status;
        this._icon = _icon;
        this._connect = _connect;
        this._plate = _plate;
        this._lastupdtime = _lastupdtime;
        this._fuellevel = _fuellevel;
        this._rpm = _rpm;
        this._enginetemp = _enginetemp;
        this._tank = _tank;
        this._fuelcost = _fuelcost;
    }

    /**
     * Exposes _autoindex under the event-id name; setEventID writes that same field.
     */
    public int getEventID() {
        return _autoindex;
    }

    public void setEventID(int _event_id) {
        this._autoindex = _event_id;
    }

    public String getAccountId() {
        return _accountid;
    }

    public void setAccountId(String _accountid) {
        this._accountid = _accountid;
    }

    public String getDeviceId() {
        return _deviceid;
    }

    public void setDeviceId(String _deviceid) {
        this._deviceid = _deviceid;
    }

    public String getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(String _timestamp) {
        this._timestamp = _timestamp;
    }

    public int getStatuscode() {
        return _statuscode;
    }

    public void setStatuscode(int _statuscode) {
        this._statuscode = _statuscode;
    }

    public double getLat() {
        return _latitude;
    }

    public void setLat(double _lat) {
        this._latitude = _lat;
    }

    public double getLng() {
        return _longitude;
    }

    public void setLng(double _lng) {
        this._longitude = _lng;
    }

    public int getAltitude() {
        return _altitude;
    }

    public void setAltitude(int _altitude) {
        this._altitude = _altitude;
    }

    /**
     * Angle reads and writes the _heading field.
     */
    public int getAngle() {
        return _heading;
    }

    public void setAngle(int _heading) {
        this._heading = _heading;
    }

    public int getSpeed() {
        return _speedKPH;
    }

    public void setSpeed(int _speedKPH) {
        this._speedKPH = _speedKPH;
    }

    public double getOdometer() {
        return _odometerKM;
    }

    public void setOdometer(double _odometerKM) {
        this._odometerKM = _odometerKM;
    }

    public String getAddress() {
        return _address;
    }

    public void setAddress(String _address) {
        this._address = _address;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String _status) {
        this._status = _status;
    }

    public String getIcon() {
        return _icon;
    }

    public void setIcon(String _icon) {
        this._icon = _icon;
    }

    public int getConnect() {
        return _connect;
    }

    public void setConnect(int _connect) {
        this._connect = _connect;
    }

    public String getPlate() {
        return _plate;
    }

    public void setPlate(String _plate) {
        this._plate = _plate;
    }

    public String getLastupdtime() {
        return _lastupdtime;
    }

    public void setLastupdtime(String _lastupdtime) {
        this._lastupdtime = _lastupdtime;
    }

    public double getFuellevel() {
        return _fuellevel;
    }

    public void setFuellevel(double _fuellevel) {
        this._fuellevel = _fuellevel;
    }

    public double getRpm() {
        return _rpm;
    }

    public void setRpm(double _rpm) {
        this._rpm = _rpm;
    }

    public double getEnginetemp() {
        return _enginetemp;
    }

    public void setEnginetemp(double _enginetemp) {
        this._enginetemp = _enginetemp;
    }

    public double getTank() {
        return _tank;
    }

    public void setTank(double _tank) {
        this._tank = _tank;
    }

    public double getFuelcost() {
        return _fuelcost;
    }

    public void setFuelcost(double _fuelcost) {
        this._fuelcost = _fuelcost;
    }

    /**
     * Delegates to NAME, so Collections.sort orders reports by name as String.compareTo defines
     * it, which puts uppercase before lowercase: 'Zebra' sorts before 'apple'.
     */
    @Override
    public int compareTo(@NonNull EventData o) {
        return Comparators.NAME.compare(this, o);
    }

    public static class Comparators {
        /**
         * Calls compareTo on the first report's name, so a null name there throws
         * NullPointerException, and a null second name throws inside String.compareTo.
         */
        public static Comparator<EventData> NAME = new Comparator<EventData>() {
            public int compare(EventData o1, EventData o2) {
                return (o1.getName()).compareTo(o2.getName());
            }
        };
    }
}
