/*
 * Streams audio from a fixed server address into one MediaPlayer that the screen owns. onCreate
 * sets the source, prepares it off the main thread and starts playing once it is prepared. The
 * button's listener pauses and resumes that same player, and onDestroy releases it.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.synevio.insungho.foreignercommunity.R;

import java.io.IOException;

/**
 * Streams the server's radio from the moment the screen opens. The button stops and starts it, and
 * closing the screen stops it.
 */
public class RadioActivity extends Activity {
    MediaPlayer mediaPlayer;
    Button btnPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource("http://203.0.113.10:3001/radio");
        } catch (IOException e) {
            Log.e("라디오 연결중 예외", e.toString());
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // Preparing asynchronously keeps the network buffering off the main thread; playback
        // begins only in the prepared listener above, not on this call.
        mediaPlayer.prepareAsync();

        btnPlay = findViewById(R.id.btn_radio_play);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the action the next tap takes: "Stop" while playing, "Play"
                // while paused.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    btnPlay.setText("Play");
                } else {
                    mediaPlayer.start();
                    btnPlay.setText("Stop");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
