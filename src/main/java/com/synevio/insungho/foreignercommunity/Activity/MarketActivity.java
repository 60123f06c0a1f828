/*
 * Shows a paged list of market items for the country saved in preferences. The first onResume
 * attaches a scroll listener and a tap listener and loads page 1; later resumes do nothing.
 * Scrolling down until the last item is visible requests the next page. MarketListTask parses each
 * page from JSON and appends it to marketDataList, the list the adapter displays. The loading flag
 * allows only one page request at a time; it is cleared when a request starts and set again when
 * the task finishes. Tapping an item opens MarketDetailActivity with that item and closes this
 * screen.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.synevio.insungho.foreignercommunity.Adapter.MarketAdapter;
import com.synevio.insungho.foreignercommunity.Api.MarketAPI;
import com.synevio.insungho.foreignercommunity.Listener.MarketClickListener;
import com.synevio.insungho.foreignercommunity.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MarketActivity extends Activity {

    MarketAdapter adapter;
    RecyclerView rvList;
    TextView tvWrite;
    String getUrl;

    /**
     * Shared with the adapter; items are only ever appended, so positions stay stable for the tap
     * listener.
     */
    ArrayList<MarketAPI.MarketData> marketDataList = new ArrayList<>();

    LinearLayoutManager mLayoutManager;
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * True means another page may be requested; it is false while a page request is in flight and
     * is reset in onPostExecute whether or not the request succeeded.
     */
    private boolean loading = true;
    private boolean firstResume = true;

    /**
     * Page number sent to the server; it starts at 1 and is incremented before each further
     * request.
     */
    int nowPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        getIntent().getStringExtra("country");

        adapter = new MarketAdapter(this, marketDataList);
        rvList = findViewById(R.id.rv_market);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(mLayoutManager);
        rvList.setAdapter(adapter);
    }

    @Override
    public void onResume(){
        super.onResume();
        // the listeners and the first page are set up once; coming back keeps them
        if (!firstResume) return;
        firstResume = false;
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked. Example: 5 children visible, first visible
                // position 15 and 20 items total gives 5 + 15 >= 20, so the next page is
                // requested.
                if(dy>0){
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if(loading)
                    {   if( (visibleItemCount + pastVisiblesItems) >= totalItemCount){
                            //특정 포인트에 도달했을때 // 다음 페이지 가지고 오는 코드
                            nowPage++;
                            loading = false;
                            Log.v("...", String.valueOf(nowPage) + " Last Item Wow !");
                            getUrl = "http://203.0.113.10:3001/market/list?countryId=" + getCountry() + "&pageNumber=" + String.valueOf(nowPage);
                            new MarketListTask().execute(getUrl);
                            Log.e("경로 : ", getUrl);


                        }
                    }
                }
            }
        });
        getUrl = "http://203.0.113.10:3001/market/list?countryId=" + getCountry() + "&pageNumber=" + String.valueOf(nowPage);
        Log.e("경로 : ", getUrl);

        // The tapped position indexes marketDataList directly; the item goes to the detail screen
        // as extra "data" and this activity finishes.
        rvList.addOnItemTouchListener(new MarketClickListener(getApplicationContext(), rvList, new MarketClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getApplicationContext(), MarketDetailActivity.class);
                intent.putExtra("data",marketDataList.get(position));
                startActivity(intent);
                finish();
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        init();
        // Loads page 1 once, after the listeners are attached.
        new MarketListTask().execute(getUrl);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Wires the write button, which opens MarketWriteActivity and then finishes this screen.
     */
    private void init(){

        tvWrite = findViewById(R.id.tv_market_write);
        tvWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MarketActivity.this, MarketWriteActivity.class);
                startActivityForResult(intent, 100);
                finish();
            }
        });
    }
    private String getCountry(){
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        String countryKey = pref.getString("country_key","");
        return countryKey;
    }
    private String getUserKey(){
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        String userKey = pref.getString("user_key","");
        return userKey;
    }

    /**
     * Downloads one page and parses it with Gson as an array of MarketData; it returns null on a
     * network or JSON error.
     */
    class MarketListTask extends AsyncTask< String, Void, MarketAPI.MarketData[]>{

        ProgressDialog asyncDialog = new ProgressDialog(MarketActivity.this);
        @Override
        protected MarketAPI.MarketData[] doInBackground(String... params) {
            String url = params[0];
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                Gson gson = new Gson();
                MarketAPI.MarketData[] marketData = gson.fromJson(response.body().charStream(), MarketAPI.MarketData[].class);
                response.close();
                return marketData;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                Log.e("마켓리스트 처리중 예외",e.toString());
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Loading..");

            // show dialog
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(MarketAPI.MarketData[] marketData) {
            super.onPostExecute(marketData);
            asyncDialog.cancel();

            // Any parsed items are appended to the shared list and the adapter is notified; a null
            // result adds nothing.
            adapter.notifyDataSetChanged();
            // null when the request failed
            if(marketData != null){
                // Logs the array's default toString (type and identity), not its contents.
                Log.e("result",marketData.toString());
                for(MarketAPI.MarketData data : marketData){
                    marketDataList.add(data);
                }
            }
            adapter.notifyDataSetChanged();

            // Re-enables the scroll listener to request the following page.
            loading = true;
        }
    }

}
