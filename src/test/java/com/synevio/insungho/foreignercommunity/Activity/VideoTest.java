package com.synevio.insungho.foreignercommunity.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.synevio.insungho.foreignercommunity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    @Test
    public void playButtonOpensThePlayerOnThatVideo() throws Exception {
        replies.put("/video/list", "[{\"title\":\"Visa talk\",\"date\":\"2026-03-01T10:15:00Z\","
                + "\"thumbnailName\":\"t1.png\",\"fileName\":\"visa talk.mp4\"}]");
        VideoActivity videos = Robolectric.setupActivity(VideoActivity.class);
        settle();
        assertEquals("1", query(request("/video/list"), "pageNumber"));

        RecyclerView list = (RecyclerView) videos.findViewById(R.id.rv_video);
        assertEquals("Visa talk", ((TextView) list.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_video_title)).getText().toString());
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_video_play).performClick();
        Intent intent = shadowOf(videos).getNextStartedActivity();
        assertEquals("http://203.0.113.10:3001/video/visa+talk.mp4", intent.getStringExtra("url"));

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.vv_player));
        assertEquals("http://203.0.113.10:3001/video/visa+talk.mp4", view.getVideoURIString());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
    }

    @Test
    public void onlyAnAdminOpensTheUploadScreen() {
        replies.put("/member/check_type", "general");
        VideoActivity videos = Robolectric.setupActivity(VideoActivity.class);
        settle();
        videos.findViewById(R.id.tv_video_write).performClick();
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(videos).getNextStartedActivity());

        replies.put("/member/check_type", "admin");
        videos = Robolectric.setupActivity(VideoActivity.class);
        settle();
        videos.findViewById(R.id.tv_video_write).performClick();
        assertEquals(VideoWriteActivity.class.getName(),
                shadowOf(videos).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void uploadNeedsAVideoThenSendsTitleThumbnailAndVideo() throws Exception {
        replies.put("/video/upload_android", "");
        VideoWriteActivity write = Robolectric.setupActivity(VideoWriteActivity.class);
        ((EditText) write.findViewById(R.id.et_video_title)).setText("Lesson1");
        write.findViewById(R.id.btn_video_success).performClick();
        assertEquals("Please attach video.", ShadowToast.getTextOfLatestToast());

        File video = File.createTempFile("lesson", ".mp4");
        Files.write(video.toPath(), "VIDEO-BYTES".getBytes());
        Uri uri = pick(video);
        ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication(), uri, 1,
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        attach(write, R.id.btn_video_upload, uri);
        write.findViewById(R.id.btn_video_success).performClick();
        settle();

        String body = request("/video/upload_android").getBody().clone().readUtf8();
        assertTrue(body, body.contains("name=\"title\"\r\nContent-Length: 7\r\n\r\nLesson1"));
        assertTrue(body, body.contains("name=\"isVideo\"\r\nContent-Length: 1\r\n\r\n1"));
        assertTrue(body, body.contains("name=\"image\"; filename=\"") && body.contains("Content-Type: image/png"));
        assertTrue(body, body.contains("name=\"video\"; filename=\"" + video.getName() + "\"")
                && body.contains("VIDEO-BYTES"));
        assertTrue(write.isFinishing());
    }

    @Test
    public void aVideoWithNoPathOrNoFrameIsReportedAndNothingIsSent() throws Exception {
        VideoWriteActivity write = Robolectric.setupActivity(VideoWriteActivity.class);
        attach(write, R.id.btn_video_upload, Uri.parse("content://device.media/cloud"));
        assertEquals("Cannot open this video.", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.btn_video_success).performClick();
        assertEquals("Please attach video.", ShadowToast.getTextOfLatestToast());

        File video = File.createTempFile("blank", ".mp4");
        attach(write, R.id.btn_video_upload, pick(video));
        write.findViewById(R.id.btn_video_success).performClick();
        settle();
        assertEquals("Cannot read the video.", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("/video/upload_android").isEmpty());
        assertFalse(write.isFinishing());
    }

    @Test
    public void comingBackToTheListAddsNothingTwice() {
        replies.put("/video/list", "[{\"title\":\"Visa talk\",\"date\":\"2026-03-01T10:15:00Z\"}]");
        comeBackTo(VideoActivity.class, R.id.rv_video, "/video/list", 1, 0);
    }
}
