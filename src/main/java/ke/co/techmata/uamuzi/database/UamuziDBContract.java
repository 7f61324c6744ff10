/*
 * Holds the table and column names of the app's local SQLite database as string constants, with
 * one nested class per table. Each nested class implements BaseColumns, so each also inherits the
 * standard _ID and _COUNT column names alongside its own. Only the constants are declared here,
 * and no schema or query is built in this file, so changing a value changes the name that every
 * user of that constant sees.
 */
package ke.co.techmata.uamuzi.database;

import android.provider.BaseColumns;

public class UamuziDBContract {

    /**
     * Package-private, so only classes in the database package can reach these names; the profile
     * image constant maps to a column called person_img, so go by the value rather than the
     * constant name.
     */
    abstract static class People implements BaseColumns {

        static final String TABLE_NAME = "people";
        static final String COLUMN_NAME_PERSON_ID = "person_id";
        static final String COLUMN_NAME_PERSON_TYPE = "person_type";
        static final String COLUMN_NAME_FIRST_NAME = "first_name";
        static final String COLUMN_NAME_LAST_NAME = "last_name";
        static final String COLUMN_NAME_PERSON_DES = "person_des";
        static final String COLUMN_NAME_PROFILE_IMG = "person_img";
        static final String COLUMN_NAME_PERSON_LOCALE = "person_locale";
        static final String COLUMN_NAME_LAST_UPDATED = "last_updated";

    }

    /**
     * TABLE_NAME and the comments, Likes and liked names are public so code outside this package
     * can refer to them; the remaining columns stay package-private.
     */
    public static abstract class Posts implements BaseColumns {

        public static final String TABLE_NAME = "posts";
        static final String COLUMN_NAME_POST_ID = "post_id";
        static final String COLUMN_NAME_POST_CREATOR = "post_creator";
        static final String COLUMN_NAME_PAID = "paid";
        static final String COLUMN_NAME_POST_AUTHOR_ID = "author_id";
        static final String COLUMN_NAME_POST_COMMENTS_ID = "post_comments";
        static final String COLUMN_NAME_POST_TEXT = "post_text";
        static final String COLUMN_NAME_POST_IMAGE = "post_image";
        static final String COLUMN_NAME_POST_AUDIO = "post_audio";
        static final String COLUMN_NAME_POST_VIDEO = "post_video";
        static final String COLUMN_NAME_POST_TITLE = "post_title";
        static final String COLUMN_NAME_DATE_POSTED = "date_posted";
        public static final String COLUMN_NAME_POST_COMMENTS = "comments";
        public static final String COLUMN_NAME_LIKES = "Likes";
        public static final String COLUMN_NAME_LIKED = "liked";

    }

    /**
     * Repeats every column value of Posts under a separate table, me_posts, but as separate
     * constants, so editing one class leaves the other table's names unchanged; here only
     * TABLE_NAME is public.
     */
    public static abstract class PostsMe implements BaseColumns {

        public static final String TABLE_NAME = "me_posts";
        static final String COLUMN_NAME_POST_ID = "post_id";
        static final String COLUMN_NAME_POST_CREATOR = "post_creator";
        static final String COLUMN_NAME_PAID = "paid";
        static final String COLUMN_NAME_POST_AUTHOR_ID = "author_id";
        static final String COLUMN_NAME_POST_COMMENTS_ID = "post_comments";
        static final String COLUMN_NAME_POST_TEXT = "post_text";
        static final String COLUMN_NAME_POST_IMAGE = "post_image";
        static final String COLUMN_NAME_POST_AUDIO = "post_audio";
        static final String COLUMN_NAME_POST_VIDEO = "post_video";
        static final String COLUMN_NAME_POST_TITLE = "post_title";
        static final String COLUMN_NAME_DATE_POSTED = "date_posted";
        static final String COLUMN_NAME_POST_COMMENTS = "comments";
        static final String COLUMN_NAME_LIKES = "Likes";
        static final String COLUMN_NAME_LIKED = "liked";

    }

    /**
     * Its post_id column uses the same name as the post id column in Posts and PostsMe.
     */
    static abstract class Comments implements BaseColumns {

        static final String TABLE_NAME = "comments";
        static final String COLUMN_NAME_POST_ID = "post_id";
        static final String COLUMN_NAME_COMMENT_ID = "comment_id";
        static final String COLUMN_NAME_CREATOR_ID = "creator_id";
        static final String COLUMN_NAME_COMMENT_TEXT = "comment_text";

    }

    /**
     * The table itself has only three columns of its own, a detail id, a detail name and a detail
     * value.
     */
    public static abstract class UserDetails implements BaseColumns {

        public static final String TABLE_NAME = "user_details";
        static final String COLUMN_NAME_DETAIL_ID = "detail_id";
        static final String COLUMN_NAME_DETAIL_NAME = "detail_name";
        static final String COLUMN_NAME_DETAIL_VALUE = "detail_value";

        /**
         * These USER_DATA strings are not columns of this table; county_id, constituency_id and
         * ward_id are the same strings the messaging service passes to getUserData when matching a
         * post's area.
         */
        public static final String USER_DATA_FNAME = "user_fname";
        public static final String USER_DATA_LNAME = "user_lname";
        public static final String USER_DATA_EMAIL = "user_email";
        public static final String USER_DATA_PHONE = "user_phone";
        public static final String USER_DATA_PHOTO = "user_photo";
        public static final String USER_DATA_COUNTY_ID = "county_id";
        public static final String USER_DATA_COUNTY_NAME = "county_name";
        public static final String USER_DATA_CONST_ID = "constituency_id";
        public static final String USER_DATA_CONST_NAME = "constituency_name";
        public static final String USER_DATA_WARD_ID = "ward_id";
        public static final String USER_DATA_WARD_NAME = "ward_name";

    }

    /**
     * Holds a chat group's id, name, last text and unread count; the messaging service calls
     * setGroupData with a group id, a name, a text and a number in that same order.
     */
    public static abstract class GroupChats implements BaseColumns {

        public static final String TABLE_NAME = "group_chats";
        static final String COLUMN_NAME_GROUP_ID = "group_id";
        static final String COLUMN_NAME_GROUP_NAME = "group_name";
        static final String COLUMN_NAME_LAST_TEXT = "last_text";
        static final String COLUMN_NAME_UNREAD_COUNT = "unread_count";

    }

}
