/*
 * Shows one Q&A post passed in the launching Intent under "data", lists its comments, and lets
 * some users add comments or delete the post. onCreate fills the views from that post and starts
 * CommentListTask to fetch the comments. It also starts UserTypeTask, which asks the server what
 * kind of user this device belongs to and stores the answer in typeFlag. The comment button checks
 * typeFlag before starting CommentWriteTask, and a successful write reruns CommentListTask with
 * the same query URL so the list refreshes. The delete link opens a confirmation dialog whose
 * positive button runs DeleteTask, which on an "ok" reply closes this screen and opens the Q&A
 * list.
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
import android.provider.Settings;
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
import com.synevio.insungho.foreignercommunity.Api.QnaAPI;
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

public class QnaDetailActivity extends Activity {

    /**
     * Positions in the varargs arrays passed to the tasks' execute calls: the URL sits at index 0
     * in every task here, and the other indexes are read by CommentWriteTask, so the argument
     * order at the call site must match them.
     */
    private static final int URL = 0;
    private static final int CONTENT = 1;
    private static final int COUNTRY_ID = 2;
    private static final int MEMBER_ID = 3;
    private static final int TYPE = 4;
    private static final int POSTING_ID=5;

    ImageView ivImage;
    TextView tvTitle;
    TextView tvContent;
    TextView tvDate;
    Button btnComment;
    EditText etComment;
    TextView tvDelete;
    AlertDialog alertDialog;

    String delete_url;
    /**
     * Holds the last "ok" or "deny" reply from DeleteTask; other replies leave it unchanged.
     */
    String resultFlagString;

    RecyclerView recyclerView;
    CommentAdapter adapter;
    ArrayList<CommentAPI.CommentData> commentDataList = new ArrayList<CommentAPI.CommentData>();

    /**
     * Post id as text, taken from the intent's data in onCreate and sent with the comment list,
     * comment write and delete requests.
     */
    String postingId;
    /**
     * Built once in onCreate with its full query string; CommentWriteTask reuses it to reload the
     * list after a successful write.
     */
    String comment_url;
    String comment_write_url;
    String countryId;
    String memberId;

    /**
     * Stays 0 until UserTypeTask finishes, so a tap on the comment button before then is refused;
     * a reply that matches none of the three types also leaves it unchanged.
     */
    int typeFlag = 0; //0 아무런 처리가 안됐을때, 1 일반인, 2 슈퍼관리자, 3 변호사
    int destroyFlag = 0; //0 reload 된 activity , 1 destroy 한 activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna_detail);

        Intent intent = getIntent();
        // The launching screen must put a QnaData under "data": onCreate reads its id, image flag,
        // url, date, title and content.
        QnaAPI.QnaData data = (QnaAPI.QnaData)intent.getSerializableExtra("data");

        ivImage = findViewById(R.id.iv_qna_detail);
        tvTitle = findViewById(R.id.tv_qna_detail_title);
        tvContent = findViewById(R.id.tv_qna_detail_content);
        tvDate = findViewById(R.id.tv_qna_detail_date);
        tvDelete = findViewById(R.id.tv_qna_detail_delete);
        etComment = findViewById(R.id.et_qna_detail_comment);
        btnComment = findViewById(R.id.btn_qna_detail_comment);
        recyclerView = findViewById(R.id.rv_qna_detail);

        postingId = String.valueOf(data.getId());

        // An isImage of 1 means the post has an uploaded picture whose file name is in getUrl; any
        // other value hides the image view so it takes up no space.
        if (data.getIsImage() == 1) {
            Glide.with(getApplicationContext())
                    .load("http://203.0.113.10:3001/upload/" + data.getUrl())
                    .centerCrop()
                    .placeholder(R.drawable.noimg)
                    .into(ivImage);

        } else {
            ivImage.setVisibility(View.GONE);
        }
        // hh with a gives a 12-hour clock, so a post written at 14:05 shows its time as 02:05 PM.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
        tvDate.setText("DATE: " + dateFormat.format(data.getWriteDate()));
        tvTitle.setText(data.getTitle());
        tvContent.setText(data.getContent());

        // The adapter holds the same list object that CommentListTask later clears and refills, so
        // new comments show after notifyDataSetChanged without building a new adapter.
        adapter = new CommentAdapter(this, commentDataList);
        recyclerView = findViewById(R.id.rv_qna_detail);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        delete_url = "http://203.0.113.10:3001/qna/delete_do";
        comment_url = "http://203.0.113.10:3001/comment/list";
        comment_write_url = "http://203.0.113.10:3001/comment/write";

        // Both keys come from the "pref" shared preferences; a missing entry yields an empty
        // string, which still goes into the query.
        countryId = getCountry();
        memberId = getUserKey();
        String type = "qna";
        // Values are appended without encoding; for example, countryId KR, memberId abc and
        // postingId 7 give ...list?countryId=KR&memberId=abc&type=qna&postingId=7.
        comment_url = comment_url + "?countryId=" + countryId + "&memberId=" + memberId + "&type=" + type + "&postingId=" + postingId;
        Log.e("경로 : ", comment_url);
        CommentListTask commentListTask = new CommentListTask();
        commentListTask.execute(comment_url);

        btnComment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only admin (2) and attorney (3) may comment; general users, and any tap before
                // UserTypeTask has returned, get the toast.
                if (typeFlag == 2 || typeFlag == 3) { //2 관리자 3 변호사
                    String url_k = "http://203.0.113.10:3001/comment/write";
                    String content = etComment.getText().toString();
                    // The text has already been copied into content, so clearing the field and
                    // hiding the keyboard here does not change what is sent.
                    etComment.setText(null);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
                    String countryId = getCountry();
                    String memberId = getUserKey();
                    String type = "qna";
                    Log.e("경로 : ", url_k);
                    CommentWriteTask commentWriteTask = new CommentWriteTask(QnaDetailActivity.this);
                    // The argument order matches the URL, CONTENT, COUNTRY_ID, MEMBER_ID, TYPE and
                    // POSTING_ID indexes read in CommentWriteTask.
                    commentWriteTask.execute(url_k, content, countryId, memberId, type, postingId);
                } else {
                    Toast.makeText(getApplicationContext(),"Permission denied!",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The type check identifies the device by its ANDROID_ID, not by the stored user_key that
        // the other requests send.
        String userKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UserTypeTask userTypeTask = new UserTypeTask();
        userTypeTask.execute("http://203.0.113.10:3001/member/check_type", userKey);
        // The tasks above run asynchronously, so their results arrive after init has wired the
        // delete link.
        init();
    }

    /**
     * Attaches the delete confirmation to the delete link; the dialog cannot be dismissed by
     * tapping outside it, so the user must choose Delete or Cancel.
     */
    private void init(){


        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QnaDetailActivity.this);

                alertDialogBuilder.setTitle("Delete");
                alertDialogBuilder
                        .setMessage("Are you sure you want to Delete?")
                        .setCancelable(false)
                        .setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                Log.e("경로 : ", delete_url);
                                DeleteTask deleteTask = new DeleteTask(QnaDetailActivity.this);
                                // The argument order matches the postId, country and userKey
                                // fields that DeleteTask reads at indexes 1 to 3.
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

    /**
     * Returns the stored country key, or an empty string if none was saved.
     */
    private String getCountry() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString("country_key", "");
    }

    private String getUserKey() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString("user_key", "");
    }

    /**
     * The back key opens the Q&A list and closes this screen, then still passes the event on to
     * the default handling.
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
     * Posts the device key to the type-check endpoint and maps the plain-text reply admin,
     * attorney or general to typeFlag 2, 3 or 1.
     */
    class UserTypeTask extends AsyncTask<String, Void, String> {

        String userKey;
        ProgressDialog asyncDialog = new ProgressDialog(QnaDetailActivity.this);

        @Override
        protected String doInBackground(String... params){

            String returnString = null; // 다운로드 받은 데이터를 저장할 변수
            String url = params[URL];
            // params[1] is the device key; the task expects exactly the URL and this key.
            userKey = params[1];
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = new FormBody.Builder()
                    .add("user_phone_key", userKey)
                    .build();
            System.out.println(url);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                // The whole body is read as text; on a network failure the exception text is
                // returned instead, which matches no type and so leaves typeFlag unchanged.
                returnString = response.body().string();


            } catch (IOException e) {
                e.printStackTrace();
                returnString = e.toString();
            }
            return returnString;

        }

        @Override
        protected void onPreExecute(){
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Identifying user type..");
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();

            // The match is exact and case-sensitive: a reply of "Admin" would leave typeFlag at 0
            // and comments refused.
            if(resultString.equals("admin")){
                typeFlag = 2;
            }else if(resultString.equals("attorney")){
                typeFlag = 3;
            }else if(resultString.equals("general")){
                typeFlag = 1;
            }


        }

    }


    /**
     * Sends a GET to the comment list URL and parses the body with Gson as a JSON array of
     * CommentData; it returns null on a network or parse error.
     */
    class CommentListTask extends AsyncTask<String, Void, CommentAPI.CommentData[]> {

        ProgressDialog asyncDialog = new ProgressDialog(QnaDetailActivity.this);

        @Override
        protected CommentAPI.CommentData[] doInBackground(String... params) {

            CommentAPI.CommentData returnData[] = null;
            String returnString = null;
            String url = params[URL];
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                Gson gson = new Gson();
                // charStream lets Gson read the body directly, without first copying it into a
                // String.
                returnData = gson.fromJson(response.body().charStream(), CommentAPI.CommentData[].class);
                response.close();

            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                returnString = e.toString();
                Log.e("댓글리스트 처리중 예외", returnString);
            }
            return returnData;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Loading comment..");
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(CommentAPI.CommentData[] commentList) {
            super.onPostExecute(commentList);
            asyncDialog.cancel();
            adapter.notifyDataSetChanged();
            // The list is replaced, not appended to: clearing it first keeps a reload after a new
            // comment from duplicating the earlier ones.
            commentDataList.clear();
            // null when the request failed
            if (commentList != null) {
                for (CommentAPI.CommentData data : commentList) {
                    commentDataList.add(data);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts a comment as a form with content, countryId, memberId, type and postingId, and reloads
     * the comment list when the server answers OK.
     */
    class CommentWriteTask extends AsyncTask<String, Void, String> {
        private Activity mActivity;
        private Context mContext;
        ProgressDialog asyncDialog = new ProgressDialog(QnaDetailActivity.this);

        public CommentWriteTask(Activity activity) {
            mActivity = activity;
            mContext = mActivity.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... strings) {
            String returnString = null;
            String url = strings[URL];
            RequestBody requestBody = new FormBody.Builder()
                    .add("content", strings[CONTENT])
                    .add("countryId", strings[COUNTRY_ID])
                    .add("memberId", strings[MEMBER_ID])
                    .add("type", strings[TYPE])
                    .add("postingId", strings[POSTING_ID])
                    .build();
            // Connect, read and write each time out after 20 seconds; a timeout raises an
            // IOException, whose text becomes the result.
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
                // Returns the HTTP status reason phrase, not the body; onPostExecute treats "OK"
                // as success.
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
            super.onPreExecute();
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Writing comment..");
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();

            // Any other value, including an exception's text, is shown as a toast and the list is
            // left as it was.
            if (resultString.equals("OK")) {
                CommentListTask commentListTask = new CommentListTask();
                commentListTask.execute(comment_url);
            } else {//등록 실패했을때
                Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Posts postId, country and userKey, then acts on the plain-text body: "ok" closes the screen,
     * "deny" reports refusal, and anything else is shown as it came.
     */
    class DeleteTask extends AsyncTask<String, Void, String> {
        private Activity mActivity;
        private Context mContext;
        ProgressDialog asyncDialog = new ProgressDialog(QnaDetailActivity.this);


        public DeleteTask(Activity mActivity) {
            this.mActivity = mActivity;
            this.mContext = mActivity.getApplicationContext();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[URL];
            String returnString = null;
            RequestBody requestBody = new FormBody.Builder()
                    .add("postId", strings[1])
                    .add("country", strings[2])
                    .add("userKey", strings[3])
                    .build();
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
                // The body text, not the status phrase, is what onPostExecute compares.
                returnString = response.body().string();

            } catch (IOException e) {
                e.printStackTrace();
                returnString = e.toString();
            }
            return returnString;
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

            // The check is for lowercase "ok" because this task returns the response body, unlike
            // the write task, which compares the "OK" status phrase.
            if( resultString.equals("ok")) {
                resultFlagString = resultString;
                Toast.makeText(getApplicationContext(),"Deleted.",Toast.LENGTH_SHORT).show();
                // finish only marks this screen to close, so the list screen started next still
                // opens.
                finish();
                Intent intent = new Intent(QnaDetailActivity.this, QnaActivity.class);
                startActivity(intent);

            }else if( resultString.equals("deny")) {
                resultFlagString = resultString;
                Toast.makeText(getApplicationContext(),"Permission Denied!",Toast.LENGTH_SHORT).show();
            } else{

                Toast.makeText(getApplicationContext(), resultString,Toast.LENGTH_SHORT).show();
            }


        }
    }
}
