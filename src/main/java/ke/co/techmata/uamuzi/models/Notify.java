/*
 * Maps each AspirantModel admin level code to a notification key string through a lookup array.
 */
package ke.co.techmata.uamuzi.models;

public class Notify {
    public static String  NOTIFY_PRESIDENT = "NOTIFY_1";
    public static String  NOTIFY_GOVERNOR = "NOTIFY_2";
    public static String  NOTIFY_SENATOR = "NOTIFY_3";
    public static String  NOTIFY_WOMAN_REP = "NOTIFY_4";
    public static String  NOTIFY_MP = "NOTIFY_5";
    public static String  NOTIFY_MCA = "NOTIFY_6";

    /**
     * Seven slots let the highest level code, 6, fit; index 0 stays null. The key suffix does not
     * always match the level code: woman rep (6) maps to "NOTIFY_4", MP (4) to "NOTIFY_5" and MCA
     * (5) to "NOTIFY_6".
     */
    public static String[] ADMIN_LEVEL_NOTIFY_NAME = new String[7];
    static {
        ADMIN_LEVEL_NOTIFY_NAME[AspirantModel.ADMIN_LEVEL_PRESIDENT] = NOTIFY_PRESIDENT;
        ADMIN_LEVEL_NOTIFY_NAME[AspirantModel.ADMIN_LEVEL_GOVERNOR] = NOTIFY_GOVERNOR;
        ADMIN_LEVEL_NOTIFY_NAME[AspirantModel.ADMIN_LEVEL_SENATOR] = NOTIFY_SENATOR;
        ADMIN_LEVEL_NOTIFY_NAME[AspirantModel.ADMIN_LEVEL_WOMAN_REP] = NOTIFY_WOMAN_REP;
        ADMIN_LEVEL_NOTIFY_NAME[AspirantModel.ADMIN_LEVEL_MP] = NOTIFY_MP;
        ADMIN_LEVEL_NOTIFY_NAME[AspirantModel.ADMIN_LEVEL_MCA] = NOTIFY_MCA;
    }
}
