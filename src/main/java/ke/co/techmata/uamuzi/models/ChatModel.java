/*
 * Plain data holder that Firebase maps to and from a chat message node. The no-argument
 * constructor and the getter/setter pairs let Firebase create instances when it reads messages and
 * name the stored children after the getters, such as user_id.
 */
package ke.co.techmata.uamuzi.models;

/**
 * A chat message as stored in the database: the sender, the text or file, and the time sent in
 * epoch milliseconds.
 */
public class ChatModel {
    private String message;
    /**
     * Integer, not int, so a message read without a sender id gives null.
     */
    private Integer user_id;
    private String user_name;
    private String area_name;
    private String timeStamp;
    /**
     * Null for plain text messages, which are the only kind ActivityChat sends.
     */
    private FileModel file;

    public ChatModel() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getArea_name() {
        return area_name;
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public FileModel getFile() {
        return file;
    }

    public void setFile(FileModel file) {
        this.file = file;
    }
}
