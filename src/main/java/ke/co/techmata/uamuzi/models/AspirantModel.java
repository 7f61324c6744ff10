/*
 * A PersonModel extended with a bio, an audience count and a post count, plus integer codes for
 * admin levels and aspirant positions with a label table.
 */
package ke.co.techmata.uamuzi.models;

public class AspirantModel extends PersonModel {
    /**
     * Level codes run from 1 to 6; Notify uses them as indexes into its seven-slot array.
     */
    public static final int ADMIN_LEVEL_MCA = 5;
    public static final int ADMIN_LEVEL_WOMAN_REP = 6;
    public static final int ADMIN_LEVEL_PRESIDENT = 1;
    public static final int ADMIN_LEVEL_GOVERNOR = 2;
    public static final int ADMIN_LEVEL_SENATOR = 3;
    public static final int ADMIN_LEVEL_MP = 4;

    public static final int ASP_POS_INCUMBENT = 1;
    public static final int ASP_POS_ASPIRANT = 2;
    /**
     * Five slots, but only indexes 1 and 2 are filled; the others stay null.
     */
    public static String[] aspPosition = new String[ 5];

    static {
        aspPosition[ASP_POS_INCUMBENT] = "Incumbent";
        aspPosition[ASP_POS_ASPIRANT] = "Aspirant";
    }

    private String bio = "";
    private Integer post_count = 0, audience_count = 0;

    /**
     * The first nine arguments go to PersonModel. bio and both counts replace the "" and 0
     * defaults even when the arguments are null.
     */
    public AspirantModel(Integer id, Integer uid, String fname, String sname,
                         String email, String mobile, String county, Integer alvl, String aspirant_area, String bio, Integer audience_count, Integer post_count)
    {
        super(id, uid, fname, sname, email, mobile, county, alvl, aspirant_area);
        this.bio = bio;
        this.audience_count = audience_count;
        this.post_count = post_count;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public Integer getAudience_count() {
        return audience_count;
    }

    public void setAudience_count(Integer audience_count) {
        this.audience_count = audience_count;
    }

    public Integer getPost_count() {
        return post_count;
    }

    public void setPost_count(Integer post_count) {
        this.post_count = post_count;
    }
}
