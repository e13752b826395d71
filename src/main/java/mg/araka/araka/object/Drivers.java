/*
 * Holds one driver record: names, birth details, address, phone, ids, licence number, icon, notes,
 * star rating and an active flag. The @Key annotations from the Google API client library map JSON
 * keys of the same names onto these fields when parsed. Every field but accountID is private and
 * reached through getters and setters, and Serializable lets an instance travel in an Intent or
 * Bundle.
 */
package mg.araka.araka.object;

import com.google.api.client.util.Key;

import java.io.Serializable;

/**
 * Un chauffeur tel que le serveur l'envoie dans le tableau "drivers" (rempli par Gson, les noms
 * des champs sont ceux du JSON). Serializable pour passer dans un Bundle.
 */
public class Drivers implements Serializable {
    @Key
    public String accountID;

    @Key
    private String name;

    @Key
    private String prenom;

    @Key
    private String surnom;

    @Key
    private String birthdate;

    @Key
    private String birthcity;

    @Key
    private String address;

    @Key
    private String contactPhone;

    @Key
    private String driverId;

    @Key
    private String licenseNumber;

    @Key
    private String icon;

    /**
     * Texte d'un tableau JSON de Comments.
     */
    @Key
    private String notes;

    /**
     * stars and isActive are primitives, so a record without those keys leaves 0 and false.
     */
    @Key
    private int stars;

    @Key
    private boolean isActive;

    public Drivers() {

    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getSurnom() {
        return surnom;
    }

    /**
     * This setter, spelled setSurenom, writes surnom, which getSurnom reads back.
     */
    public void setSurenom(String surnom) {
        this.surnom = surnom;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getBirthcity() {
        return birthcity;
    }

    public void setBirthcity(String birthcity) {
        this.birthcity = birthcity;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getlicenseNumber() {
        return licenseNumber;
    }

    public void setlicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * notes has no setter here, so it is filled only by the JSON parser.
     */
    public String getNotes() {
        return notes;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    /**
     * The primitive field is boxed on return, so this never gives null; setIsActive unboxes its
     * argument and throws NullPointerException when passed null.
     */
    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }
}
