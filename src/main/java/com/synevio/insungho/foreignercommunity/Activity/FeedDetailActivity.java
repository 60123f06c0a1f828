/*
 * Shows one feed post passed in the launching intent, lists its comments, and lets the user add a
 * comment or delete the post. onCreate fills the views from the FeedData extra, builds the
 * comment-list URL from the country and user key in shared preferences, and starts
 * CommentListTask. The comment button runs CommentWriteTask; when the response message is "OK", it
 * runs CommentListTask again to reload the comments. The delete text asks for confirmation and
 * then runs DeleteTask; on "ok" it finishes and opens a new FeedActivity. The back key also
 * replaces this screen with a new FeedActivity.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synevio.insungho.foreignercommunity.Adapter.CommentAdapter;
import com.synevio.insungho.foreignercommunity.Api.CommentAPI;
import com.synevio.insungho.foreignercommunity.Api.FeedAPI;
import com.synevio.insungho.foreignercommunity.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedDetailActivity extends Activity {

    ImageView ivImage;
    TextView tvTitle;
    TextView tvContent;
    TextView tvDate;
    TextView tvDelete;

    RecyclerView recyclerView;
    CommentAdapter adapter;
    /**
     * Holds the DeleteTask reply when it was "ok" or "deny".
     */
    String resultFlagString;

    EditText etComment;
    Button btnComment;

    /**
     * Request URLs and form values shared by the tasks. countryId, memberId and postingId are set
     * once in onCreate and reused for every request.
     */
    String delete_url, comment_url, comment_write_url, countryId, memberId, postingId;
    /**
     * Backing list of CommentAdapter. CommentListTask empties and refills it on each load.
     */
    ArrayList<CommentAPI.CommentData> commentDataList = new ArrayList<>();

    /**
     * The last dialog built by the delete handler. onDestroy dismisses it only after the delete
     * was confirmed.
     */
    AlertDialog alertDialog;

    /**
     * Set to 1 when the delete is confirmed. Since alertDialog is assigned before its Delete
     * button can be pressed, alertDialog is never null once this is 1.
     */
    int destroyFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_detail);

        Intent intent = getIntent();
        // The lines below call methods on feedData with no null check, so this activity must be
        // started with the "data" extra.
        FeedAPI.FeedData feedData = (FeedAPI.FeedData)intent.getSerializableExtra("data");



        ivImage = findViewById(R.id.iv_feed_detail);
        tvTitle = findViewById(R.id.tv_feed_detail_title);
        tvContent = findViewById(R.id.tv_feed_detail_content);
        tvDate = findViewById(R.id.tv_feed_detail_date);
        tvDelete = findViewById(R.id.tv_feed_detail_delete);
        etComment = findViewById(R.id.et_feed_detail_comment);
        btnComment = findViewById(R.id.btn_feed_detail_comment);
        recyclerView = findViewById(R.id.rv_feed_detail);
        postingId = String.valueOf(feedData.getId());

        // When getIsImage is 1, the image is loaded from the upload path plus getUrl, with center
        // crop and a placeholder. Any other value hides the view with GONE, so it takes no space.
        if(feedData.getIsImage() == 1) {
            Glide.with(getApplicationContext()).load("http://203.0.113.10:3001/upload/" + feedData.getUrl()).centerCrop().placeholder(R.drawable.noimg).into(ivImage);
        }else{
            ivImage.setVisibility(View.GONE);
        }
        // "hh" with "a" gives a 12-hour clock with a marker, so 14:05 shows as 02:05 followed by
        // the default locale's PM text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        tvDate.setText("DATE: "+sdf.format(feedData.getWriteDate()));
        tvTitle.setText(feedData.getTitle());
        tvContent.setText(feedData.getContent());

        adapter = new CommentAdapter(this, commentDataList);
        recyclerView = findViewById(R.id.rv_feed_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        delete_url = "http://203.0.113.10:3001/feed/delete_do";
        comment_url = "http://203.0.113.10:3001/comment/list";
        comment_write_url = "http://203.0.113.10:3001/comment/write";

        countryId = getCountry();
        memberId = getUserKey();
        String type = "feed";


        // Example: countryId 3, memberId abc and postingId 12 give
        // "?countryId=3&memberId=abc&type=feed&postingId=12". The same URL is reused to reload
        // after each posted comment.
        comment_url = comment_url+"?countryId="+countryId+"&memberId="+memberId+"&type="+type+"&postingId="+postingId;

        Log.e("경로 : ", comment_url);

        CommentListTask commentListTask = new CommentListTask();
        commentListTask.execute(comment_url);

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is read before the field is cleared. An empty field is still sent as
                // empty content.
                String content = etComment.getText().toString();

                etComment.setText(null);

                InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(),0);

                String type = "feed";

                Log.e("경로 : ", comment_write_url);

                CommentWriteTask commentWriteTask = new CommentWriteTask(FeedDetailActivity.this);
                // The argument order must match the params indexes in
                // CommentWriteTask.doInBackground: 0 url, 1 content, 2 countryId, 3 memberId, 4
                // type, 5 postingId.
                commentWriteTask.execute(comment_write_url, content, countryId, memberId, type, postingId);
            }
        });

        init();

    }

    private void init(){

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FeedDetailActivity.this);

                alertDialogBuilder.setTitle("Delete");

                alertDialogBuilder
                        .setMessage("Are you sure you want to Delete?")
                        .setCancelable(false)
                        .setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {


                                Log.e("경로 : ", delete_url);

                                DeleteTask deleteTask = new DeleteTask(FeedDetailActivity.this);
                                // The argument order must match DeleteTask.doInBackground: 0 url,
                                // 1 postId, 2 country, 3 userKey.
                                deleteTask.execute(delete_url, postingId, countryId, memberId);

                                // Set as soon as the task starts, before the server answers.
                                destroyFlag = 1;

                            }
                        })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // Because the builder sets setCancelable(false), only these two
                                // buttons close the dialog.
                                dialog.cancel();
                            }
                        });

                alertDialog = alertDialogBuilder.create();

                alertDialog.show();

            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(destroyFlag == 1) {
            alertDialog.dismiss();
        }
    }

    private String getCountry(){
        SharedPreferences pref;
        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString("country_key", "");
    }
    private String getUserKey(){
        SharedPreferences pref;
        pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
        return pref.getString("user_key", "");
    }

    /**
     * Fetches the comment list with a GET and parses the JSON array into CommentData[] with Gson.
     * It returns null on an IO or parse error.
     */
    class CommentListTask extends AsyncTask<String, Void, CommentAPI.CommentData[]> {


        ProgressDialog asyncDialog = new ProgressDialog(FeedDetailActivity.this);

        @Override
        protected CommentAPI.CommentData[] doInBackground(String... params) {

            String url = params[0];
            CommentAPI.CommentData[] wResultData = null;

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(url).build();

            try {
                final Response response = client.newCall(request).execute();

                Gson gson = new Gson();
                wResultData = gson.fromJson(response.body().charStream(), CommentAPI.CommentData[].class);
                response.close();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                Log.e("댓글리스트 처리중 예외", e.toString());
                return wResultData;
            }

            return wResultData;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Loading comment..");

            asyncDialog.show();


        }

        @Override
        protected void onPostExecute(CommentAPI.CommentData[] resultData) {
            super.onPostExecute(resultData);

            asyncDialog.cancel();
            adapter.notifyDataSetChanged();
            // The list is emptied before refilling, so each load replaces the comments. After a
            // failed load it stays empty.
            commentDataList.clear();

            // null when the request failed or returned no body
            if (resultData != null) {
                for (CommentAPI.CommentData item : resultData) {
                    commentDataList.add(item);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts a new comment as form fields. It returns the HTTP status message, or the exception
     * text when the request fails with an IOException.
     */
    class CommentWriteTask extends AsyncTask<String, Void, String> {



        ProgressDialog asyncDialog = new ProgressDialog(FeedDetailActivity.this);

        private Activity mActivity;
        private Context mContext;

        public CommentWriteTask(Activity activity) {

            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {


            RequestBody body = new FormBody.Builder()
                    .add("content", params[1])
                    .add("countryId", params[2])
                    .add("memberId", params[3])
                    .add("type", params[4])
                    .add("postingId", params[5])
                    .build();


            // Each task builds its own client with 20-second connect, read and write timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build(); // 연결에 대한 timeOut 설정



            okhttp3.Response response = null;
            Request request = new Request.Builder().url(params[0]).post(body).build();
            String resultString = null;

            try {


                // call.execute 는 동기식으로 호출 된다.( 그렇기 때문에 UI Thread에서 수행 하면 않된다. )

                response = client.newCall(request).execute(); // 서버로 파라메터 값 전송

                // message() is the status line's reason phrase, not the body, so success depends
                // on the server sending the phrase "OK".
                resultString = response.message().toString(); // 결과값이 온다.
                response.close();


            } catch (IOException e) {

                e.printStackTrace();
                resultString =  e.toString();

            }

            return resultString;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Writing comment..");

            asyncDialog.show();

        }

        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);

            asyncDialog.cancel();

            // Anything other than "OK", including exception text, is shown as a toast as it is.
            // Success reloads the comments through comment_url.
            if(resultData.equals("OK")){

                CommentListTask commentListTask = new CommentListTask();
                commentListTask.execute(comment_url);

            }else{
                Toast.makeText(getApplicationContext(), resultData, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Posts the post id, country and user key, and returns the response body as text, or the
     * exception text on an IOException.
     */
    class DeleteTask extends AsyncTask<String, Void, String> {



        ProgressDialog asyncDialog = new ProgressDialog(FeedDetailActivity.this);

        private Activity mActivity;
        private Context mContext;

        public DeleteTask(Activity activity) {

            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... params) {


            RequestBody body = new FormBody.Builder()
                    .add("postId", params[1])
                    .add("country", params[2])
                    .add("userKey", params[3])
                    .build();


            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build(); // 연결에 대한 timeOut 설정



            okhttp3.Response response = null;
            Request request = new Request.Builder().url(params[0]).post(body).build();
            String resultString = null;

            try {


                // call.execute 는 동기식으로 호출 된다.( 그렇기 때문에 UI Thread에서 수행 하면 않된다. )

                response = client.newCall(request).execute(); // 서버로 파라메터 값 전송

                // The whole body is read as a string and compared exactly in onPostExecute, so any
                // extra character sends it to the generic toast branch.
                resultString = response.body().string();



            } catch (IOException e) {

                e.printStackTrace();
                resultString =  e.toString();

            }

            return resultString;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Deleting..");

            asyncDialog.show();

        }

        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);

            asyncDialog.cancel();

            // Three outcomes: "ok" shows a toast and returns to a new FeedActivity; "deny" only
            // shows a toast; any other text is shown as a toast.
            if(resultData.equals("ok")){

                resultFlagString = resultData;
                Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                // The detail screen finishes, and a new FeedActivity opens that loads from page 1.
                finish();
                Intent i = new Intent(FeedDetailActivity.this, FeedActivity.class);
                startActivity(i);

            }else if(resultData.equals("deny")){

                resultFlagString = resultData;
                Toast.makeText(getApplicationContext(), "Deny!", Toast.LENGTH_SHORT).show();

            }else{

                Toast.makeText(getApplicationContext(), resultData, Toast.LENGTH_SHORT).show();

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key opens a new FeedActivity with request code 100 and closes this screen,
        // instead of returning to whatever was below it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent i = new Intent(FeedDetailActivity.this, FeedActivity.class);
            startActivityForResult(i, 100);
            finish();

        }

        // Returning true for back consumes the event; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
