/*
 * Serializable row model pairing two int ids with five text fields about a vehicle, exposed
 * through getters and setters, with toString joining the text into one multi-line string for
 * display.
 */
package mg.araka.araka.object;

import java.io.Serializable;

public class RowItem implements Serializable {
    private int imageId;
    private String vehicleId;
    private String lastConn;
    private String infos;
    private String odometre;
    private String speed;
    private int iconCon;

    /**
     * The connection icon id comes before speed in the parameter list, the reverse of their field
     * order, so callers pass iconCon sixth and speed last.
     */
    public RowItem(int imageId, String vehicleId, String lastConn, String infos, String odometre, int iconCon, String speed) {
        this.imageId = imageId;
        this.vehicleId = vehicleId;
        this.lastConn = lastConn;
        this.infos = infos;
        this.odometre = odometre;
        this.iconCon = iconCon;
        this.speed = speed;
    }

    public int getImageId() {
        return imageId;
    }
    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
    public String getVehicleId() {
        return vehicleId;
    }
    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getLastConn() {
        return lastConn;
    }
    public void setLastConn(String lastConn) {
        this.lastConn = lastConn;
    }
    public String getInfos() {
        return infos;
    }
    public void setInfos(String infos) {
        this.infos = infos;
    }
    public String getOdometre() {
        return odometre;
    }
    public void setOdometre(String odometre) {
        this.odometre = odometre;
    }
    public String getSpeed() {
        return speed;
    }
    public void setSpeed(String speed) {
        this.speed = speed;
    }
    public int getIconCon() {
        return iconCon;
    }
    public void setIconCon(int iconCon) {
        this.iconCon = iconCon;
    }


    /**
     * Joins the five text fields with newlines in the order vehicle id, last connection, infos,
     * odometer, speed, giving five lines; both int ids are left out, and a null field shows as the
     * text null.
     */
    @Override
    public String toString() {
        return vehicleId + "\n"  + lastConn + "\n" + infos + "\n" + odometre + "\n" + speed;
    }
}
