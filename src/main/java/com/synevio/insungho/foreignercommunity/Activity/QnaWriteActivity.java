/*
 * Lets a user write a new Q&A post with a title, a body and an optional picture, and sends it to
 * the server. The photo button opens the system picker, and onActivityResult keeps the chosen Uri,
 * previews it and sets isImage to "1"; that flag decides which endpoint and body the submit button
 * uses. QnaWriteTask does the upload off the main thread. With a picture, it decodes the Uri to a
 * Bitmap, scales the longer side down to 500 pixels, saves it as a PNG in app storage and sends it
 * as multipart form data; without one it sends a plain form. On an "OK" status it opens the Q&A
 * list and closes this screen; otherwise it shows the error in a toast.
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

public class QnaWriteActivity extends Activity implements View.OnClickListener {

    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    private static final int REQ_CODE_PICK_PICTURE = 1000;
    /////////////////////////// 보낼 데이터 타입과 위치
    private static final int TITLE = 1;
    /**
     * Index 0 holds the endpoint URL, and these indexes follow in the order the submit button
     * passes its arguments; IMAGE_URI is present only when isImage is "1".
     */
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
     * Set together with isImage in onActivityResult, and only when a pick succeeds.
     */
    Uri selectedImageUri = null;
    String isImage = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna_write);
        init();
    }

    private void init() {
        etTitle = findViewById(R.id.et_qna_title);
        etContent = findViewById(R.id.et_qna_content);
        btnPhoto = findViewById(R.id.btn_qna_photo);
        btnSuccess = findViewById(R.id.btn_qna_success);
        btnPhoto.setOnClickListener(this);
        btnSuccess.setOnClickListener(this);
        ivPreview = findViewById(R.id.iv_qna_preview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_qna_photo:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQ_CODE_PICK_PICTURE);
                break;
            case R.id.btn_qna_success:
                String title = etTitle.getText().toString();
                String content = etContent.getText().toString();
                String country = getCountry();
                String userKey = getUserKey();
                QnaWriteTask qnaWriteTask = new QnaWriteTask(QnaWriteActivity.this);
                // The endpoint and the argument count depend on isImage: seven arguments with the
                // image Uri as text, or six without it.
                if (isImage.equals("1"))
                    qnaWriteTask.execute("http://203.0.113.10:3001/qna/write_with_image", title, content, country, userKey, isImage, selectedImageUri.toString());
                else
                    qnaWriteTask.execute("http://203.0.113.10:3001/qna/write_do", title, content, country, userKey, isImage);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves any earlier picture and isImage unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_PICK_PICTURE) {
                selectedImageUri = data.getData();
                Glide.with(this)
                        .load(selectedImageUri)
                        .centerCrop()
                        .crossFade()
                        .into(ivPreview);
                Log.d("ImageURI", selectedImageUri.toString());
                isImage = "1";
            }
        }
    }


    /**
     * Opens the Uri read-only through the content resolver and decodes the full image; if opening
     * fails it returns null, which QnaWriteTask turns into an error message.
     */
    public Bitmap getBitmapFromUri(Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);

            parcelFileDescriptor.close();
            return image;
        } catch (IOException e) {
            Log.e("이미지 첨부중 예외발생", e.toString());
            return null;
        }
    }

    /**
     * Scales the image so its longer side is at most maxResolution while keeping the aspect ratio.
     * For example, 2000x1000 with a limit of 500 gives a rate of 0.25 and 500x250. A square image
     * takes the height branch, and an image already within the limit keeps its size.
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

        // The int casts above truncate, so 1999x1000 at 500 gives a height of 250 rather than
        // 250.1.
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    /**
     * The pattern uses a 24-hour clock with second precision, so two calls within the same second
     * return the same name.
     */
    public String makeImageFileName() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date date = new Date();
        String strDate = simpleDateFormat.format(date);

        return strDate + ".png";

    }


    /**
     * Writes the bitmap as a PNG into the app's private files directory and returns the file, or
     * null on any I/O failure; the quality value has no effect for this lossless format.
     */
    public File createFileFromBitmap(Bitmap bitmap) {
        try {
            File newFile = new File(getFilesDir(), makeImageFileName());
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            return newFile;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }


    private String getCountry() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString("country_key", "");
    }

    private String getUserKey() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString("user_key", "");
    }


    /**
     * Like the detail screen, the back key opens the Q&A list and closes this screen before the
     * default handling runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, QnaActivity.class);
            startActivityForResult(i, 100);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds and posts the new post's request, then either returns to the list or reports the
     * error; it expects its arguments in the order given by the index constants.
     */
    class QnaWriteTask extends AsyncTask<String, Void, String> {
        private Activity mActivity;
        private Context mContext;
        ProgressDialog asyncDialog = new ProgressDialog(QnaWriteActivity.this);

        public QnaWriteTask(Activity mActivity) {
            this.mActivity = mActivity;
            this.mContext = mActivity.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... strings) {
            final File imageFile;
            String returnString = null;
            Bitmap bitmap;
            RequestBody requestBody;

            if (strings[IS_IMAGE].equals("1")) { //글쓰기에 이미지가 포함될때
                Uri imageUri = Uri.parse(strings[IMAGE_URI]);
                bitmap = getBitmapFromUri(imageUri);
                // These early returns skip the request; the message goes to onPostExecute, which
                // shows it as a toast.
                if (bitmap == null) return "Cannot read the image.";
                bitmap = resizeBitmapImg(bitmap, 500);
                imageFile = createFileFromBitmap(bitmap);
                if (imageFile == null) return "Cannot save the image.";
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("title", strings[TITLE])
                        .addFormDataPart("content", strings[CONTENT])
                        .addFormDataPart("country", strings[COUNTRY])
                        .addFormDataPart("userKey", strings[USER_KEY])
                        .addFormDataPart("isImage", strings[IS_IMAGE])
                        .addFormDataPart("image", makeImageFileName(),
                                RequestBody.create(MediaType.parse("image/png"), imageFile))
                        .build();
            } else { //일반 텍스트 일때
                requestBody = new FormBody.Builder()
                        .add("title", strings[TITLE])
                        .add("content", strings[CONTENT])
                        .add("country", strings[COUNTRY])
                        .add("userKey", strings[USER_KEY])
                        .add("isImage", strings[IS_IMAGE])
                        .build();
            }
            String url = strings[0];
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            //서버에게 저장하기
            try {
                Response response = client.newCall(request).execute();
                // Only the status reason phrase is checked, not the response body.
                returnString = response.message().toString();
                response.close();

            } catch (IOException e) {
                e.printStackTrace();
                returnString = e.toString();
            }
            return returnString;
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
            if (resultString.equals("OK")) {

                // The result RESULT_OK with message "ok" is set before this screen finishes, so it
                // reaches whatever started this screen for a result.
                Intent resultIntent = new Intent();
                resultIntent.putExtra("message", "ok");
                setResult(RESULT_OK, resultIntent);

                Intent i = new Intent(QnaWriteActivity.this, QnaActivity.class);
                startActivityForResult(i, 100);
                mActivity.finish();
            } else {
                // On failure the screen stays open so the user can try again, and the result is
                // set to RESULT_CANCELED with the error text.
                Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT).show();
                Intent resultIntent = new Intent();
                resultIntent.putExtra("message", resultString);
                setResult(RESULT_CANCELED, resultIntent);
            }
        }


    }

}
