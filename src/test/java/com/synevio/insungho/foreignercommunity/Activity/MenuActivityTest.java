package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuActivityTest extends AppTest {

    @Test
    public void menuOpensEachScreenForTheCountryAndTheAdButtonShowsTheInquiry() {
        Intent start = new Intent().putExtra("id", R.id.nepalBtn);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, start).setup().get();
        int[] buttons = {R.id.btn_market, R.id.btn_feed, R.id.btn_qna, R.id.btn_metro, R.id.btn_video, R.id.btn_radio};
        Class<?>[] screens = {MarketActivity.class, FeedActivity.class, QnaActivity.class, MetroActivity.class,
                VideoActivity.class, RadioActivity.class};

        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(screens[i] == RadioActivity.class ? null : "nepal", intent.getStringExtra("country"));
        }

        menu.findViewById(R.id.btn_menu_ad).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Inquiry to Master",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }
}
