/*
 * Shows one market posting passed in through the launching Intent, loads its comments from the
 * server, and lets the user add a comment or delete the posting. The country id and user key are
 * read from the "pref" shared preferences and sent with every request, together with the posting
 * id taken from the Intent. Each network call runs in its own AsyncTask inner class, which shows a
 * spinner dialog while the request is in flight. A successful comment write starts a fresh list
 * load, so the RecyclerView picks up the new comment. A successful delete closes this screen and
 * opens the market list screen.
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
import com.synevio.insungho.foreignercommunity.Api.MarketAPI;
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

public class MarketDetailActivity extends Activity{
    /**
     * Positions in the varargs array passed to the AsyncTasks. CommentWriteTask reads its
     * arguments by these indexes, so execute must receive URL, content, country, member, type and
     * posting id in exactly this order. DeleteTask reads positions 1 to 3 by literal index
     * instead.
     */
    private static final int URL = 0;
    private static final int CONTENT = 1;
    private static final int COUNTRY_ID = 2;
    private static final int MEMBER_ID = 3;
    private static final int TYPE = 4;
    private static final int POSTING_ID = 5;

    TextView tvTitle, tvContent, tvTel, tvDate, tvDelete;
    ImageView ivImage;

    /**
     * onCreate appends the query string to comment_url once. CommentWriteTask then reuses that
     * finished URL to reload the list after a successful write.
     */
    String comment_url, comment_write_url, resultFlagString,
            delete_url, postingId, countryId, memberId;

    Button btnComment;
    EditText etComment;
    AlertDialog alertDialog;

    /**
     * Set to 1 only after the user confirms deletion, and onDestroy dismisses alertDialog only in
     * that case. While it is 0, alertDialog is never touched, so it may still be null if the
     * delete label was never tapped.
     */
    int destroyFlag = 0;

    /**
     * This is the list instance handed to CommentAdapter. CommentListTask clears and refills it in
     * place rather than replacing it, so the adapter always sees the same object.
     */
    ArrayList<CommentAPI.CommentData> commentDataList = new ArrayList<>();
    CommentAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_detail);

        Log.e("abc", getUserKey());

        Intent intent = getIntent();
        // The caller must put a serializable MarketData under the "data" key, because data is
        // dereferenced below without a null check.
        MarketAPI.MarketData data = (MarketAPI.MarketData) intent.getSerializableExtra("data");

        ivImage = findViewById(R.id.iv_market_detail);
        tvTel = findViewById(R.id.tv_market_detail_tel);
        tvTitle = findViewById(R.id.tv_market_detail_title);
        tvContent = findViewById(R.id.tv_market_detail_content);
        tvDate = findViewById(R.id.tv_market_detail_date);
        tvDelete = findViewById(R.id.tv_market_detail_delete);

        etComment = findViewById(R.id.et_market_detail_comment);
        btnComment = findViewById(R.id.btn_market_detail_comment);
        recyclerView = findViewById(R.id.rv_market_detail);

        // The id is kept as a string because it is sent both as a query parameter and as a form
        // field.
        postingId = String.valueOf(data.getId());

        // An isImage value of 1 means the posting has an uploaded file, and its name from getUrl
        // is appended to the upload path. Any other value hides the view with GONE, so it takes no
        // layout space.
        if(data.getIsImage() == 1){
            Glide.with(getApplicationContext())
                    .load("http://203.0.113.10:3001/upload/" + data.getUrl())
                    .centerCrop()
                    .placeholder(R.drawable.noimg)
                    .into(ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }

        // "hh" with "a" gives a 12-hour clock plus a marker, so a posting written at 14:05 shows
        // as 02:05 PM. The marker text follows the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        tvDate.setText("DATE: " + simpleDateFormat.format(data.getWriteDate()));
        tvTitle.setText(data.getTitle());
        tvTel.setText("TEL: " + data.getTel());
        tvContent.setText(data.getContent());

        adapter = new CommentAdapter(this, commentDataList);
        recyclerView = findViewById(R.id.rv_market_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        delete_url = "http://203.0.113.10:3001/market/delete_do";
        comment_url = "http://203.0.113.10:3001/comment/list";
        comment_write_url = "http://203.0.113.10:3001/comment/write";
        countryId = getCountry();
        memberId = getUserKey();
        String type = "market";
        // For example, with country "kr", member "42" and posting 7, the URL becomes
        // .../comment/list?countryId=kr&memberId=42&type=market&postingId=7.
        comment_url += "?countryId="+countryId+"&memberId="+memberId+"&type="+type+"&postingId="+postingId;

        Log.e("경로 : ", comment_url);
        // An AsyncTask instance can run only once, so every list load creates a new task.
        CommentListTask commentListTask = new CommentListTask();
        commentListTask.execute(comment_url);

        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is captured before the field is cleared and the keyboard hidden. If
                // nothing was typed, an empty string is still posted.
                String content = etComment.getText().toString();
                etComment.setText(null);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                String type = "market";
                Log.e("경로 : ", comment_write_url);
                CommentWriteTask commentWriteTask = new CommentWriteTask(MarketDetailActivity.this);
                // This argument order must match the URL through POSTING_ID indexes read in
                // CommentWriteTask.doInBackground.
                commentWriteTask.execute(comment_write_url, content, countryId, memberId, type, postingId);
            }
        });
        init();
    }

    /**
     * setCancelable(false) stops the back key and outside taps from closing the dialog, so the
     * user must choose Delete or Cancel.
     */
    private void init(){
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MarketDetailActivity.this);
                alertDialogBuilder.setTitle("Delete");
                alertDialogBuilder
                        .setMessage("Are you sure you want to Delete?")
                        .setCancelable(false)
                        .setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Log.e("경로 : ", delete_url);
                                DeleteTask deleteTask = new DeleteTask(MarketDetailActivity.this);
                                // Posting id, country and member id land at positions 1 to 3,
                                // which DeleteTask reads by literal index. destroyFlag is set as
                                // soon as the task starts, before the server has answered.
                                deleteTask.execute(delete_url, postingId, countryId, memberId);
                                destroyFlag = 1;
                            }
                        })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(destroyFlag == 1)
            alertDialog.dismiss();
    }
    /**
     * Returns an empty string when no country has been saved, and that empty value is then sent to
     * the server as is.
     */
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {         //뒤로가기버튼 클릭
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MarketActivity.class);
            startActivityForResult(i, 100);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Performs a GET on the list URL off the UI thread, then copies the parsed array into
     * commentDataList on the UI thread.
     */
    class CommentListTask extends AsyncTask<String, Void, CommentAPI.CommentData[]> {
        ProgressDialog asyncDialog = new ProgressDialog(MarketDetailActivity.this);
        @Override
        protected CommentAPI.CommentData[] doInBackground(String... params) {
            String url = params[URL];
            // Stays null when the request or JSON parsing fails. onPostExecute treats null as an
            // empty list, so the screen shows no comments instead of failing.
            CommentAPI.CommentData[] datas = null;
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            try {
                Response response = client.newCall(request).execute();
                Gson gson = new Gson();
                // Gson expects the body to be a JSON array of CommentData objects.
                datas = gson.fromJson(response.body().charStream(), CommentAPI.CommentData[].class);
                response.close();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                Log.e("댓글리스트 처리중 예외", e.toString());
            }
            return datas;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Loading comment..");
            asyncDialog.show();
        }
        @Override
        protected void onPostExecute(CommentAPI.CommentData[] datas) {
            super.onPostExecute(datas);
            asyncDialog.cancel();
            adapter.notifyDataSetChanged();
            // The list is cleared before refilling, so a reload after posting replaces the earlier
            // comments rather than appending to them.
            commentDataList.clear();

            if(datas != null)
                for(CommentAPI.CommentData data : datas)
                    commentDataList.add(data);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Sends a new comment as a URL-encoded form POST and reports back the HTTP reason phrase or
     * the exception text.
     */
    class CommentWriteTask extends AsyncTask<String, Void, String> {
        ProgressDialog asyncDialog = new ProgressDialog(MarketDetailActivity.this);
        private Activity mActivity;
        private Context mContext;
        public CommentWriteTask(Activity activity) {
            this.mActivity = activity;
            this.mContext = mActivity.getApplicationContext();
        }
        @Override
        protected String doInBackground(String... params) {
            RequestBody formBody = new FormBody.Builder()
                    .add("content", params[CONTENT])
                    .add("countryId", params[COUNTRY_ID])
                    .add("memberId", params[MEMBER_ID])
                    .add("type", params[TYPE])
                    .add("postingId", params[POSTING_ID])
                    .build();
            // Writes use 20-second connect, read and write timeouts. The list GET in
            // CommentListTask uses OkHttp's default client instead.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20,TimeUnit.SECONDS)
                    .writeTimeout(20,TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(params[URL]).post(formBody).build();
            Response response;
            String resultString = "";
            try {
                response = client.newCall(request).execute();
                // message() is the reason phrase from the status line, such as "OK" for a 200
                // reply, not the body. onPostExecute compares it against "OK".
                resultString = response.message().toString();
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                // On a network failure the exception's toString becomes the result, so the user
                // sees it in the toast.
                resultString = e.toString();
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
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();
            // Only the exact phrase "OK" triggers a list reload. Any other phrase or error text is
            // shown as a toast, and the list stays as it was.
            if(resultString.equals("OK")){
                CommentListTask commentListTask = new CommentListTask();
                commentListTask.execute(comment_url);
            } else{
                Toast toast = Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
    /**
     * Unlike the comment write, this task reads the response body text, not the reason phrase, and
     * uses that text as the server's verdict.
     */
    class DeleteTask extends AsyncTask<String, Void, String> {
        ProgressDialog asyncDialog = new ProgressDialog(MarketDetailActivity.this);
        private Activity mActivity;
        private Context mContext;
        public DeleteTask(Activity activity) {
            this.mActivity = activity;
            this.mContext = mActivity.getApplicationContext();
        }
        @Override
        protected String doInBackground(String... params) {
            // The field names here (postId, country, userKey) differ from those used by the
            // comment endpoints, and they read positions 1 to 3 of the execute arguments.
            RequestBody formBody = new FormBody.Builder()
                    .add("postId", params[1])
                    .add("country", params[2])
                    .add("userKey", params[3])
                    .build();
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20,TimeUnit.SECONDS)
                    .writeTimeout(20,TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(params[URL]).post(formBody).build();
            Response response;
            String resultString = "";
            try {
                response = client.newCall(request).execute();
                resultString = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                resultString = e.toString();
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
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();
            // Compares against lowercase "ok" from the body. "deny" produces a permission message
            // and leaves the screen open. Any other text, including exception text, is shown
            // verbatim.
            if(resultString.equals("ok")){
                resultFlagString = resultString;
                Toast toast = Toast.makeText(getApplicationContext(), "Deleted.", Toast.LENGTH_SHORT);
                toast.show();
                // On success the screen finishes first and then opens the market list as a new
                // screen.
                finish();
                Intent intent = new Intent(MarketDetailActivity.this, MarketActivity.class);
                startActivity(intent);
            }
            else if(resultString.equals("deny")){
                resultFlagString = resultString;
                Toast toast = Toast.makeText(getApplicationContext(), "Permission denied!", Toast.LENGTH_SHORT);
                toast.show();
            }
            else{
                Toast toast = Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }
}
