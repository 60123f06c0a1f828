/*
 * Shows one video: onCreate inflates the player layout, gives the VideoView a MediaController for
 * on-screen play, pause and seek, sets the URI parsed from the "url" extra and asks for playback
 * at once.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.synevio.insungho.foreignercommunity.R;

/**
 * Plays the video whose address VideoAdapter passes as the "url" extra.
 */
public class PlayerActivity extends Activity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        videoView = findViewById(R.id.vv_player);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
