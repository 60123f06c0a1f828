/*
 * Checks the feed screens against AppTest's mock server. The list asks for pages of the stored
 * country, grows on scrolling and opens a detail on a tap. The write screen posts a form, or a
 * multipart body when a photo is attached. The detail shows the post and its comments, posts
 * comments and deletes the post. Server failures, returning to the list and key presses leave the
 * screens in the expected state.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.synevio.insungho.foreignercommunity.Api.FeedAPI;
import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppTest {

    @Test
    public void feedListsTheCountrysPostsAndATapOpensTheDetail() throws Exception {
        replies.put("/feed/list", page(1, 3, ""));

        FeedActivity feed = Robolectric.setupActivity(FeedActivity.class);
        settle();

        // The "3" is the country key, and the later "7" the member id, that AppTest stores in the
        // preferences before every test.
        assertEquals("3", query(request("/feed/list"), "countryId"));
        assertEquals("1", query(request("/feed/list"), "pageNumber"));
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.rv_feed);
        assertEquals(3, list.getAdapter().getItemCount());
        // page(1, 3, "") makes posts 1 to 3 titled Post1 to Post3, so the row at position 1 shows
        // Post2.
        assertEquals("Post2", ((TextView) list.getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.tv_feed_title)).getText().toString());

        tap(list, 1);
        Intent detail = shadowOf(feed).getNextStartedActivity();
        assertEquals(FeedDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the tapped post itself as the serializable "data" extra.
        assertEquals("Post2", ((FeedAPI.FeedData) detail.getSerializableExtra("data")).getTitle());
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPage() throws Exception {
        replies.put("/feed/list", page(1, 10, ""));
        FeedActivity feed = Robolectric.setupActivity(FeedActivity.class);
        settle();

        ((RecyclerView) feed.findViewById(R.id.rv_feed)).scrollBy(0, 5000);
        settle();

        // The server answers both requests with the same ten posts, so after the second page the
        // adapter holds 10 + 10 = 20 rows.
        assertEquals(2, requests("/feed/list").size());
        assertEquals("2", query(request("/feed/list"), "pageNumber"));
        assertEquals(20, ((RecyclerView) feed.findViewById(R.id.rv_feed)).getAdapter().getItemCount());
    }

    @Test
    public void serverDownLeavesTheListEmpty() throws Exception {
        // With the server shut down, the proxy settings still point at its closed port, so the
        // list request fails to connect.
        server.shutdown();

        FeedActivity feed = Robolectric.setupActivity(FeedActivity.class);
        settle();

        assertEquals(0, ((RecyclerView) feed.findViewById(R.id.rv_feed)).getAdapter().getItemCount());
    }

    @Test
    public void writeSendsTheFormAndWithAPhotoTheImageToo() throws Exception {
        replies.put("/feed/write_do", "");
        replies.put("/feed/write_with_image", "");

        FeedWriteActivity write = Robolectric.setupActivity(FeedWriteActivity.class);
        ((EditText) write.findViewById(R.id.et_feed_title)).setText("Hello");
        ((EditText) write.findViewById(R.id.et_feed_content)).setText("First day");
        write.findViewById(R.id.btn_feed_success).performClick();
        settle();

        // Without a photo the post goes to /feed/write_do as a URL-encoded form with isImage 0.
        Map<String, String> fields = form(request("/feed/write_do"));
        assertEquals("Hello", fields.get("title"));
        assertEquals("First day", fields.get("content"));
        assertEquals("3", fields.get("country"));
        assertEquals("7", fields.get("userKey"));
        assertEquals("0", fields.get("isImage"));
        assertEquals(FeedActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());

        write = Robolectric.setupActivity(FeedWriteActivity.class);
        ((EditText) write.findViewById(R.id.et_feed_title)).setText("Photo");
        // The file is served through AppTest's media store, which hands the write screen a content
        // URI that resolves to this real PNG.
        attach(write, R.id.btn_feed_photo, pick(new File("src/main/res/drawable/noimg.png")));
        write.findViewById(R.id.btn_feed_success).performClick();
        settle();

        String body = request("/feed/write_with_image").getBody().clone().readUtf8();
        // With a photo the post goes to /feed/write_with_image as a multipart body. Each part
        // carries a Content-Length: 5 for the five bytes of "Photo" and 1 for the flag "1".
        assertTrue(body, body.contains("name=\"title\"\r\nContent-Length: 5\r\n\r\nPhoto"));
        assertTrue(body, body.contains("name=\"isImage\"\r\nContent-Length: 1\r\n\r\n1"));
        assertTrue(body, body.contains("name=\"image\"; filename=\"") && body.contains("Content-Type: image/png"));
    }

    @Test
    public void aPhotoThatCannotBeReadIsReportedAndNothingIsSent() {
        FeedWriteActivity write = Robolectric.setupActivity(FeedWriteActivity.class);
        // The media store returns a path for this URI, but no file exists there, so reading the
        // image fails.
        attach(write, R.id.btn_feed_photo, pick(new File("no-such-photo.png")));
        write.findViewById(R.id.btn_feed_success).performClick();
        settle();

        assertEquals("Cannot read the image.", ShadowToast.getTextOfLatestToast());
        // Opening the write screen makes no request, so an empty log shows that the failed read
        // also stopped the send.
        assertTrue(requests.isEmpty());
        assertFalse(write.isFinishing());
    }

    @Test
    public void detailShowsThePostItsCommentsAndSendsANewComment() throws Exception {
        replies.put("/comment/list", "[{\"content\":\"Welcome\",\"writeDate\":\"2026-03-02T08:00:00Z\"}]");
        replies.put("/comment/write", "");

        FeedDetailActivity detail = openDetail();

        assertEquals("Post5", ((TextView) detail.findViewById(R.id.tv_feed_detail_title)).getText().toString());
        assertEquals("About Post5", ((TextView) detail.findViewById(R.id.tv_feed_detail_content)).getText().toString());
        // Only the prefix is compared, so the exact day and time the screen formats are not
        // checked.
        assertTrue(((TextView) detail.findViewById(R.id.tv_feed_detail_date)).getText().toString().startsWith("DATE: 2026-03-0"));
        RecordedRequest comments = request("/comment/list");
        assertEquals("feed", query(comments, "type"));
        assertEquals("5", query(comments, "postingId"));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.rv_feed_detail);
        assertEquals("Welcome", ((TextView) list.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_comment_content)).getText().toString());

        ((EditText) detail.findViewById(R.id.et_feed_detail_comment)).setText("Thanks");
        detail.findViewById(R.id.btn_feed_detail_comment).performClick();
        settle();

        Map<String, String> fields = form(request("/comment/write"));
        assertEquals("Thanks", fields.get("content"));
        assertEquals("3", fields.get("countryId"));
        assertEquals("7", fields.get("memberId"));
        assertEquals("feed", fields.get("type"));
        assertEquals("5", fields.get("postingId"));
        // A second comment list request shows that the detail reloads the comments after a comment
        // is posted.
        assertEquals(2, requests("/comment/list").size());
    }

    @Test
    public void deleteSaysDeletedWhenTheServerAgreesAndDenyOtherwise() throws Exception {
        replies.put("/feed/delete_do", "ok");
        FeedDetailActivity detail = openDetail();
        // confirmDelete already checks that the screen stays open until the server has answered.
        confirmDelete(detail, R.id.tv_feed_detail_delete);
        Map<String, String> fields = form(request("/feed/delete_do"));
        assertEquals("5", fields.get("postId"));
        assertEquals("3", fields.get("country"));
        assertEquals("7", fields.get("userKey"));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals(FeedActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // A fresh detail screen is opened because the first one is already finishing.
        replies.put("/feed/delete_do", "deny");
        detail = openDetail();
        confirmDelete(detail, R.id.tv_feed_detail_delete);
        assertEquals("Deny!", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void comingBackToTheListAddsNothingTwice() {
        replies.put("/feed/list", page(1, 3, ""));
        // After leaving and returning, the feed list must have been requested once and show three
        // rows, and a tap on row 0 must start exactly one screen.
        comeBackTo(FeedActivity.class, R.id.rv_feed, "/feed/list", 3, 1);
    }

    @Test
    public void anErrorPageLeavesTheListAndTheCommentsEmpty() {
        // An HTML page instead of JSON must not break the screens; both lists simply stay empty.
        replies.put("/feed/list", "<html>Server error</html>");
        replies.put("/comment/list", "<html>Server error</html>");

        FeedActivity feed = Robolectric.setupActivity(FeedActivity.class);
        settle();
        assertEquals(0, ((RecyclerView) feed.findViewById(R.id.rv_feed)).getAdapter().getItemCount());
        assertEquals(0, ((RecyclerView) openDetail().findViewById(R.id.rv_feed_detail)).getAdapter().getItemCount());
    }

    @Test
    public void onlyTheBackKeyLeavesTheWriteAndDetailScreens() {
        onlyBackCloses(Robolectric.setupActivity(FeedWriteActivity.class));
        onlyBackCloses(openDetail());
    }

    private FeedDetailActivity openDetail() {
        // The detail gets post 5 as the server would list it, parsed by Gson into the same
        // FeedData type that the list passes on.
        Intent intent = new Intent().putExtra("data", new Gson().fromJson(post(5, "Post5", ""), FeedAPI.FeedData.class));
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }
}
