/*
 * Entry screen that identifies the device and offers ten country buttons. On creation it reads the
 * device's ANDROID_ID and queues two AsyncTasks. UserAuthTask posts the ID to check_join and
 * closes the activity when the server answers "false". GetUserPk fetches the user key for the ID
 * and stores it under "user_key" in the "pref" preferences, where the feed and market screens read
 * it. With the default AsyncTask executor the two tasks run one after the other in the order they
 * are executed. Every country button opens MenuActivity with the clicked button's view id.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synevio.insungho.foreignercommunity.R;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {

    Button bangladeshBtn;
    Button cambodiaBtn;
    Button indonesiaBtn;
    Button mongoliaBtn;
    Button nepalBtn;
    Button pakistanBtn;
    Button philippinesBtn;
    Button sriLankaBtn;
    Button thailandBtn;
    Button vietnamBtn;

    /**
     * Holds all ten buttons so a single loop can attach the same listener to each.
     */
    ArrayList<Button> buttons = new ArrayList<Button>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();


        // The per-device ANDROID_ID serves as the key sent to both requests.
        String userKey = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("userKey", userKey);
        UserAuthTask userAuthTask = new UserAuthTask();
        String userAuthUrl = "http://203.0.113.10:3001/member/check_join";
        // Arguments are URL first, then the key, matching params[0] and params[1] in
        // doInBackground.
        userAuthTask.execute(userAuthUrl, userKey);

        GetUserPk getUserPk = new GetUserPk();
        // The key is appended to the query string as-is.
        String getUserPkUrl = "http://203.0.113.10:3001/member/get_user_pk?userKey=" + userKey;
        Log.e("탐색 : ", getUserPkUrl);
        getUserPk.execute(getUserPkUrl);
    }

    private void init(){


        //뷰 아이디 설정
        bangladeshBtn = findViewById(R.id.bangladeshBtn);
        cambodiaBtn = findViewById(R.id.cambodiaBtn);
        indonesiaBtn = findViewById(R.id.indonesiaBtn);
        mongoliaBtn = findViewById(R.id.mongoliaBtn);
        nepalBtn = findViewById(R.id.nepalBtn);
        pakistanBtn = findViewById(R.id.pakistanBtn);
        philippinesBtn = findViewById(R.id.philippinesBtn);
        sriLankaBtn = findViewById(R.id.sriLankaBtn);
        thailandBtn = findViewById(R.id.thailandBtn);
        vietnamBtn = findViewById(R.id.vietnamBtn);

        //버튼 리스트
        buttons.add(bangladeshBtn);
        buttons.add(cambodiaBtn);
        buttons.add(indonesiaBtn);
        buttons.add(mongoliaBtn);
        buttons.add(nepalBtn);
        buttons.add(pakistanBtn);
        buttons.add(philippinesBtn);
        buttons.add(sriLankaBtn);
        buttons.add(thailandBtn);
        buttons.add(vietnamBtn);



        //버튼 이벤트 값 설정
        for(int i =0; i<buttons.size();i++){
            // Each listener forwards the clicked view's resource id as extra "id", so MenuActivity
            // tells the countries apart by that layout id.
            buttons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(MainActivity.this, MenuActivity.class);
                    intent.putExtra("id" , v.getId());
                    startActivity(intent);

                }
            });
        }
    }

    /**
     * Asks the server whether this device key is allowed and acts on the raw body text.
     */
    class UserAuthTask extends AsyncTask<String, Void, String>{

        ProgressDialog asyncDialog = new ProgressDialog(MainActivity.this);
        String userKey;
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            userKey = params[1];
            // Sends the key as form field "user_phone_key" in a POST.
            OkHttpClient client = new OkHttpClient();
            RequestBody requestBody = new FormBody.Builder()
                    .add("user_phone_key", userKey)
                    .build();
            System.out.println(url);

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            String result;
            try {
                Response response = client.newCall(request).execute();
                // The whole body is returned unchanged, so onPostExecute must match "true" or
                // "false" exactly, with no surrounding whitespace.
                result = response.body().string();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                result = e.toString();
                return result;
            }
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Identifying user..");

            // show dialog
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();
            // "true" needs no action, "false" toasts and closes the activity, and any other text
            // (including exception messages from doInBackground) is only shown as a toast.
            if(resultString.equals("true")){
                // 할거없음
            }else if(resultString.equals("false")){
                Toast.makeText(getApplicationContext(), "Access denied!", Toast.LENGTH_SHORT).show();
                MainActivity.this.finish();
            }else{
                Toast.makeText(getApplicationContext(), resultString, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Fetches the user key for this device with a GET and saves it to preferences.
     */
    class GetUserPk extends AsyncTask<String, Void, String>{

        ProgressDialog asyncDialog = new ProgressDialog(MainActivity.this);
        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            String result;
            try {
                Response response = client.newCall(request).execute();
                // The whole response body is the value stored later, with no parsing.
                result = response.body().string();
                return result;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("피드 리스트 처리중 예외",e.toString());
            }
            // Reached only after an IOException; onPostExecute checks for this null.
            return null;
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Loading user information..");

            // show dialog
            asyncDialog.show();
        }

        @Override
        protected void onPostExecute(String resultString) {
            super.onPostExecute(resultString);
            asyncDialog.cancel();
            // null when the request failed: the stored key stays
            if (resultString == null) return;

            // commit writes synchronously, so the key is saved before this method returns.
            SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("user_key",resultString);
            editor.commit();
        }
    }
}
