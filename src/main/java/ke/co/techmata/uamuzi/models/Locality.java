/*
 * Holds one post with its id, type code, author, title, content, time, and featured and favourite
 * flags. For image posts the content is Base64 text, decoded on demand by getImg.
 */
package ke.co.techmata.uamuzi.models;

import android.util.Base64;

import java.util.Date;

public class Locality {

    /**
     * Type codes stored in POST_TYPE; getImg acts only on POST_TYPE_IMAGE.
     */
    public static final int POST_TYPE_TEXT = 0;
    public static final int POST_TYPE_IMAGE = 1;
    public static final int POST_TYPE_VIDEO = 2;
    private Integer POST_TYPE,post_id;
    private Date posted_on;
    private Boolean fav;

    private String post_title = null;
    private String post_content = null;
    /**
     * featured defaults to false, while fav stays null unless the full constructor sets it.
     */
    private Boolean featured = false;
    private PersonModel posted_by;

    public Locality() {
    }
    public Locality(Integer id, Date posted_on, Integer POST_TYPE, PersonModel posted_by, String post_title, String post_content, Boolean featured, Boolean fav) {
        this.post_id = id;
        this.posted_on = posted_on;
        this.POST_TYPE = POST_TYPE;
        this.posted_by = posted_by;
        this.post_title = post_title;
        this.post_content = post_content;
        this.featured = featured;
        this.fav = fav;
    }

    public Integer getPOST_TYPE() {
        return POST_TYPE;
    }

    public void setPOST_TYPE(Integer POST_TYPE) {
        this.POST_TYPE = POST_TYPE;
    }

    public Integer getPost_id() {
        return post_id;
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

    public String getPost_content() {
        return post_content;
    }

    public byte[] getImg() {
        // The comparison unboxes POST_TYPE, so a null type throws NullPointerException; any type
        // other than 1 returns null.
        if (POST_TYPE != POST_TYPE_IMAGE){
            return null;
        }
        try {
            // Content that is not valid Base64 throws IllegalArgumentException, which is printed
            // and turned into a null result.
            return Base64.decode(this.post_content, Base64.DEFAULT);
        }
        catch(IllegalArgumentException e){
            e.printStackTrace();
            return null;
        }

    }
    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public Date getPosted_on() {
        return posted_on;
    }

    public void setPosted_on(Date posted_on) {
        this.posted_on = posted_on;
    }

    public PersonModel getPosted_by() {
        return posted_by;
    }

    public void setPosted_by(PersonModel posted_by) {
        this.posted_by = posted_by;
    }
}
