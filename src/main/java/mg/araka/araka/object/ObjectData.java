/*
 * Serializable set of public fields describing one vehicle's latest state; coordinates are kept as
 * strings while speed, heading, altitude and odometer are ints, and nothing checks or converts any
 * value.
 */
package mg.araka.araka.object;

import java.io.Serializable;

public class ObjectData implements Serializable {

    public String devId;
    public String acct;
    public String lat;
    public String lon;
    public int heading;
    public int speed;
    public int alt;
    public String lastGPSTime;
    public String lastUpdTime;
    public String name;
    public String plate;
    public String icon;
    public String address;
    public double fuellevel;
    public double rpm;
    public double engtemp;
    public double tank;
    public double fuelcost;
    public String status;
    public boolean isActive;
    public int odometer;
    public String ststr;
    public int cn;
}
