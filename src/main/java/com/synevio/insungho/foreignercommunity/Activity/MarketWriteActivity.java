/*
 * Collects the phone number, title and text for a new market posting, optionally with a picture
 * chosen through the system content picker, and posts it to the server. Picking an image stores
 * its content URI and sets isImage to "1", which makes the submit button use the image endpoint.
 * On that path MarketWriteTask decodes the picture, scales it so its longer side is at most 500
 * pixels, saves it as a PNG in app-internal storage, and sends it in a multipart request. Without
 * an image, a plain form POST is used. An "OK" reply opens the market list and finishes; any other
 * reply is shown in a toast and the screen stays open.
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

public class MarketWriteActivity extends Activity implements View.OnClickListener {
    EditText etTel, etTitle, etContent;
    Button btnPhoto, btnSuccess;
    ImageView ivPreview;
    /**
     * Starts as "0" and becomes "1" once a picture is picked, never going back. It chooses both
     * the endpoint and the body type, and it is also sent as the isImage field.
     */
    String isImage = "0";

    private final static int REQ_CODE_PICK_PICTURE = 1000;

    /**
     * Positions in MarketWriteTask's varargs, where position 0 is the URL. IMAGE_URI exists only
     * when IS_IMAGE is "1", because the no-image call passes just seven values.
     */
    private static final int TEL = 1;
    private static final int TITLE = 2;
    private static final int CONTENT = 3;
    private static final int COUNTRY = 4;
    private static final int USER_KEY = 5;
    private static final int IS_IMAGE = 6;
    private static final int IMAGE_URI = 7;

    Uri selectedImageUri = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_write);
        init();
    }
    private void init(){
        etTel = findViewById(R.id.et_market_tel);
        etTitle = findViewById(R.id.et_market_title);
        etContent = findViewById(R.id.et_market_content);
        btnPhoto = findViewById(R.id.btn_market_photo);
        btnSuccess = findViewById(R.id.btn_market_success);
        btnPhoto.setOnClickListener(this);
        btnSuccess.setOnClickListener(this);
        ivPreview = findViewById(R.id.iv_market_preview);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_market_photo:
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQ_CODE_PICK_PICTURE);
                break;
            case R.id.btn_market_success:
                String tel = etTel.getText().toString();
                String title = etTitle.getText().toString();
                String content = etContent.getText().toString();
                String country = getCountry();
                String userKey = getUserKey();
                MarketWriteTask marketWriteTask = new MarketWriteTask(MarketWriteActivity.this);
                // Whenever isImage is "1", selectedImageUri is non-null, because onActivityResult
                // sets both together.
                if(isImage.equals("1"))//이미지가 있는 경우
                    marketWriteTask.execute("http://203.0.113.10:3001/market/write_with_image", tel, title, content, country, userKey, isImage, selectedImageUri.toString());
                else//이미지가 없는 경우
                    marketWriteTask.execute("http://203.0.113.10:3001/market/write_do", tel, title, content, country, userKey, isImage);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with the matching request code updates the preview. A cancelled
        // picker leaves any earlier choice in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_PICK_PICTURE) {
                selectedImageUri = data.getData();
                Glide.with(this)
                        .load(selectedImageUri)
                        .centerCrop()
                        .crossFade()
                        .into(ivPreview);
                Log.d("ImageURI", selectedImageUri.toString());
                //0 = 이미지 x / 1 = 이미지 o
                isImage = "1";
            }
        }
    }

    /**
     * Opens the content URI read-only and decodes the bitmap at full size. It returns null on
     * IOException or when decoding fails, which the task reports as "Cannot read the image."
     */
    public Bitmap getBitmapFromUri(Uri uri){
        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            Log.e("이미지 첨부중 예외발생", e.toString());
        }
        return image;
    }
    /**
     * Scales the bitmap so its longer side equals maxResolution while keeping the aspect ratio,
     * and smaller images keep their size. For example, 2000x1000 with a limit of 500 gives rate
     * 0.25 and a 500x250 result, while 400x300 stays unchanged. A square image takes the height
     * branch.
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
     * Builds the name from the current local time to the second, in the form yyyyMMdd_HHmmss.png.
     * Two saves within the same second get the same name, and the second overwrites the first.
     */
    public String makeImageFileName() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        Date currentTime = new Date();
        String dTime = formatter.format(currentTime);
        return dTime + ".png";
    }
    /**
     * Writes the bitmap as PNG into getFilesDir(); the quality value 100 has no effect because PNG
     * is lossless. Returns null on any I/O error, which the task reports as "Cannot save the
     * image."
     */
    public File createFileFromBitmap(Bitmap save) {
        try {
            File f = new File(getFilesDir(), makeImageFileName());
            FileOutputStream outStream = new FileOutputStream(f);
            save.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
            return f;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    private String getCountry(){
        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
        String country = shared.getString("country_key", "");
        return country;
    }
    private String getUserKey(){
        SharedPreferences shared = getSharedPreferences("pref", MODE_PRIVATE);
        String key = shared.getString("user_key", "");
        return key;
    }

    class MarketWriteTask extends AsyncTask<String, Void, String> {
        ProgressDialog asyncDialog = new ProgressDialog(MarketWriteActivity.this);
        private Activity mActivity;
        private Context mContext;
        public MarketWriteTask(Activity activity) {
            this.mActivity = activity;
            this.mContext = mActivity.getApplicationContext();
        }
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            RequestBody requestBody;
            // The image work (decode, resize, write file) runs here on the background thread, not
            // on the UI thread.
            if(params[IS_IMAGE].equals("1")){//이미지가 삽입된 경우
                Uri uri = Uri.parse(params[IMAGE_URI]);
                Bitmap bitmap = getBitmapFromUri(uri);
                if (bitmap == null) return "Cannot read the image.";
                bitmap = resizeBitmapImg(bitmap, 500);
                File file = createFileFromBitmap(bitmap);
                if (file == null) return "Cannot save the image.";
                requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("tel", params[TEL])
                        .addFormDataPart("title", params[TITLE])
                        .addFormDataPart("content", params[CONTENT])
                        .addFormDataPart("country", params[COUNTRY])
                        .addFormDataPart("userKey", params[USER_KEY])
                        .addFormDataPart("isImage", params[IS_IMAGE])
                        .addFormDataPart("image", makeImageFileName(), RequestBody.create(MediaType.parse("image/png"), file))
                        .build();
            }
            else{//이미지가 없는 경우
                requestBody = new FormBody.Builder()
                        .add("tel", params[TEL])
                        .add("title", params[TITLE])
                        .add("content", params[CONTENT])
                        .add("country", params[COUNTRY])
                        .add("userKey", params[USER_KEY])
                        .add("isImage", params[IS_IMAGE])
                        .build();
            }
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20,TimeUnit.SECONDS)
                    .writeTimeout(20,TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response;
            String resultString = "";
            try {
                response = client.newCall(request).execute();
                // Success is judged by the HTTP reason phrase, as in the comment write, not by the
                // response body.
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
            // On success the task sets RESULT_OK with message "ok" for any caller waiting on a
            // result, opens the market list and finishes. On failure it sets RESULT_CANCELED with
            // the error text but stays open, so the user can retry.
            if(resultString.equals("OK")){
                Intent intent = new Intent();
                intent.putExtra("message","ok");
                setResult(RESULT_OK, intent);
                Intent i = new Intent(MarketWriteActivity.this, MarketActivity.class);
                startActivityForResult(i, 100);
                mActivity.finish();
            } else{
                Toast toast = Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT);
                toast.show();
                Intent intent = new Intent();
                intent.putExtra("message", resultString);
                setResult(RESULT_CANCELED, intent);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){         //뒤로가기버튼 클릭
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MarketActivity.class);
            startActivityForResult(i, 100);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
