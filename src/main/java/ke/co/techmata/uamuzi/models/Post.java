/*
 * Holds paging and post-type constants plus a lookup from post-type number to storage table name,
 * alongside a plain record of one post's fields. The record is filled only through the
 * eleven-argument constructor and exposes no accessors.
 */
package ke.co.techmata.uamuzi.models;

public class Post {
    public static final int ALL_POSTS_PAGE_SIZE = 5;
    public static final int ME_POSTS_PAGE_SIZE = 4;
    public static final int PAID_POSTS_PAGE_SIZE = 1;
    public static final int POSTS_PAGE_SIZE = 5;
    public static final int POSTS_BACKDATED_LIMIT = 5;
    public static final int POST_TYPE_ME = 1;
    /**
     * Indexed directly by the POST_TYPE_* values, so its length of 6 allows types up to 5; slots 0
     * and 2 are never filled and stay null.
     */
    public static  String[] tableName = new String[6];
    public static  final int POST_TYPE_PAID = 3;
    public static  final int POST_TYPE_FEED = 4;
    public static  final int POST_TYPE_FEED_PAGE = 5;

    static{
        tableName[POST_TYPE_ME] = "me_posts";
        tableName[POST_TYPE_PAID] = "posts";
        tableName[POST_TYPE_FEED] = "posts";
        tableName[POST_TYPE_FEED_PAGE] = "posts";
    }


    private int id;
    private int likes;
    private int creator_id;
    private String title;
    private String image;
    private String audio_url;
    private String video_url;
    private String time_created;
    private String text_content;
    private String creator_icon;
    private String content;

    public Post() {
    }

    public Post(int id, int likes, int creator_id, String title, String image, String audio_url, String video_url,
                String time_created, String text_content, String creator_icon, String content) {
        this.id = id;
        this.likes = likes;
        this.creator_id = creator_id;
        this.title = title;
        this.image = image;
        this.audio_url = audio_url;
        this.video_url = video_url;
        this.time_created = time_created;
        this.text_content = text_content;
        this.creator_icon = creator_icon;
        this.content = content;
    }
}
