/*
 * Checks the market screens, which work like the feed ones but carry a phone number. The list
 * opens a detail that shows the number, and the write form sends it. Deleting closes the detail
 * only after the server says ok, and an unreadable photo stops the send. Returning to the list and
 * key presses behave as on the feed screens.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synevio.insungho.foreignercommunity.Api.MarketAPI;
import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MarketTest extends AppTest {

    @Test
    public void marketRowOpensItsDetailWithThePhoneNumber() throws Exception {
        // The extra JSON adds a tel field to every listed post, which MarketData reads on top of
        // the feed fields.
        replies.put("/market/list", page(1, 2, ",\"tel\":\"010-1234-5678\""));
        MarketActivity market = Robolectric.setupActivity(MarketActivity.class);
        settle();
        assertEquals("3", query(request("/market/list"), "countryId"));

        tap((RecyclerView) market.findViewById(R.id.rv_market), 0);
        Intent intent = shadowOf(market).getNextStartedActivity();
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
        settle();

        assertEquals("Post1", ((TextView) detail.findViewById(R.id.tv_market_detail_title)).getText().toString());
        // The detail prefixes the phone number with "TEL: " and asks for comments of type
        // "market", not "feed".
        assertEquals("TEL: 010-1234-5678", ((TextView) detail.findViewById(R.id.tv_market_detail_tel)).getText().toString());
        assertEquals("market", query(request("/comment/list"), "type"));
    }

    @Test
    public void writeSendsThePhoneNumberWithThePost() throws Exception {
        replies.put("/market/write_do", "");
        MarketWriteActivity write = Robolectric.setupActivity(MarketWriteActivity.class);
        ((EditText) write.findViewById(R.id.et_market_tel)).setText("010-9999-0000");
        ((EditText) write.findViewById(R.id.et_market_title)).setText("Bicycle");
        ((EditText) write.findViewById(R.id.et_market_content)).setText("Almost new");
        write.findViewById(R.id.btn_market_success).performClick();
        settle();

        Map<String, String> fields = form(request("/market/write_do"));
        assertEquals("010-9999-0000", fields.get("tel"));
        assertEquals("Bicycle", fields.get("title"));
        assertEquals("Almost new", fields.get("content"));
        assertEquals("3", fields.get("country"));
        assertEquals("7", fields.get("userKey"));
        // The market form carries the same fields as the feed form plus tel, including the member
        // id "7" and country "3" from AppTest's stored preferences.
        assertEquals("0", fields.get("isImage"));
    }

    @Test
    public void comingBackToTheListAddsNothingTwice() {
        replies.put("/market/list", page(1, 3, ",\"tel\":\"010-1\""));
        // After leaving and coming back, the list must still have been requested once, hold three
        // rows and start one screen on a tap.
        comeBackTo(MarketActivity.class, R.id.rv_market, "/market/list", 3, 1);
    }

    @Test
    public void deleteClosesTheDetailOnlyOnceTheServerHasDeletedIt() {
        replies.put("/market/delete_do", "deny");
        MarketDetailActivity detail = openDetail();
        confirmDelete(detail, R.id.tv_market_detail_delete);
        // The same detail screen is reused: after "deny" it shows the denial and stays open, so
        // the second confirmation below runs on it.
        assertEquals("Permission denied!", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());

        replies.put("/market/delete_do", "ok");
        confirmDelete(detail, R.id.tv_market_detail_delete);
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        // Only the "ok" answer closes the detail, with "Deleted." as the last toast.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadIsReportedAndNothingIsSent() {
        MarketWriteActivity write = Robolectric.setupActivity(MarketWriteActivity.class);
        attach(write, R.id.btn_market_photo, pick(new File("no-such-photo.png")));
        write.findViewById(R.id.btn_market_success).performClick();
        settle();

        assertEquals("Cannot read the image.", ShadowToast.getTextOfLatestToast());
        // Nothing was requested, since the unreadable image stops the send before any network
        // call.
        assertTrue(requests.isEmpty());
    }

    @Test
    public void onlyTheBackKeyLeavesTheWriteAndDetailScreens() {
        onlyBackCloses(Robolectric.setupActivity(MarketWriteActivity.class));
        onlyBackCloses(openDetail());
    }

    private MarketDetailActivity openDetail() {
        Intent intent = new Intent().putExtra("data",
                new Gson().fromJson(post(5, "Post5", ",\"tel\":\"010-1\""), MarketAPI.MarketData.class));
        MarketDetailActivity detail = Robolectric.buildActivity(MarketDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }
}
