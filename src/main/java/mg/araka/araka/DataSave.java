/*
 * Keeps settings as JSON values in memory, each looked up by a command string, and passes two
 * array commands on to the database handler. The object overload only replaces a stored
 * JSONObject. The array overload stores and/or persists a JSONArray, and the two getters read
 * values back by the same keys. Unknown commands are ignored when saving and give null when
 * reading.
 */
package mg.araka.araka;

import mg.araka.araka.app.DatabaseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe de sauvegarde
 */

public class DataSave {

    /**
     * Each field starts as an empty JSON value, so a getter returns an empty object or array, not
     * null, before anything is saved.
     */
    private JSONObject settingsUserData = new JSONObject();
    private JSONObject settingsObjectsData = new JSONObject();
    private JSONObject settingsObjectsList = new JSONObject();
    private JSONArray settingsObjectsListData = new JSONArray();

    /**
     * Sauvegarder paramètre
     * @param data = à sauvegarder
     */
    public void saveSettings(String command, JSONObject data, DatabaseHandler database) {

        // The database argument is not used here; only these three keys replace a field.
        switch (command){
            case "user":
                settingsUserData = data;
                break;
            case "objects":
                settingsObjectsData = data;
                break;
            case "objectsList":
                settingsObjectsList = data;
                break;
        }
    }

    /**
     * Sauvegarder paramètre
     * @param data = à sauvegarder
     */
    public void saveSettings(String command, JSONArray data, DatabaseHandler database) {

        switch (command){
            case "objectsListData":
                settingsObjectsListData = data;
                // The list is kept in memory and also persisted as an event list, serialized with
                // toString.
                saveListEvent(database,data.toString());
                break;
            case "lastEvent":
                // "lastEvent" is not kept in memory; it is only written to the database as an
                // alert list.
                saveListAlert(database,data.toString());
                break;
            case "routeData":
                break;
        }
    }

    public JSONObject getSettings(String command) {

        switch (command){
            case "user":
                return settingsUserData;
            case "objects":
                return settingsObjectsData;
            case "objectsList":
                return settingsObjectsList;
        }
        // Any key other than the three object keys gives null, including the array key
        // "objectsListData".
        return null;
    }

    public  JSONArray getSettingsArray(String command) {

        switch (command){
            case "objectsListData":
                return settingsObjectsListData;
        }

        return null;
    }

    /**
     * Sauvegarder l'alerte dans la base de donnée
     * @param database
     * @param lastAlert
     */
    public static void  saveListAlert(DatabaseHandler database, String lastAlert){
        database.addListAlert(lastAlert);
    }


    public static void  saveListEvent(DatabaseHandler database, String listAlert){
        database.addListEvent(listAlert);
    }
}
