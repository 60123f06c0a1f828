/*
 * Shows the main menu for one chosen country and routes each menu button to a feature screen. The
 * launching intent's int extra "id" is the view id of a country button. onCreate maps that id to a
 * lowercase country name and a numeric key string. It saves the key in the private "pref"
 * preferences under "country_key", which QnaActivity reads back through getCountry. onClick passes
 * the country name as the "country" extra to every screen except the radio screen, and the inquiry
 * button opens a one-line dialog.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synevio.insungho.foreignercommunity.R;

/**
 * Serves as the single click listener for all seven menu buttons, so onClick tells them apart by
 * view id.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener{
    Button btnMarket, btnFeed, btnRadio,btnQna,btnMetro,btnVideo,btnAd;
    /**
     * Stays null when the "id" extra matches no country case below.
     */
    String country;
    /**
     * Numeric key stored as a string, from "1" for bangladesh to "10" for vietnam, following the
     * order of the cases.
     */
    String countryKey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // The value must equal one of the country button ids matched below; any other value,
        // including the default 1 when the extra is missing and it matches no case, falls to the
        // default branch.
        int id = getIntent().getIntExtra("id", 1);

        btnMarket = findViewById(R.id.btn_market);
        btnFeed = findViewById(R.id.btn_feed);
        btnRadio = findViewById(R.id.btn_radio);
        btnQna = findViewById(R.id.btn_qna);
        btnMetro = findViewById(R.id.btn_metro);
        btnVideo = findViewById(R.id.btn_video);
        btnAd = findViewById(R.id.btn_menu_ad);

        // Each button must be registered here, or its click never reaches onClick.
        btnMarket.setOnClickListener(this);
        btnFeed.setOnClickListener(this);
        btnRadio.setOnClickListener(this);
        btnAd.setOnClickListener(this);
        btnQna.setOnClickListener(this);
        btnMetro.setOnClickListener(this);
        btnVideo.setOnClickListener(this);

        // A case label like R.id.bangladeshBtn only compiles because R.id constants are
        // compile-time ints; for example, an id of R.id.nepalBtn yields country "nepal" and key
        // "5".
        switch (id){
            case R.id.bangladeshBtn :
                country = "bangladesh";
                countryKey = "1";
                break;

            case R.id.cambodiaBtn :
                country = "cambodia";
                countryKey = "2";
                break;
            case R.id.indonesiaBtn :
                country = "indonesia";
                countryKey = "3";;
                break;
            case R.id.mongoliaBtn :
                country = "mongolia";
                countryKey = "4";;
                break;
            case R.id.nepalBtn :
                country = "nepal";
                countryKey = "5";;
                break;
            case R.id.pakistanBtn :
                country = "pakistan";
                countryKey = "6";;
                break;
            case R.id.philippinesBtn :
                country = "philippines";
                countryKey = "7";;
                break;
            case R.id.sriLankaBtn :
                country = "srilanka";
                countryKey = "8";;
                break;
            case R.id.thailandBtn :
                country = "thailand";
                countryKey = "9";;
                break;
            case R.id.vietnamBtn :
                country = "vietnam";
                countryKey = "10";;
                break;

            default: break;
        }

        // When countryKey is null, putString with null removes "country_key", and QnaActivity's
        // getCountry then falls back to "".
        SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("country_key", countryKey);
        // commit writes synchronously, so the key is stored before any menu button can open a
        // screen that reads it.
        editor.commit();
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_market :
                intent = new Intent(this,MarketActivity.class);
                intent.putExtra("country",country);
                startActivity(intent);
                break;

            case R.id.btn_feed :
                intent = new Intent(this,FeedActivity.class);
                intent.putExtra("country",country);
                startActivity(intent);
                break;

            case R.id.btn_metro :
                intent = new Intent(this,MetroActivity.class);
                intent.putExtra("country",country);
                startActivity(intent);
                break;

            case R.id.btn_video :
                intent = new Intent(this,VideoActivity.class);
                intent.putExtra("country",country);
                startActivity(intent);
                break;
            // The radio screen gets no "country" extra, unlike the other feature screens.
            case R.id.btn_radio :
                Log.e("zz","dd");
                intent = new Intent(this,RadioActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_qna:
                intent = new Intent(this, QnaActivity.class);
                intent.putExtra("country",country);
                startActivity(intent);
                break;
            case R.id.btn_menu_ad:
                // A single display-only item; tapping it only dismisses the dialog.
                final CharSequence[] items = { "E-Mail : admin@community.example" };
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // 제목셋팅
                alertDialogBuilder.setTitle("Inquiry to Master");

                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

                // 다이얼로그 생성
                AlertDialog alertDialog = alertDialogBuilder.create();

                // 다이얼로그 보여주기
                alertDialog.show();
                break;

            // Reached only for a view id that has no case above.
            default : Toast.makeText(getApplicationContext(), "Preparing", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
