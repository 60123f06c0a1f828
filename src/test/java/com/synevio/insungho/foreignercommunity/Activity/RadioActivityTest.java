package com.synevio.insungho.foreignercommunity.Activity;

import android.widget.Button;

import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RadioActivityTest extends AppTest {

    @Test
    public void radioStreamsWhenOpenedTogglesOnTheButtonAndStopsWhenClosed() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.10:3001/radio"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<RadioActivity> controller = Robolectric.buildActivity(RadioActivity.class).setup();
        RadioActivity radio = controller.get();
        settle();
        ShadowMediaPlayer player = shadowOf(radio.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        Button button = (Button) radio.findViewById(R.id.btn_radio_play);
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals("Play", button.getText().toString());
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
