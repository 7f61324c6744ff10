package ke.co.techmata.uamuzi.helper;

/**
 * Outcome of a background call. onFailure may be given null when there is no message.
 */
public interface ServiceCallback {
    /**
     * AppController calls this after Volley delivers the reply on the main thread.
     */
    void onSuccess();

    void onFailure(String message);
}
