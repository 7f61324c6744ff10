/*
 * Gson fills these private fields from the JSON keys named in SerializedName. Expose keeps each
 * field in use when Gson is set to include only exposed fields. The class has no accessors.
 */
package ke.co.techmata.uamuzi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The author of a post, as Gson maps the post_creator object.
 */
public class PostCreator {
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("admin_name")
    @Expose
    private String adminName;
    @SerializedName("area_name")
    @Expose
    private String areaName;
    @SerializedName("admin_level_id")
    @Expose
    private String adminLevelId;
    @SerializedName("elected")
    @Expose
    private Integer elected;
}
