/* Stand-in for the SMS gateway and mail server behind the Uamuzi backend: one message it sent. */
package backend;

public class Message {
    public final String to;
    public final String channel;
    public final String text;

    public Message(String to, String channel, String text) {
        this.to = to;
        this.channel = channel;
        this.text = text;
    }

    @Override
    public String toString() {
        return channel + " to " + to + ": " + text;
    }
}
