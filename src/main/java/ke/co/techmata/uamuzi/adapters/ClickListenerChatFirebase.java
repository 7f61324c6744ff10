package ke.co.techmata.uamuzi.adapters;

import android.view.View;

/*

This interface is for clicks on the chat.
 */

public interface ClickListenerChatFirebase {
    /**
     * Despite its name, the third argument carries the image file URL in ChatFirebaseAdapter.
     */
    void clickImageChat(View view,String nameUser, String urlPhotoUser);
    void clickImageMapChat(View view, int position, String latitude, String longitude);
    /**
     * The third argument carries the file URL, not a user name.
     */
    void clickVideoChat(View view, int position, String nameUser);
    void clickAudioChat(View view, int position, String nameUser);
}
