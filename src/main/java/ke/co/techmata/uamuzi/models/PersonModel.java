/*
 * Holds one person record, built either from explicit values through the constructors and setters,
 * or by reading the keys user_id, first_name, last_name, admin_name, area_name, admin_level_id and
 * elected from JSON through Util.loadJSONInt and Util.loadJSONString. The two JSON constructors
 * read the same keys, and neither sets person_type, person_des or imgData, so those stay null
 * until a setter fills them. PostItem builds its author this way from the raw posted_by_data text.
 * The user-name accessors and the first-name accessors share one field.
 */
package ke.co.techmata.uamuzi.models;

import ke.co.techmata.uamuzi.helper.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonModel {
    /**
     * Expected values for person_type; setPerson_type and the constructors accept any Integer, so
     * nothing in this class enforces them.
     */
    public static final int PERSON_TYPE_ASPIRANT = 0;
    public static final int PERSON_TYPE_VOTER = 1;
    private Integer user_id, person_type;
    private String  first_name = null,
            last_name = null, person_des = null, imgData = null;
    private String adminLevel = null;
    /**
     * Starts as an empty string rather than null, so the no-argument and six-argument constructors
     * leave getAreaName returning ""; the JSON constructors overwrite it with whatever
     * Util.loadJSONString returns.
     */
    private String areaName = "";
    private Integer elected = null;
    private String adminName = null;

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public PersonModel(){

    }

    public PersonModel(Integer user_id, Integer person_type, String first_name, String last_name, String person_des, String imgData) {
        this.user_id = user_id;
        this.person_type = person_type;
        this.first_name = first_name;
        this.last_name = last_name;
        this.person_des = person_des;
        this.imgData = imgData;
    }

    public PersonModel(Integer user_id, Integer person_type, String first_name, String last_name, String adminName, String areaName, String adminLevel, Integer elected, String imgData) {
        this.user_id = user_id;
        this.person_type = person_type;
        this.first_name = first_name;
        this.last_name = last_name;
        this.adminName = adminName;
        this.areaName = areaName;
        this.adminLevel = adminLevel;
        this.elected = elected;
        this.imgData = imgData;
    }

    /**
     * Parses the text first; if it is not valid JSON, the JSONObject constructor throws before any
     * field is assigned, so the stack trace is printed and every field keeps its initial value
     * (areaName "", the rest null).
     */
    public PersonModel(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            user_id = Util.loadJSONInt(jsonObject, "user_id");
            first_name = Util.loadJSONString(jsonObject, "first_name");
            last_name = Util.loadJSONString(jsonObject, "last_name");
            adminName = Util.loadJSONString(jsonObject, "admin_name");
            areaName = Util.loadJSONString(jsonObject, "area_name");
            // The admin_level_id key is stored as a string in adminLevel, not as a number.
            adminLevel = Util.loadJSONString(jsonObject, "admin_level_id");
            elected = Util.loadJSONInt(jsonObject, "elected");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same seven keys from an already parsed object with no catch; this is the form
     * PostItem calls, and it also leaves person_type, person_des and imgData null.
     */
    public PersonModel(JSONObject json){
        user_id = Util.loadJSONInt(json, "user_id");
        first_name = Util.loadJSONString(json, "first_name");
        last_name = Util.loadJSONString(json, "last_name");
        adminName = Util.loadJSONString(json, "admin_name");
        areaName = Util.loadJSONString(json, "area_name");
        adminLevel = Util.loadJSONString(json, "admin_level_id");
        elected = Util.loadJSONInt(json, "elected");
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public Integer getPerson_type() {
        return person_type;
    }

    public void setPerson_type(Integer person_type) {
        this.person_type = person_type;
    }

    /**
     * getUser_name and setUser_name read and write first_name, the same field as getFirst_name and
     * setFirst_name.
     */
    public String getUser_name() {
        return first_name;
    }

    public void setUser_name(String userName) {
        this.first_name = userName;
    }

    /**
     * Joins the two names with one space and no null check, so a missing part shows as the word
     * null: first_name "A" with last_name null gives "A null".
     */
    public String getFullName(){
        return first_name + " " + last_name;
    }

    public String getPerson_des() {
        return person_des;
    }

    public void setPerson_des(String person_des) {
        this.person_des = person_des;
    }

    public String getImgData() {
        return imgData;
    }

    public void setImgData(String imgData) {
        this.imgData = imgData;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getAdminLevel() {
        return adminLevel;
    }

    public void setAdminLevel(String adminLevel) {
        this.adminLevel = adminLevel;
    }

    public Integer getElected() {
        return elected;
    }

    public void setElected(Integer elected) {
        this.elected = elected;
    }
}
