/*
 * Shows one chat image full screen, with the sender's name as the toolbar title; both values come
 * from the intent that ActivityChat.clickImageChat builds.
 */
package ke.co.techmata.uamuzi.Chat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ke.co.techmata.uamuzi.R;

/**
 * Shows a chat image ("urlPhotoClick") full screen, titled with its sender ("nameUser").
 */
public class FullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("nameUser"));

        ImageView ivFullScreenImage = findViewById(R.id.ivFullScreenImage);
        // Glide loads the image from the URL in the background and sets it on the view once it is
        // ready.
        Glide.with(this).load(getIntent().getStringExtra("urlPhotoClick")).into(ivFullScreenImage);
    }
}
