package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server and the phone around the app's own screens: a MockWebServer reached through the JVM's
 * proxy settings answers by path from {@link #replies} and records every request; the device has an
 * ANDROID_ID, a stored member id and country key, and a media store that serves picked files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String DEVICE = "a1b2c3d4e5f60708";

    final MockWebServer server = new MockWebServer();
    final Map<String, String> replies = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void setUpServerAndDevice() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String body = replies.get(url(request).encodedPath());
                byte[] image = images.get(url(request).encodedPath());
                if (image != null) return new MockResponse().setBody(new Buffer().write(image));
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE);
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
                .putString("user_key", "7").putString("country_key", "3").commit();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * The proxy settings stay on the closed server's port, so an image load still under way fails
     * on this machine instead of going to the address in the code.
     */
    @After
    public void stopServer() throws IOException {
        server.shutdown();
    }

    /** Runs the queued AsyncTasks and the main looper until neither has work left. */
    void settle() {
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);
        shadowOf(getMainLooper()).idle();
    }

    /** The requests for a path, in order. */
    List<RecordedRequest> requests(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (url(r).encodedPath().equals(path)) found.add(r);
        }
        return found;
    }

    /** The last request for a path; waits a while for the first one, as image loads run late. */
    RecordedRequest request(String path) throws InterruptedException {
        for (int i = 0; i < 50 && requests(path).isEmpty(); i++) Thread.sleep(100);
        List<RecordedRequest> found = requests(path);
        if (found.isEmpty()) throw new AssertionError("no request for " + path + " in " + requests);
        return found.get(found.size() - 1);
    }

    /** The whole URL that the app asked for, as a proxy sees it in the request line. */
    static HttpUrl url(RecordedRequest request) {
        return HttpUrl.parse(request.getRequestLine().split(" ")[1]);
    }

    static Map<String, String> form(RecordedRequest request) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : request.getBody().clone().readUtf8().split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        return fields;
    }

    static String query(RecordedRequest request, String name) {
        return url(request).queryParameter(name);
    }

    /** A finger's tap on a laid-out row of the list. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Opens a list screen, leaves it and comes back, as the home key does: the first page is asked
     * for once and shown once, and a tap on a row starts as many screens as it should.
     */
    void comeBackTo(Class<? extends Activity> screen, int list, String path, int rows, int opened) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        settle();
        controller.pause().stop().restart().start().resume();
        settle();

        assertEquals(1, requests(path).size());
        RecyclerView view = (RecyclerView) controller.get().findViewById(list);
        assertEquals(rows, view.getAdapter().getItemCount());
        tap(view, 0);
        int started = 0;
        while (shadowOf(controller.get()).getNextStartedActivity() != null) started++;
        assertEquals(opened, started);
    }

    /** A volume key goes on to the system and leaves the screen open; the back key closes it. */
    static void onlyBackCloses(Activity screen) {
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(screen.onKeyDown(volume.getKeyCode(), volume));
        assertFalse(screen.isFinishing());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.onKeyDown(back.getKeyCode(), back);
        assertTrue(screen.isFinishing());
    }

    /** Confirms the delete dialog: the screen stays until the server has answered. */
    void confirmDelete(Activity detail, int deleteButton) {
        detail.findViewById(deleteButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(detail.isFinishing());
        settle();
    }

    /** Taps a screen's attach button and hands back the picked file's URI, as the chooser does. */
    static void attach(Activity screen, int button, Uri picked) {
        screen.findViewById(button).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** A post as the server lists it. */
    static String post(int id, String title, String extra) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"content\":\"About " + title
                + "\",\"writeDate\":\"2026-03-01T10:15:00Z\",\"url\":null,\"isImage\":0,\"FK_Member_id\":7" + extra + "}";
    }

    static String page(int from, int count, String extra) {
        StringBuilder json = new StringBuilder("[");
        for (int i = from; i < from + count; i++) json.append(i > from ? "," : "").append(post(i, "Post" + i, extra));
        return json.append("]").toString();
    }

    /**
     * The device's media store: a picked file as the content URI that a chooser hands back. A URI
     * that it holds no file for has no path, as a document from a cloud provider.
     */
    static Uri pick(File file) {
        Uri uri = Uri.parse("content://device.media/" + MediaStore.files.size());
        MediaStore.files.put(uri, file);
        Robolectric.setupContentProvider(MediaStore.class, "device.media");
        return uri;
    }

    public static class MediaStore extends ContentProvider {
        static final Map<Uri, File> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                if (projection[i].equals("_data") && files.containsKey(uri)) row[i] = files.get(uri).getPath();
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(files.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
