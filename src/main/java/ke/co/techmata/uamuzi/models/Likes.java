/*
 * Like and dislike counts for one post. Gson maps the fields to post_id, number_likes and
 * number_dislikes through the annotations. Instances can also be built from JSON text or from a
 * JSONObject with the same keys.
 */
package ke.co.techmata.uamuzi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class Likes {
    @SerializedName("post_id")
    @Expose
    private Integer postId;
    @SerializedName("number_likes")
    @Expose
    private Integer numberLikes;
    @SerializedName("number_dislikes")
    @Expose
    private Integer numberDislikes;

    /**
     * No args constructor
     *
     */
    public  Likes() {
    }

    /**
     *
     * @param post_id
     * @param numberDislikes
     * @param numberLikes
     */
    public Likes(Integer post_id, Integer numberLikes, Integer numberDislikes) {
        this.postId = post_id;
        this.numberLikes = numberLikes;
        this.numberDislikes = numberDislikes;
    }

    /**
     * The two try blocks keep a missing post_id from discarding the counts, and the reverse.
     * number_dislikes is read first, so without number_likes the dislikes are kept and the likes
     * stay null. Unparseable text leaves all three fields null.
     */
    public Likes(String json) {

        try {
            JSONObject reader = new JSONObject(json);
            numberDislikes = reader.getInt("number_dislikes");
            numberLikes = reader.getInt("number_likes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject reader = new JSONObject(json);
            postId = reader.getInt("post_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same key handling as the String constructor, without parsing text.
     */
    public Likes(JSONObject jsonObject) {

        try {
            numberDislikes = jsonObject.getInt("number_dislikes");
            numberLikes = jsonObject.getInt("number_likes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            postId = jsonObject.getInt("post_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * @return
     * The post_id
     */
    public Integer getPostId() {
        return postId;
    }

    /**
     *
     * @param postId
     * The post_id
     */
    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    /**
     *
     * @return
     * The numberLikes
     */
    public Integer getNumberLikes() {
        return numberLikes;
    }

    /**
     *
     * @param numberLikes
     * The numberLikes
     */
    public void setNumberLikes(Integer numberLikes) {
        this.numberLikes = numberLikes;
    }

    /**
     *
     * @return
     * The numberDislikes
     */
    public Integer getNumberDislikes() {
        return numberDislikes;
    }

    /**
     *
     * @param numberDislikes
     * The numberDislikes
     */
    public void setNumberDislikes(Integer numberDislikes) {
        this.numberDislikes = numberDislikes;
    }

}
