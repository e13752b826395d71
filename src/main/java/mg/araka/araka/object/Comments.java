/*
 * Serializable record of one comment: an account id, a creation time string, an integer quote and
 * the comment text. Each field carries the Google API client @Key annotation, so that library's
 * parsing maps keys named exactly like the fields onto them, whatever the differently named
 * accessors are called.
 */
package mg.araka.araka.object;

import com.google.api.client.util.Key;

import java.io.Serializable;

public class Comments implements Serializable {
    @Key
    public String accountID;

    @Key
    private String creationTime;

    @Key
    private int quote;

    @Key
    private String comments;

    /**
     * A no-argument constructor allows reflective creation, after which fields are set directly or
     * through setters.
     */
    public Comments(){

    }

    public Comments(String accountID, String creationTime, int quote, String comments) {
        this.accountID = accountID;
        this.creationTime = creationTime;
        this.quote = quote;
        this.comments = comments;

    }

    public String getAccount() {
        return accountID;
    }

    public void setAccount(String accountID) {
        this.accountID = accountID;
    }

    public String getDatetime() {
        return creationTime;
    }

    public void setDatetime(String creationTime) {
        this.creationTime = creationTime;
    }

    public int getquote() {
        return quote;
    }

    public void setquote(int quote) {
        this.quote = quote;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
