package ke.co.techmata.uamuzi.fcm;

/**
 * The content of one notification to show. Only the title and the text are shown; the image
 * name, id and sound are not used.
 */
public class NotificationData {
    private final String title;
    private final String textMessage;

    /**
     * Argument order is image name, id, title, text, sound.
     */
    public NotificationData(String imageName, int id, String title, String textMessage, String sound) {
        this.title = title;
        this.textMessage = textMessage;
    }

    public String getTitle() {
        return title;
    }

    public String getTextMessage() {
        return textMessage;
    }
}
