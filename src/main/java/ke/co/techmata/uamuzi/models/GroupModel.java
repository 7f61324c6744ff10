/*
 * Describes a group tied to one area at one location level, identified by a "level_area" string
 * id, with optional last text and unread count. The constructors fill different subsets of the
 * fields. getGroupName joins the title-cased area name with the level name from Locations.
 */
package ke.co.techmata.uamuzi.models;

import ke.co.techmata.uamuzi.helper.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupModel {

    private String group_id, last_text;
    private Integer area_id, level_id, unread_count;
    private String area_name = null;
    public GroupModel(){

    }

    public GroupModel(Integer area_id, Integer level_id, String area_name) {
        // With level 2 and area 47, the id is "2_47".
        this.group_id = level_id + "_" + area_id;
        this.area_id = area_id;
        this.level_id = level_id;
        this.area_name = area_name;
    }

    public GroupModel(String group_id, Integer area_id, Integer level_id, String area_name, String last_text) {
        this.group_id = group_id;
        this.area_id = area_id;
        this.level_id = level_id;
        this.area_name = area_name;
    }

    /**
     * Leaves area_name and level_id null, and getGroupName needs both.
     */
    public GroupModel(String group_id, String last_text, Integer unread_count) {
        this.group_id = group_id;
        this.last_text = last_text;
        this.unread_count = unread_count;
    }

    /**
     * group_id is set only if area_id, level_id and area_name are all read. After a JSONException
     * the fields not yet read stay null.
     */
    public GroupModel(JSONObject j) {
        try {
            area_id = j.getInt("area_id");
            level_id = j.getInt("level_id");
            area_name = j.getString("area_name");
            group_id = level_id + "_" + area_id;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getGroupName(){
        // level_id indexes LOCATION_LEVEL_NAMES, so it must be 1 to 4. For level 2 the name is the
        // title-cased area name followed by " county".
        return AppController.toTitleCase(area_name) + " " + Locations.LOCATION_LEVEL_NAMES[level_id];
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public Integer getArea_id() {
        return area_id;
    }

    public void setArea_id(Integer area_id) {
        this.area_id = area_id;
    }

    public Integer getLevel_id() {
        return level_id;
    }

    public void setLevel_id(Integer level_id) {
        this.level_id = level_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getLast_text() {
        return last_text;
    }

    public void setLast_text(String last_text) {
        this.last_text = last_text;
    }

    public Integer getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(Integer unread_count) {
        this.unread_count = unread_count;
    }
}
