/*
 * Lets a user pick a video, previews it, and posts it with a title and a generated thumbnail to
 * the upload endpoint. Picking a video stores its file path in videoFile and its content URI in
 * thumbnailImageUri, then sets isVideo to "1"; the submit button starts VideoWriteTask only after
 * that. The task gets the URL at index 0 and the form values at the indices given by the
 * constants. On a background thread it pulls a frame from the URI, saves it as a PNG in app
 * storage and sends both files as multipart form data. The server's HTTP reason phrase decides
 * whether the screen closes with RESULT_OK or stays open with RESULT_CANCELED.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.synevio.insungho.foreignercommunity.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VideoWriteActivity extends Activity implements View.OnClickListener{

    /**
     * Request code for the video chooser, checked in onActivityResult.
     */
    private static final int SELECT_VIDEO = 1000;
    /**
     * Positions in the VideoWriteTask params array; they must match the argument order of the
     * execute call in onClick, where index 0 is the URL.
     */
    private static final int TITLE = 1;
    private static final int COUNTRY = 2;
    private static final int USER_KEY = 3;
    private static final int IS_VIDEO = 4;
    private static final int THUMBNAIL_URI = 5;
    EditText etTitle;
    Button btnVideo;
    Button btnSuccess;
    ImageView ivPreview;
    String selectedPath;
    File videoFile;
    Uri selectedVideoUri = null;
    Uri thumbnailImageUri = null;
    /**
     * String flag sent as the isVideo form field; it stays "0" until a video is picked
     * successfully, then becomes "1".
     */
    String isVideo = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_write);
        init();
    }

    private void init(){
        etTitle = findViewById(R.id.et_video_title);
        btnVideo = findViewById(R.id.btn_video_upload);
        btnSuccess = findViewById(R.id.btn_video_success);

        btnVideo.setOnClickListener(this);
        btnSuccess.setOnClickListener(this);
        ivPreview = findViewById(R.id.iv_video_preview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_video_upload :
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Video"), SELECT_VIDEO);
                break;
            case R.id.btn_video_success :
                String title = etTitle.getText().toString();
                // Country and user key come from the "pref" shared preferences and are empty
                // strings when not stored.
                String country = getCountry();
                String userKey = getUserKey();
                VideoWriteTask videoWriteTask = new VideoWriteTask(this);
                // isVideo turns "1" only after thumbnailImageUri is set, so the toString call here
                // always has a URI.
                if(isVideo.equals("1")) {
                    videoWriteTask.execute("http://203.0.113.10:3001/video/upload_android", title, country, userKey, isVideo, thumbnailImageUri.toString());
                }else{
                    Toast.makeText(getApplicationContext(), "Please attach video.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            if (requestCode == SELECT_VIDEO) {

                selectedVideoUri = data.getData();
                selectedPath = getPath(selectedVideoUri);
                // Without a file path there is no File to upload, so the pick is rejected and
                // isVideo keeps its previous value.
                if (selectedPath == null) {
                    Toast.makeText(getApplicationContext(), "Cannot open this video.", Toast.LENGTH_SHORT).show();
                    return;
                }
                uploadVideo(selectedPath);

                // The same video URI serves as the thumbnail source: Glide shows it as the
                // preview, and the task later pulls a frame from it.
                thumbnailImageUri = data.getData();
                Glide.with(this).load(thumbnailImageUri).centerCrop().crossFade().into(ivPreview);
                Log.d("ThumbnailURI", thumbnailImageUri.toString());
                isVideo = "1";

            }
        }
    }

    private String getPath(Uri uri) {
        // Only the DATA column (the file path) is read; size and duration are requested but not
        // used.
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        int column = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        // Null when the provider has no DATA column or returns no rows; once the query succeeds,
        // the cursor is closed on every path.
        String filePath = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        cursor.close();
        return filePath;
    }

    private void uploadVideo(String selectedPath) {
        // Only records the file; VideoWriteTask reads videoFile later to send it as the "video"
        // part.
        videoFile = new File(selectedPath);
    }

    /**
     * Decodes the full image behind a content URI through a read-only file descriptor and returns
     * null if opening it fails.
     */
    public Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        }catch (IOException e) {
            Log.e("이미지 첨부중 예외발생", e.toString());
        }
        return bitmap;
    }

    public String makeImageFileName() {
        // Names to the second: the pattern yyyyMMdd_HHmmss plus ".png" gives a 19-character name,
        // so two calls in the same second return the same name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String strDate = simpleDateFormat.format(date);
        return strDate+".png";
    }

    public File createFileFromBitmap(Bitmap bitmap) {
        try {
            // Written to the app's private files directory; an existing file with the same name is
            // overwritten.
            File tempFile = new File(getFilesDir(), makeImageFileName());
            FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
            // PNG compression ignores the quality value, so 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            return tempFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null on any write failure, which VideoWriteTask reports as "Cannot save the
        // image.".
        return null;
    }

    class VideoWriteTask extends AsyncTask<String, Void, String> {
        ProgressDialog asyncDialog = new ProgressDialog(VideoWriteActivity.this);
        private Activity mActivity;
        private Context mContext;
        /**
         * Keeps the activity so it can be finished on success, and its application context for
         * MediaMetadataRetriever.
         */
        public VideoWriteTask(Activity activity) {
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {
            RequestBody requestBody;
            // With a video, the request is multipart and carries the PNG thumbnail and the video
            // file; otherwise it is a URL-encoded form with the text fields only.
            if(params[IS_VIDEO].equals("1")){
                Uri imageUri = Uri.parse(params[THUMBNAIL_URI]);

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(mContext, imageUri);
                // With no time argument this returns a representative frame, or null if none can
                // be decoded; null ends the task with a message shown as a toast.
                Bitmap bitmap = retriever.getFrameAtTime();
                if (bitmap == null) return "Cannot read the video.";
                File imageFile = createFileFromBitmap(bitmap);
                if (imageFile == null) return "Cannot save the image.";
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("title", params[TITLE])
                        .addFormDataPart("country", params[COUNTRY])
                        .addFormDataPart("userKey", params[USER_KEY])
                        .addFormDataPart("isVideo", params[IS_VIDEO])
                        .addFormDataPart("image", makeImageFileName(), RequestBody.create(MediaType.parse("image/png"), imageFile))
                        .addFormDataPart("video", videoFile.getName(), RequestBody.create(MediaType.parse("video/*"), videoFile))
                        .build();
            }
            else{
                requestBody = new FormBody.Builder()
                        .add("title", params[TITLE])
                        .add("country", params[COUNTRY])
                        .add("userKey", params[USER_KEY])
                        .add("isVideo", params[IS_VIDEO])
                        .build();
            }

            String resultString = null;
            String url = params[0];
            // Connect, read and write limits of 20 seconds each give a video upload more time than
            // the client defaults.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // The result is the reason phrase of the status line (for example "OK" for 200),
                // not the body; an I/O failure yields the exception text instead.
                resultString = response.message().toString();
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                resultString = e.toString();
            }
            return resultString;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Writing..");
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();
            // Only the exact phrase "OK" counts as success; the result intent then carries message
            // "ok" and the activity finishes.
            if (resultString.equals("OK")) {
                Toast.makeText(getApplicationContext(), "Success!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("message", "ok");
                setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            } else {
                Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("message", resultString);
                // On failure the screen stays open for another try, with a canceled result that
                // carries the error text.
                setResult(Activity.RESULT_CANCELED, intent);
            }
        }
    }

    /**
     * Both preference readers use the private "pref" file and return an empty string when the key
     * is missing, and that value is sent as the form field.
     */
    private String getCountry() {
        SharedPreferences sharedPreferences ;
        sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getString("country_key", "");
    }

    private String getUserKey() {
        SharedPreferences sharedPreferences ;
        sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE);
        return sharedPreferences.getString("user_key", "");
    }
}
