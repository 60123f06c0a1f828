/*
 * Shows a paged Q&A list for the country key that MenuActivity stored in the "pref" preferences.
 * The list URL combines that key with nowPage. Each QnaListTask fetches one page off the main
 * thread with OkHttp and parses the JSON array with Gson. It then appends the results to
 * qnaDataList, which QnaAdapter shares. A scroll listener asks for the next page when the last
 * item comes into view, gated by the loading flag that onPostExecute sets back to true. Tapping an
 * item opens its detail screen, and the write link opens the write screen; both also finish this
 * activity.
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
import com.synevio.insungho.foreignercommunity.Adapter.QnaAdapter;
import com.synevio.insungho.foreignercommunity.Api.QnaAPI;
import com.synevio.insungho.foreignercommunity.Listener.QnaClickListener;
import com.synevio.insungho.foreignercommunity.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QnaActivity extends Activity {

    /**
     * Created in the constructor so it exists before onCreate hands it to the adapter; tasks only
     * ever append to it.
     */
    ArrayList<QnaAPI.QnaData> qnaDataList;
    RecyclerView rvList;
    LinearLayoutManager mLayoutManager;
    QnaAdapter adapter;
    TextView tvWrite;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * True when a new page may be requested; false while a page request is running.
     */
    private boolean loading = true;
    private boolean firstResume = true;
    /**
     * Starts at 1 for the first load and is incremented before each following request.
     */
    int nowPage = 1;
    String getUrl;

    public QnaActivity(){
        qnaDataList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qna);

        getIntent().getStringExtra("country");
        adapter = new QnaAdapter(this, qnaDataList);

        rvList = findViewById(R.id.rv_qna);
        // Vertical and not reversed; findFirstVisibleItemPosition in the scroll listener needs a
        // LinearLayoutManager.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        rvList.setLayoutManager(mLayoutManager);
        rvList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // the listeners and the first page are set up once; coming back keeps them
        if (!firstResume) return;
        firstResume = false;

        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy가 0보다 크면 눈으로 보기에 아래 방향으로 내려간다는 의미입니다.
                if(dy > 0) {

                    // visibleItemCount : 현재 보여지고 있는 아이템 개수
                    visibleItemCount = mLayoutManager.getChildCount();
                    // totalItemCount : 총 존재하는 아이템 개수
                    totalItemCount = mLayoutManager.getItemCount();
                    // pastVisiblesItems :현재 화면 맨 위에 보이는 아이템의 인덱스값
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if(loading) {
                        // For example, 5 visible items starting at index 15 out of 20 total gives
                        // 5 + 15 = 20 >= 20, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // nowPage 업데이트
                            nowPage++;

                            loading = false; // 데이터가 추가될때 visibleItemCount, totalItemCount는 변하지만
                            // pastVisiblesItems는 변하지 않습니다. 그럼 loading이 false이니까 다시 데이터를
                            // 불러오지 않습니다.
                            Log.v("...", String.valueOf(nowPage)+" Last Item Wow !");

                            // 다음 페이지의 데이터를 읽어옵니다.
                            getUrl = "http://203.0.113.10:3001/qna/list?countryId="+getCountry()+"&pageNumber="+String.valueOf(nowPage);
                            new QnaListTask().execute(getUrl);
                            Log.e("경로 : ", getUrl);
                        }
                    }
                }
            }
        });

        // On the first resume nowPage is still 1, so this URL fetches the first page.
        getUrl = "http://203.0.113.10:3001/qna/list?countryId="+getCountry()+"&pageNumber="+String.valueOf(nowPage);
        Log.e("경로 : ", getUrl);
        // position indexes qnaDataList directly, because the adapter shows that same list.
        rvList.addOnItemTouchListener(new QnaClickListener(getApplicationContext(), rvList,
                new QnaClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        Intent intent = new Intent(getApplicationContext(), QnaDetailActivity.class);
                        intent.putExtra("data", qnaDataList.get(position));
                        startActivity(intent);
                        // Finishing here means going back from the detail screen does not return
                        // to this list.
                        finish();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                }));

        // Sets up the write link; this runs once, together with the listeners above.
        init();

        // Loads the first page; later pages are loaded only from the scroll listener.
        new QnaListTask().execute(getUrl);
    }

    /**
     * Shows a toast when a screen started for a result returns RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            Toast.makeText(getApplicationContext(), "SUCCESS", Toast.LENGTH_SHORT).show();
        }
    }

    private void init() {
        tvWrite = findViewById(R.id.tv_qna_write);
        tvWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QnaActivity.this, QnaWriteActivity.class);
                startActivityForResult(intent,100);
                finish();
            }
        });
    }

    /**
     * Each instance runs one page request. It shows a spinner before the request starts and
     * cancels it once the result arrives.
     */
    class QnaListTask extends AsyncTask<String, Void, QnaAPI.QnaData[]>{
        /**
         * Created when the task is constructed on the main thread, bound to this activity.
         */
        ProgressDialog  asyncDialog = new ProgressDialog(QnaActivity.this);

        @Override
        protected QnaAPI.QnaData[] doInBackground(String... params) {
            String url = params[0];
            OkHttpClient client = new OkHttpClient();
            QnaAPI.QnaData[] datas = null;
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            // Network and parse errors are caught, and in that case datas stays null.
            try {
                Response response = client.newCall(request).execute();
                Gson gson = new Gson();
                // Gson reads the response as a JSON array of QnaData straight from the body
                // stream.
                datas = gson.fromJson(response.body().charStream(), QnaAPI.QnaData[].class);
                response.close();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                Log.e("질의응답 리스트 처리중 예외", e.toString());
            }

            return datas;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); //원형 스타일로 设置

            // ProgressDialog 메시지 설정
            asyncDialog.setMessage("Loading..");

            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(QnaAPI.QnaData[] datas) {
            super.onPostExecute(datas);
            // The spinner closes whether or not the request succeeded.
            asyncDialog.cancel();

            adapter.notifyDataSetChanged();
            // A null result adds nothing to the list, but loading is still reset below so further
            // scrolling can request again.
            if (datas != null) {
                Log.e("result", datas.toString());
                for(QnaAPI.QnaData data : datas){
                    qnaDataList.add(data);
                }
            }
            adapter.notifyDataSetChanged();
            // Re-opens paging only after this page's items are in the list, so one scroll cannot
            // start overlapping requests.
            loading = true;
        }
    }

    /**
     * Returns "" when MenuActivity stored no key, which leaves countryId empty in the request URL.
     */
    private String getCountry() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString("country_key", "");
    }
    private String getUserKey() {
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        return pref.getString("user_key", "");
    }
}
