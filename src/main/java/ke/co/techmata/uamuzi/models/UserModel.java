package ke.co.techmata.uamuzi.models;

/**
 * A voter in a chat list: a person known by id and full name.
 */
public class UserModel extends PersonModel {

    /**
     * Exposes the inherited user id and full name under shorter names.
     */
    public Integer getId() {
        return getUser_id();
    }

    public String getName() {
        return getFullName();
    }
}
