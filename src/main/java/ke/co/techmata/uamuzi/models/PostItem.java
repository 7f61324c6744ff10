/*
 * Represents one feed entry that keeps its author both as a parsed PersonModel and as raw JSON
 * text, and its likes both as a Likes object and as JSON text. The string-form constructor parses
 * the author text into a PersonModel but leaves the likes text unparsed. The object-form
 * constructor serializes the Likes with Gson but leaves the author text null. Setters change one
 * side of each pair without touching the other, so callers must keep posted_by with posted_by_data
 * and like with likes_data in step. getPosted_on turns the stored date string into display text.
 */
package ke.co.techmata.uamuzi.models;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ke.co.techmata.uamuzi.helper.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PostItem {
    private Integer post_id, post_type;
    private String date_posted, image, video, audio;
    private PersonModel posted_by;
    private String  posted_by_data = null, likes_data  = null,
                    post_title = null, post_text =  null;
    /**
     * Default to false, but both constructors overwrite them with the passed values, which may be
     * null.
     */
    private Boolean liked = false, paid = false;
    /**
     * Only the object-form constructor and setLike replace this default; the string-form
     * constructor keeps it even when likes_data is given, because that string is never parsed
     * here.
     */
    private Likes like = new Likes();
    private Integer comments;

    private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Display pattern used by getPosted_on: hour without a leading zero, minutes, the AM/PM
     * marker, day, short month name and year. Both formatters are static and shared by every
     * instance, and they take month names from the default locale read when the class loads.
     */
    private static SimpleDateFormat sdfDateTime1 = new SimpleDateFormat("h:mm:a dd MMM yyyy", Locale.getDefault());

    public PostItem() {
    }

    /**
     * Keeps posted_by_data and likes_data as given and derives posted_by from the former; comments
     * arrives as an int and is boxed into the Integer field.
     */
    public PostItem(Integer post_id, Integer post_type, String date_posted, String image, String video, String audio, String posted_by_data,
                    String post_title, String post_text, Boolean liked, String likes_data, int comments, Boolean paid) {
        this.post_id = post_id;
        this.post_type = post_type;
        this.date_posted = date_posted;
        this.image = image;
        this.video = video;
        this.audio = audio;
        this.posted_by_data = posted_by_data;
        // With null data, or with text that is not valid JSON (the exception is printed),
        // posted_by stays null while posted_by_data keeps the raw value.
        if(posted_by_data != null){
            try {
                JSONObject jsonObject = new JSONObject(posted_by_data);
                this.posted_by = new PersonModel(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.post_title = post_title;
        this.post_text = post_text;
        this.liked = liked;
        this.comments = comments;
        this.likes_data = likes_data;
        this.paid = paid;
    }

    /**
     * likes_data is produced by Gson from like, so the two match at construction, while
     * posted_by_data is not set and stays null. A null like is serialized by Gson as the text
     * "null".
     */
    public PostItem(Integer post_id, Integer post_type, String date_posted, String image, String video, String audio, PersonModel posted_by,
                    String post_title, String post_text, Boolean liked, Likes like, int comments, Boolean paid) {
        this.post_id = post_id;
        this.post_type = post_type;
        this.date_posted = date_posted;
        this.image = image;
        this.video = video;
        this.audio = audio;
        this.posted_by = posted_by;
        this.post_title = post_title;
        this.post_text = post_text;
        this.liked = liked;
        Gson gson = new Gson();
        this.likes_data = gson.toJson(like);
        this.comments = comments;
        this.like = like;
        this.paid = paid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public Likes getLike() {
        return like;
    }

    /**
     * Replaces only the object; likes_data is left as it was, and setLikes_data does not reparse,
     * so callers update both.
     */
    public void setLike(Likes like) {
        this.like = like;
    }

    public Boolean getPaid() {
        return paid;
    }

    public void setPaid(Boolean paid) {
        this.paid = paid;
    }

    public Integer getPost_id() {
        return post_id;
    }

    public Integer getPost_type() {
        return post_type;
    }

    public void setPost_type(Integer post_type) {
        this.post_type = post_type;
    }

    public void setPost_id(Integer post_id) {
        this.post_id = post_id;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_text() {
        return post_text;
    }

    public void setPost_text(String post_text) {
        this.post_text = post_text;
    }

    public Boolean getLiked() {
        return liked;
    }

    /**
     * Maps liked to 1 or 0; because liked is unboxed here, a null value throws
     * NullPointerException.
     */
    public int getLikedInt() {
        return liked ? 1 : 0;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
    }

    /**
     * Passes the raw date_posted string and the display formatter to Util.formatTime, so the
     * output depends on that helper.
     */
    public String getPosted_on(){
        return Util.formatTime(date_posted, sdfDateTime1);
    }

    public String getDate_posted() {
        return date_posted;
    }

    public void setDate_posted(String date_posted) {
        this.date_posted = date_posted;
    }

    public PersonModel getPosted_by() {
        return posted_by;
    }

    /**
     * Replaces only the parsed author; posted_by_data is not updated, and setPosted_by_data does
     * not reparse, so callers keep the pair in step.
     */
    public void setPosted_by(PersonModel posted_by) {
        this.posted_by = posted_by;
    }

    public String getPosted_by_data() {
        return posted_by_data;
    }

    public void setPosted_by_data(String posted_by_data) {
        this.posted_by_data = posted_by_data;
    }

    public String getLikes_data() {
        return likes_data;
    }

    public void setLikes_data(String likes_data) {
        this.likes_data = likes_data;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

}
