/*
 * Shows a vertically scrolling list of videos fetched page by page from the server and lets only
 * admins open the write screen. onCreate binds the adapter to videoDataList, starts UserTypeTask
 * to set typeFlag from the device's Android ID, and wires the write button. The first onResume
 * adds the scroll listener and requests page 1. Each VideoListTask appends its page to the shared
 * list on the main thread and sets the loading flag again. The scroll listener starts a next-page
 * request only while that flag is set, and clears it when it does.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synevio.insungho.foreignercommunity.Adapter.VideoAdapter;
import com.synevio.insungho.foreignercommunity.Api.VideoAPI;
import com.synevio.insungho.foreignercommunity.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VideoActivity extends Activity {
    VideoAdapter adapter;
    /**
     * Backing list handed to the adapter in onCreate; pages are appended here and the adapter is
     * notified afterwards.
     */
    ArrayList<VideoAPI.VideoData> videoDataList = new ArrayList<>();
    RecyclerView rvList;
    LinearLayoutManager mLayoutManager;
    String getUrl;

    TextView tvWrite;
    /**
     * Stays 0 until UserTypeTask gets a known answer, then becomes 1 for general, 2 for admin or 3
     * for attorney; only 2 opens the write screen.
     */
    int typeFlag = 0;

    //무한 스크롤
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True when a next-page request may start; the scroll listener clears it when it fires, and
     * VideoListTask.onPostExecute sets it back whether or not the fetch succeeded.
     */
    private boolean loading = true;
    private boolean firstResume = true;
    /**
     * Last page number requested: 1 for the onResume request, incremented before each
     * scroll-triggered request.
     */
    int nowPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        adapter = new VideoAdapter(this, videoDataList);
        rvList = findViewById(R.id.rv_video);
        mLayoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        rvList.setLayoutManager(mLayoutManager);
        rvList.setAdapter(adapter);

        // The Android ID is the key the type-check endpoint uses to identify this device's user.
        String userKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        UserTypeTask userTypeTask = new UserTypeTask();
        userTypeTask.execute("http://203.0.113.10:3001/member/check_type", userKey);

        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the listeners and the first page are set up once; coming back keeps them
        if (!firstResume) return;
        firstResume = false;
        // 스크롤 했을 경우
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // 아래로 스크롤 했을 경우
                if (dy > 0) {
                    // Only downward scrolls (positive dy) reach this point, so scrolling up never
                    // loads more.
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // 리스트 끝에 도달했을 경우 새로운 데이터 로드
                    if (loading)
                    {
                        // The end is reached when the first visible position plus the visible
                        // child count covers every item; for example, 5 children visible from
                        // position 15 of 20 items gives 20 >= 20, so page 2 is requested.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // Incremented before the request is made, so if the fetch fails the
                            // next trigger asks for the following page rather than this one again.
                            nowPage++;
                            loading = false;
                            Log.v("...", String.valueOf(nowPage) +" Last Item Wow !");
                            getUrl = "http://203.0.113.10:3001/video/list?pageNumber=" + String.valueOf(nowPage);
                            VideoListTask videoListTask = new VideoListTask();
                            videoListTask.execute(getUrl);
                            Log.e("경로 : ", getUrl);
                        }
                    }
                }
                }
        });

        // nowPage is still 1 here on the first resume, so this loads the first page.
        getUrl = "http://203.0.113.10:3001/video/list?pageNumber=" + String.valueOf(nowPage);
        Log.e("경로 : ", getUrl);
        VideoListTask videoListTask = new VideoListTask();
        videoListTask.execute(getUrl);
    }

    private void init(){
        tvWrite = findViewById(R.id.tv_video_write);

        tvWrite.setOnClickListener(new TextView.OnClickListener(){
            public void onClick(View v) {
               // Only admins (typeFlag 2) get through; once the write screen starts, this list
               // activity finishes.
               if(typeFlag == 2) {
                   //권한 있을 시 글 작성 화면으로 넘어감
                   Intent intent = new Intent(VideoActivity.this, VideoWriteActivity.class);
                   startActivityForResult(intent, 100);
                   finish();
               }else{
                   Toast.makeText(getApplicationContext(), "Permission Denied.", Toast.LENGTH_SHORT).show();
               }
            }
        });
    }

    /**
     * Fetches one page as a JSON array of VideoData and returns null when either the request or
     * the parsing fails.
     */
    class VideoListTask extends AsyncTask<String, Void, VideoAPI.VideoData[]> {
        ProgressDialog asyncDialog = new ProgressDialog(VideoActivity.this);

        @Override
        protected VideoAPI.VideoData[] doInBackground(String... params) {
            String url = params[0];
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            VideoAPI.VideoData[] videoDatas = null;
            try {
                Response response = client.newCall(request).execute();
                Gson gson = new Gson();
                videoDatas = gson.fromJson(response.body().charStream(),VideoAPI.VideoData[].class);
                response.close();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                Log.e("비디오리스트 처리중 예외",e.toString());
            }
            return videoDatas;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(VideoAPI.VideoData[] videoDatas) {
            super.onPostExecute(videoDatas);
            asyncDialog.cancel();
            adapter.notifyDataSetChanged();
            // A null page adds nothing, but execution still continues to re-enable loading.
            if (videoDatas != null) {
                Log.e("result", videoDatas.toString());
                for(VideoAPI.VideoData data : videoDatas)
                {
                    videoDataList.add(data);
                }
            }
            adapter.notifyDataSetChanged();
            // Set after every result, so the next scroll to the bottom requests nowPage + 1.
            loading = true;
        }
    }

    /**
     * POSTs the user key as the form field user_phone_key and uses the whole response body as the
     * type string.
     */
    class UserTypeTask extends AsyncTask<String, Void, String> {
        ProgressDialog asyncDialog = new ProgressDialog(VideoActivity.this);
        String userKey;
        @Override
        protected String doInBackground(String... params) {
            String resultString = null;
            String url = params[0];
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
                resultString = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the exception text becomes the result, and it matches none of the
                // known types in onPostExecute.
                resultString = e.toString();
            }
            return resultString;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Identifying user type..");
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();

            // Any other string, including error text, leaves typeFlag unchanged, so the user
            // cannot write.
            if (resultString.equals("admin")) {
                typeFlag = 2;
            } else if (resultString.equals("attorney")){
                typeFlag = 3;
            } else if (resultString.equals("general")){
                typeFlag = 1;
            }
        }
    }
}
