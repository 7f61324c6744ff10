/*
 * Callbacks a chat screen implements to react when an image, map location, video or audio message
 * is tapped.
 */
package ke.co.techmata.uamuzi.adapters;

import android.view.View;

/*

This interface is for clicks on the chat.
 */

public interface ClickListenerChatFirebase {
    void clickImageChat(View view,String nameUser, String urlPhotoClick);
    void clickImageMapChat(View view, int position, String latitude, String longitude);
    void clickVideoChat(View view, int position, String urlFile);
    void clickAudioChat(View view, int position, String urlFile);
}
