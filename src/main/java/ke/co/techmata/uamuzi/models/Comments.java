/*
 * Holds one comment on a post, built from fields or from a JSON object, with its creator as a
 * PersonModel. posted_on keeps the raw "yyyy-MM-dd HH:mm:ss" string. getPosted_on returns it
 * through Util.formatTime as a relative phrase, or as "h:mm:a dd MMM yyyy" once five or more days
 * old.
 */
package ke.co.techmata.uamuzi.models;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ke.co.techmata.uamuzi.helper.Util;

import org.json.JSONObject;

public class Comments {
    private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static SimpleDateFormat sdfDateTime1 = new SimpleDateFormat("h:mm:a dd MMM yyyy", Locale.getDefault());
    private int id;

    private int post_id, user_id;
    private String comment;
    private String posted_on;
    private PersonModel creator;

    public Comments() {
    }

    /**
     * Jcreator goes to PersonModel's JSONObject constructor.
     */
    public Comments(int id, int post_id, int user_id,
                    String comment, String posted_on, JSONObject Jcreator) {
        this.id = id;
        this.post_id = post_id;
        this.user_id = user_id;
        this.comment = comment;
        this.posted_on = posted_on;
        this.creator = new PersonModel(Jcreator);
    }

    /**
     * Reads the keys comment_id, post_id, user_id, comment, comment_date and comment_creator.
     * loadJSONInt returns null for a missing key, and unboxing it into an int field then throws
     * NullPointerException from this constructor.
     */
    public Comments(JSONObject json){
        id = Util.loadJSONInt(json,"comment_id");
        post_id = Util.loadJSONInt(json,"post_id");
        user_id = Util.loadJSONInt(json,"user_id");
        comment = Util.loadJSONString(json,"comment");
        posted_on = Util.loadJSONString(json,"comment_date");
        // comment_creator is read with getString and handed to PersonModel's String constructor.
        creator = new PersonModel(Util.loadJSONString(json,"comment_creator"));
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns display text, not the stored value, while setPosted_on expects the raw timestamp
     * string.
     */
    public String getPosted_on() {

        return Util.formatTime(posted_on,sdfDateTime1);
    }

    public void setPosted_on(String posted_on) {
        this.posted_on = posted_on;
    }

    public PersonModel getCreator() {
        return creator;
    }

    public void setCreator(PersonModel creator) {
        this.creator = creator;
    }
}
