/*
 * Data holder for a chat attachment, with fixed short codes for the kind of file.
 */
package ke.co.techmata.uamuzi.models;

/**
 * A file attached to a chat message: its kind and its URL.
 */
public class FileModel {
    /**
     * Codes for type; setType accepts any string, so other values can still appear.
     */
    public static final String FILE_TYPE_IMAGE = "img";
    public static final String FILE_TYPE_VIDEO = "vid";
    public static final String FILE_TYPE_AUDIO = "aud";

    private String type;
    private String url_file;

    public FileModel() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl_file() {
        return url_file;
    }

    public void setUrl_file(String url_file) {
        this.url_file = url_file;
    }
}
