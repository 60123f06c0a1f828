/*
 * Lets the user write a feed post with a title, a body and an optional picked image, and submits
 * it to the server. Picking an image sets selectedImageUri and the isImage flag together, and the
 * submit button uses that flag to choose the endpoint and the argument list for FeedWriteTask. The
 * country and user key are read from the "pref" shared preferences. In the background the task
 * either decodes, downsizes and saves the image as a PNG and posts a multipart form, or posts a
 * plain form. A reply message of exactly "OK" returns the user to FeedActivity.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.KeyEvent;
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

public class FeedWriteActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for the image chooser; onActivityResult only reacts to this value.
     */
    private static final int REQ_CODE_PICK_PICTURE = 1000;
    /**
     * TITLE to IMAGE_URI are indexes into the params array of FeedWriteTask, with index 0 holding
     * the URL, so they must match the argument order used in onClick.
     */
    private static final int TITLE = 1;
    private static final int CONTENT = 2;
    private static final int COUNTRY = 3;
    private static final int USER_KEY = 4;
    private static final int IS_IMAGE = 5;
    private static final int IMAGE_URI = 6;


    EditText etTitle;
    EditText etContent;
    Button btnPhoto;
    Button btnSuccess;
    ImageView ivPreview;

    /**
     * Set only in onActivityResult and read when submitting; stays null until an image has been
     * picked.
     */
    Uri selectedImageUri = null;

    /**
     * String flag "0" or "1" that is sent as the isImage form field and chooses the endpoint; it
     * never goes back to "0" once an image was picked.
     */
    String isImage = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_write);

        init();
    }

    private void init(){
        etTitle = findViewById(R.id.et_feed_title);
        etContent = findViewById(R.id.et_feed_content);
        btnPhoto = findViewById(R.id.btn_feed_photo);
        btnSuccess = findViewById(R.id.btn_feed_success);

        btnPhoto.setOnClickListener(this);
        btnSuccess.setOnClickListener(this);

        ivPreview = findViewById(R.id.iv_feed_preview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_feed_photo:
                // Asks for any image through a chooser; the picked Uri comes back in
                // onActivityResult under REQ_CODE_PICK_PICTURE.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQ_CODE_PICK_PICTURE);
                break;
            case R.id.btn_feed_success:
                String title = etTitle.getText().toString();
                String content = etContent.getText().toString();
                String country = getCountry();
                String userKey = getUserKey();

                // A fresh task for each tap, since an AsyncTask instance can only be executed
                // once.
                FeedWriteTask feedWriteTask = new FeedWriteTask(this);
                // With an image, seven arguments are passed so that IMAGE_URI (index 6) exists;
                // without one, only six are passed and doInBackground never reads index 6.
                if(isImage.equals("1")){
                    feedWriteTask.execute("http://203.0.113.10:3001/feed/write_with_image", title, content, country, userKey, isImage, selectedImageUri.toString());
                }else{
                    feedWriteTask.execute("http://203.0.113.10:3001/feed/write_do", title, content, country, userKey, isImage);
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled pick leaves any earlier Uri, preview and flag as they were.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQ_CODE_PICK_PICTURE:
                    selectedImageUri = data.getData();
                    // Only the on-screen preview is cropped to 500x500 here; the uploaded file is
                    // decoded and resized again from the Uri inside the task.
                    Glide.with(this)
                            .load(selectedImageUri)
                            .override(500,500)
                            .centerCrop()
                            .crossFade()
                            .into(ivPreview);
                    Log.d("ImageURI", selectedImageUri.toString());
                    // Set after the Uri is stored, so whenever the flag is "1" selectedImageUri is
                    // non-null.
                    isImage = "1";
                    break;
            }
        }
    }

        /**
         * Opens the content Uri read-only through the content resolver and decodes the full-size
         * bitmap. Called from doInBackground, so the decode runs off the main thread. It returns
         * null when opening throws an IOException (FileNotFoundException included) or when the
         * data cannot be decoded, and the caller turns that null into an error message.
         */
        public Bitmap getBitmapFromUri(final Uri uri) {
            Bitmap image = null;
            try {
                ParcelFileDescriptor parcelFileDescriptor =
                        getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();
            } catch (IOException e) {
                Log.e("이미지 첨부중 예외발생",e.toString());
            }
            return image;
        }
        /**
         * Scales so the longer side is at most maxResolution while keeping the aspect ratio;
         * square images take the height branch. Example: 2000x1000 with 500 gives rate 0.25 and
         * 500x250; 800x1200 gives rate about 0.4167, width (int)333.3 = 333 and height 500. Images
         * already within the limit keep their size.
         */
        public Bitmap resizeBitmapImg(Bitmap source, int maxResolution) {
            int width = source.getWidth();
            int height = source.getHeight();
            int newWidth = width;
            int newHeight = height;
            float rate = 0.0f;

            if (width > height) {
                if (maxResolution < width) {
                    rate = maxResolution / (float) width;
                    newHeight = (int) (height * rate);
                    newWidth = maxResolution;
                }
            } else {
                if (maxResolution < height) {
                    rate = maxResolution / (float) height;
                    newWidth = (int) (width * rate);
                    newHeight = maxResolution;
                }
            }

            return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
        }


    /**
     * Builds a name like "yyyyMMdd_HHmmss.png" from the current time to the second, so two calls
     * in the same second give the same name.
     */
    public String makeImageFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date d = new Date();
        String ret = formatter.format(d);
        ret = ret + ".png";
        return ret;
    }
    /**
     * Writes the bitmap losslessly as PNG into the app's internal files directory and returns that
     * File, or null on any I/O error. doInBackground reports the null as "Cannot save the image.".
     * The multipart part name is produced by a separate makeImageFileName call, not taken from
     * this file.
     */
    public File createFileFromBitmap(Bitmap bmp) {
        try {
            File file = new File(getFilesDir(), makeImageFileName());
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, fos);
            fos.close();
            return file;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Posts the feed entry and yields a message string, either the HTTP reason phrase or an error
     * text, which onPostExecute compares with "OK".
     */
    class FeedWriteTask extends AsyncTask<String, Void, String>{

        private Activity mActivity;
        private Context mContext;
        public FeedWriteTask(Activity activity){
            mActivity = activity;
            mContext = mActivity.getApplicationContext();

        }
        /**
         * Created along with the task and tied to the outer activity, so it can be shown from
         * onPreExecute.
         */
        ProgressDialog asyncDialog = new ProgressDialog(FeedWriteActivity.this);

        @Override
        protected String doInBackground(String... params) {
            RequestBody requestBody;
            // The image path: decode, shrink the longer side to 500 px, save as PNG, then attach
            // the saved file as the "image" part next to the same text fields that the plain form
            // sends.
            if (params[IS_IMAGE].equals("1")){
                Uri imageUri = Uri.parse(params[IMAGE_URI]);
                Bitmap imageBitmap = getBitmapFromUri(imageUri);
                // Returning a message instead of posting makes onPostExecute show it as a toast
                // and leaves the activity open.
                if (imageBitmap == null) return "Cannot read the image.";
                imageBitmap = resizeBitmapImg(imageBitmap, 500);
                File img = createFileFromBitmap(imageBitmap);
                if (img == null) return "Cannot save the image.";
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("title", params[TITLE])
                        .addFormDataPart("content", params[CONTENT])
                        .addFormDataPart("country", params[COUNTRY])
                        .addFormDataPart("userKey", params[USER_KEY])
                        .addFormDataPart("isImage", params[IS_IMAGE])
                        .addFormDataPart("image", makeImageFileName(),
                                RequestBody.create(MediaType.parse("image/png"), img))
                        .build();
            }else{
                requestBody = new FormBody.Builder()
                        .add("title", params[TITLE])
                        .add("content", params[CONTENT])
                        .add("country", params[COUNTRY])
                        .add("userKey", params[USER_KEY])
                        .add("isImage", params[IS_IMAGE])
                        .build();
            }

            // Index 0 is always the endpoint URL; the client uses 20-second connect, read and
            // write timeouts.
            String url = params[0];
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            String result;
            try {
                Response response = client.newCall(request).execute();
                // Only the status line's reason phrase is kept and the body is not read, so
                // success is detected purely by that text being "OK".
                result = response.message().toString();
                response.close();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                // The exception text becomes the result and is later shown as a toast.
                result = e.toString();
                return result;
            }

        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Writing..");

            // show dialog
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();
            // On success, RESULT_OK with message "ok" is set, FeedActivity is opened and this
            // activity finishes. Any other text is toasted and set as RESULT_CANCELED's message
            // while the screen stays open, so the user can submit again.
            if(resultString.equals("OK")){
                Intent intent = new Intent();
                intent.putExtra("message", "ok");
                setResult(RESULT_OK, intent);

                Intent i = new Intent(FeedWriteActivity.this, FeedActivity.class);
                startActivityForResult(i, 100);
                mActivity.finish();

            }else{
                Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("message", resultString);
                setResult(RESULT_CANCELED, intent);
            }


        }
    }

    /**
     * Returns the saved country key, or an empty string when none has been stored.
     */
    private String getCountry(){
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        String countryKey = pref.getString("country_key","");
        return countryKey;
    }
    /**
     * Returns the key that MainActivity's GetUserPk saved under "user_key", or an empty string
     * before it has been stored.
     */
    private String getUserKey(){
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        String userKey = pref.getString("user_key","");
        return userKey;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens FeedActivity and finishes this screen; the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(FeedWriteActivity.this, FeedActivity.class);
            startActivityForResult(i, 100);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
