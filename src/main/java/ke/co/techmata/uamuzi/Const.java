/*
 * Holds the post-type codes (image 0, text 1, video 2) and the backend endpoint URLs as static
 * fields. The fields are public and non-final, and the setters reassign them. A change made
 * through a setter is therefore seen by every later reader in the same process.
 */
package ke.co.techmata.uamuzi;

public class Const {

    public static Integer POST_TYPE_IMAGE = 0;
    public static Integer POST_TYPE_TEXT = 1;
    public static Integer POST_TYPE_VIDEO = 2;

    public static String GET_PROFILE = "https://backend.example/api/user/";
    public static String MAKE_POST = "https://backend.example/api/post";
    public static String LIKE_CREATE = "https://backend.example/api/post/like/";
    /**
     * LIKE_DELETE holds the same URL as LIKE_CREATE, so the two differ only in how callers use
     * them.
     */
    public static String LIKE_DELETE = "https://backend.example/api/post/like/";
    public static String COMMENT_CREATE = "https://backend.example/api/comment/";
    public static String COMMENT_FETCH = "https://backend.example/api/comment/post_comment/";
    public static String PAID_POST = "https://backend.example/api/post/paid_post";

    public static Integer getPostTypeImage() {
        return POST_TYPE_IMAGE;
    }

    public static void setPostTypeImage(Integer postTypeImage) {
        POST_TYPE_IMAGE = postTypeImage;
    }

    public static Integer getPostTypeText() {
        return POST_TYPE_TEXT;
    }

    public static void setPostTypeText(Integer postTypeText) {
        POST_TYPE_TEXT = postTypeText;
    }

    public static Integer getPostTypeVideo() {
        return POST_TYPE_VIDEO;
    }

    public static void setPostTypeVideo(Integer postTypeVideo) {
        POST_TYPE_VIDEO = postTypeVideo;
    }
}
