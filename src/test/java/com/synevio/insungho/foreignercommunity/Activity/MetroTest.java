package com.synevio.insungho.foreignercommunity.Activity;

import android.content.Intent;
import android.widget.ImageView;

import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

public class MetroTest extends AppTest {

    @Test
    public void eachCityButtonOpensItsZoomableMap() throws Exception {
        int[] buttons = {R.id.btn_metro, R.id.btn_metro_busan, R.id.btn_metro_daegu, R.id.btn_metro_gwangju,
                R.id.btn_metro_daejeon};
        String[] maps = {"metro_english.jpg", "metro_busan_korean_naver.png", "metro_daegu_korean_naver.png",
                "metro_gwangju_korean_naver.png", "metro_daejeon_korean_naver.png"};
        images.put("/img/metro/metro_english.jpg", Files.readAllBytes(Paths.get("src/main/res/drawable/noimg.png")));
        MetroActivity metro = Robolectric.setupActivity(MetroActivity.class);

        for (int i = 0; i < buttons.length; i++) {
            metro.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(metro).getNextStartedActivity();
            MetroDetailActivity detail = Robolectric.buildActivity(MetroDetailActivity.class, intent).setup().get();
            assertEquals("203.0.113.10", url(request("/img/metro/" + maps[i])).host());
            assertEquals(80, url(request("/img/metro/" + maps[i])).port());
            ImageView map = (ImageView) detail.findViewById(R.id.img_metro);
            assertSame(map, detail.Attacher.getImageView());
            if (i == 0) {
                for (int wait = 0; wait < 50 && map.getDrawable() == null; wait++) {
                    Thread.sleep(100);
                    shadowOf(getMainLooper()).idle();
                }
                assertNotNull(map.getDrawable());
            }
        }
    }
}
