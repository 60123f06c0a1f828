/*
 * Shows a paged list of feed posts for the country saved in shared preferences, in a vertical
 * RecyclerView. onCreate builds the adapter around feedDataList. The first onResume attaches the
 * scroll and item-touch listeners, wires the write button and starts FeedListTask for page 1. When
 * the last item comes into view, the scroll listener asks for the next page, and the loading flag
 * blocks further requests until onPostExecute appends the results and sets it again. Tapping an
 * item opens FeedDetailActivity with that post and finishes this screen.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.synevio.insungho.foreignercommunity.Adapter.FeedAdapter;
import com.synevio.insungho.foreignercommunity.Api.FeedAPI;
import com.synevio.insungho.foreignercommunity.Listener.FeedClickListener;
import com.synevio.insungho.foreignercommunity.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FeedActivity extends Activity{


    /**
     * List shared with the adapter. Each FeedListTask appends a page to it, so it only grows while
     * the activity lives.
     */
    ArrayList<FeedAPI.FeedData> feedDataList = new ArrayList<>();
    FeedAdapter adapter;
    RecyclerView rvList;
    String getUrl;
    TextView tvWrite;
    LinearLayoutManager mLayoutManager;
    /**
     * Read from the layout manager on each downward scroll and compared to tell whether the end of
     * the list is on screen.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * True when no page request is in flight. It is cleared when a next-page request starts and
     * set again in onPostExecute, so repeated scroll events cannot send a second request before
     * the first one returns.
     */
    private boolean loading = true;
    private boolean firstResume = true;
    /**
     * Page number sent to the server. It starts at 1 for the first load and is raised before each
     * next-page request.
     */
    int nowPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        Intent intent = getIntent();
        String s = intent.getStringExtra("country");


        adapter = new FeedAdapter(this, feedDataList);
        rvList = findViewById(R.id.rv_feed);
        mLayoutManager = new LinearLayoutManager(
                this
                // change RecyclerView orientation vertical
                , LinearLayoutManager.VERTICAL
                // change RecyclerView order
                , false);
        rvList.setLayoutManager(mLayoutManager);
        rvList.setAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // the listeners and the first page are set up once; coming back keeps them
        if (!firstResume) return;
        firstResume = false;

        rvList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Only a downward scroll (positive dy) can reach a new end of the list; upward and
                // horizontal scrolls are ignored.
                if(dy>0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();

                    // First Visible Item Position
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();



                    if (loading)
                    {
                        // Example: 5 visible children, the first at position 15, and 20 items in
                        // total give 5 + 15 = 20 >= 20, so the next page is requested.
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount)
                        {
                            // The page number is raised before the URL is built, so the request
                            // asks for the following page. Clearing loading stops further triggers
                            // until this task finishes.
                            nowPage++;
                            loading = false;
                            Log.v("...", nowPage+" Last Item Wow !");
                            //Do pagination.. i.e. fetch new data

                            getUrl = "http://203.0.113.10:3001/feed/list?countryId="+getCountry()+"&pageNumber="+String.valueOf(nowPage);
                            FeedListTask feedListTask = new FeedListTask();
                            feedListTask.execute(getUrl);

                            Log.e("경로 : ", getUrl);
                        }
                    }
                }
            }
        });


        // First-page URL with nowPage still 1. If no country is stored, getCountry returns an
        // empty string and that empty value goes into the query.
        getUrl = "http://203.0.113.10:3001/feed/list?countryId="+getCountry()+"&pageNumber="+String.valueOf(nowPage);
        Log.e("경로 : ", getUrl);



        rvList.addOnItemTouchListener(new FeedClickListener(getApplicationContext(), rvList, new FeedClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = new Intent(getApplicationContext(), FeedDetailActivity.class);
                // position indexes feedDataList directly, so the adapter must show the items in
                // list order. FeedDetailActivity reads the post back with
                // getSerializableExtra("data").
                intent.putExtra("data",feedDataList.get(position));
                startActivity(intent);
                // This list is closed. FeedDetailActivity opens a new FeedActivity on back or
                // after a delete, which reloads from page 1.
                finish();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        init();

        FeedListTask feedListTask = new FeedListTask();
        feedListTask.execute(getUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK shows a toast; any other result code is ignored.
        if(resultCode==RESULT_OK) {
            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Makes the write text open FeedWriteActivity with request code 100 and then finish this
     * activity.
     */
    private void init(){

        tvWrite = findViewById(R.id.tv_feed_write);
        tvWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                        Intent intent = new Intent(FeedActivity.this, FeedWriteActivity.class);
                        startActivityForResult(intent, 100);
                        finish();

            }
        });
    }

    /**
     * Both helpers read the "pref" file and return an empty string when the key is missing.
     */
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
     * Runs one page request off the UI thread with OkHttp and parses the JSON array into
     * FeedData[] with Gson. It returns null on an IO or parse error. A new instance is created for
     * each request, because an AsyncTask runs only once.
     */
    class FeedListTask extends AsyncTask<String, Void, FeedAPI.FeedData[]> {


        /**
         * Created with the task, shown in onPreExecute and cancelled in onPostExecute.
         */
        ProgressDialog asyncDialog = new ProgressDialog(FeedActivity.this);

        @Override
        protected FeedAPI.FeedData[] doInBackground(String... params) {

            String url = params[0];
            FeedAPI.FeedData[] wResultData = null;

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(url).build();

            try {
                final Response response = client.newCall(request).execute();

                Gson gson = new Gson();
                // The body is parsed straight from its character stream, so the server's top-level
                // JSON must be an array.
                wResultData = gson.fromJson(response.body().charStream(), FeedAPI.FeedData[].class);
                response.close();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                Log.e("피드 리스트 처리중 예외", e.toString());
                return wResultData;
            }

            return wResultData;
        }


        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Loading..");

            asyncDialog.show();

        }

        @Override
        protected void onPostExecute(FeedAPI.FeedData[] resultData) {
            super.onPostExecute(resultData);

            asyncDialog.cancel();
            adapter.notifyDataSetChanged();

            // null when the request failed or returned no body
            if (resultData != null) {
                Log.e("result", resultData.toString());

                for (FeedAPI.FeedData item : resultData) {
                    // Items are appended, never replaced, so pages pile up in the order they
                    // arrive.
                    feedDataList.add(item);
                }
            }

            adapter.notifyDataSetChanged();
            // Set again even when the fetch failed, so the next scroll to the end sends another
            // request.
            loading = true;

        }
    }



}
