/*
 * Numeric location levels 1 to 4 with their display names, indexed by level code, plus an id and
 * name pair for one location.
 */
package ke.co.techmata.uamuzi.models;

public class Locations {
    public static int LOCATION_COUNTRY = 1;
    public static int LOCATION_COUNTY = 2;
    public static int LOCATION_CONSTITUENCY = 3;
    public static int LOCATION_WARD = 4;
    /**
     * Index 0 is unused; GroupModel reads this array with its level_id.
     */
    public static String[] LOCATION_LEVEL_NAMES = new String[5];
    static {
        LOCATION_LEVEL_NAMES[LOCATION_COUNTRY] = "Kenya";
        LOCATION_LEVEL_NAMES[LOCATION_COUNTY] = "county";
        LOCATION_LEVEL_NAMES[LOCATION_CONSTITUENCY] = "constituency";
        LOCATION_LEVEL_NAMES[LOCATION_WARD] = "ward";
    }
    String id,name;

    public String getName() {
        return name;
    }
    public String getID() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
