/*
 * Maps one post record from JSON through Gson. Each field is bound to a snake_case key by
 * @SerializedName and carries @Expose, so it is kept whether or not the Gson instance excludes
 * fields without that annotation. Text and number keys get typed fields, and the nested
 * post_creator is decoded as a PostCreator. The media and likes keys are typed Object, so Gson
 * fills them with its generic shapes. Getters and setters only read and write the fields, with no
 * conversion.
 */
package ke.co.techmata.uamuzi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {

    @SerializedName("post_id")
    @Expose
    private Integer postId;
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("post_comment")
    @Expose
    private String postComment;
    @SerializedName("post_caption")
    @Expose
    private String postCaption;
    /**
     * Typed Object, so Gson's default decoding gives a String for a JSON string, a LinkedTreeMap
     * for an object, an ArrayList for an array, a Double for a number and null for null; callers
     * must check the type before casting. The same holds for postVid, postAudio and likes.
     */
    @SerializedName("post_img")
    @Expose
    private Object postImg;
    @SerializedName("post_vid")
    @Expose
    private Object postVid;
    @SerializedName("post_audio")
    @Expose
    private Object postAudio;
    @SerializedName("location")
    @Expose
    private Integer location;
    /**
     * Kept as the raw string from the payload; nothing in this class parses it into a date.
     */
    @SerializedName("post_date")
    @Expose
    private String postDate;
    /**
     * Decoded with PostCreator's own field mappings; it stays null when the key is absent or null.
     */
    @SerializedName("post_creator")
    @Expose
    private PostCreator postCreator;
    @SerializedName("likes")
    @Expose
    private Object likes;

    /**
     * Gson uses this constructor when it deserializes, so any key missing from the JSON leaves its
     * field null.
     */
    public Response() {
    }

    /**
     * Builds a record in code; arguments are stored as given, with no checks.
     */
    public Response(Integer postId, Integer userId, String postComment, String postCaption, Object postImg, Object postVid, Object postAudio, Integer location, String postDate, PostCreator postCreator, Object likes) {
        this.postId = postId;
        this.userId = userId;
        this.postComment = postComment;
        this.postCaption = postCaption;
        this.postImg = postImg;
        this.postVid = postVid;
        this.postAudio = postAudio;
        this.location = location;
        this.postDate = postDate;
        this.postCreator = postCreator;
        this.likes = likes;
    }

    /**
     * 
     * @return
     *     The postId
     */
    public Integer getPostId() {
        return postId;
    }

    /**
     * 
     * @param postId
     *     The post_id
     */
    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    /**
     * 
     * @return
     *     The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * 
     * @param userId
     *     The user_id
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * 
     * @return
     *     The postComment
     */
    public String getPostComment() {
        return postComment;
    }

    /**
     * 
     * @param postComment
     *     The post_comment
     */
    public void setPostComment(String postComment) {
        this.postComment = postComment;
    }

    /**
     * 
     * @return
     *     The postCaption
     */
    public String getPostCaption() {
        return postCaption;
    }

    /**
     * 
     * @param postCaption
     *     The post_caption
     */
    public void setPostCaption(String postCaption) {
        this.postCaption = postCaption;
    }

    /**
     * 
     * @return
     *     The postImg
     */
    public Object getPostImg() {
        return postImg;
    }

    /**
     * 
     * @param postImg
     *     The post_img
     */
    public void setPostImg(Object postImg) {
        this.postImg = postImg;
    }

    /**
     * 
     * @return
     *     The postVid
     */
    public Object getPostVid() {
        return postVid;
    }

    /**
     * 
     * @param postVid
     *     The post_vid
     */
    public void setPostVid(Object postVid) {
        this.postVid = postVid;
    }

    /**
     * 
     * @return
     *     The postAudio
     */
    public Object getPostAudio() {
        return postAudio;
    }

    /**
     * 
     * @param postAudio
     *     The post_audio
     */
    public void setPostAudio(Object postAudio) {
        this.postAudio = postAudio;
    }

    /**
     * 
     * @return
     *     The location
     */
    public Integer getLocation() {
        return location;
    }

    /**
     * 
     * @param location
     *     The location
     */
    public void setLocation(Integer location) {
        this.location = location;
    }

    /**
     * 
     * @return
     *     The postDate
     */
    public String getPostDate() {
        return postDate;
    }

    /**
     * 
     * @param postDate
     *     The post_date
     */
    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    /**
     * 
     * @return
     *     The postCreator
     */
    public PostCreator getPostCreator() {
        return postCreator;
    }

    /**
     * 
     * @param postCreator
     *     The post_creator
     */
    public void setPostCreator(PostCreator postCreator) {
        this.postCreator = postCreator;
    }

    /**
     * 
     * @return
     *     The likes
     */
    public Object getLikes() {
        return likes;
    }

    /**
     * 
     * @param likes
     *     The likes
     */
    public void setLikes(Object likes) {
        this.likes = likes;
    }

}
