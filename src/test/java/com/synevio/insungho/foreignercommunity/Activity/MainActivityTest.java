/*
 * Checks the entry screen. A device the server knows by its ANDROID_ID gets in, and its member id
 * is stored. An unknown device is turned away. Each country button leads to the menu with that
 * country's key saved.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.content.Intent;
import android.widget.Button;

import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    @Test
    public void memberGetsInAndItsIdIsStored() throws Exception {
        replies.put("/member/check_join", "true");
        replies.put("/member/get_user_pk", "42");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();

        // The membership check posts the device's ANDROID_ID as a form field, while the member id
        // lookup sends it in the query.
        assertEquals(DEVICE, form(request("/member/check_join")).get("user_phone_key"));
        assertEquals(DEVICE, query(request("/member/get_user_pk"), "userKey"));
        assertFalse(activity.isFinishing());
        // The "42" returned by the server replaces the "7" that AppTest stores before each test.
        assertEquals("42", activity.getSharedPreferences("pref", 0).getString("user_key", null));
    }

    @Test
    public void strangerIsDeniedAndTheAppCloses() {
        replies.put("/member/check_join", "false");

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        settle();

        assertTrue(activity.isFinishing());
        assertEquals("Access denied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachCountryButtonOpensTheMenuWithItsCountryKey() {
        // The buttons are listed in the order of their country keys, so the button at index i must
        // store key i + 1; for example, cambodiaBtn at index 1 stores "2".
        int[] buttons = {R.id.bangladeshBtn, R.id.cambodiaBtn, R.id.indonesiaBtn, R.id.mongoliaBtn, R.id.nepalBtn,
                R.id.pakistanBtn, R.id.philippinesBtn, R.id.sriLankaBtn, R.id.thailandBtn, R.id.vietnamBtn};
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        for (int i = 0; i < buttons.length; i++) {
            ((Button) main.findViewById(buttons[i])).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(MenuActivity.class.getName(), intent.getComponent().getClassName());
            // The key is checked only after the menu screen built from the button's intent has
            // been set up.
            Robolectric.buildActivity(MenuActivity.class, intent).setup();
            assertEquals(String.valueOf(i + 1), RuntimeEnvironment.getApplication()
                    .getSharedPreferences("pref", 0).getString("country_key", null));
        }
    }
}
