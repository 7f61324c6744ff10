package ke.co.techmata.uamuzi.models;

/**
 * One entry of the account list: an icon (a drawable name) and a title.
 */
public class AccountItem {
    private final int id;
    private final String icon;
    private final String title;

    /**
     * No field can change after construction.
     */
    public AccountItem(int id, String icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
