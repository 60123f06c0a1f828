/*
 * Shows one zoomable metro map image. The int "id" extra from MetroActivity is matched against the
 * city button ids to pick an image URL. Glide loads that URL into the ImageView, and
 * PhotoViewAttacher adds pinch-zoom and panning.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.synevio.insungho.foreignercommunity.R;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MetroDetailActivity extends Activity {
    ImageView image_view;
    PhotoViewAttacher Attacher;
    String img_url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro_detail);

        // With no matching case, the default branch leaves img_url null.
        int id = getIntent().getIntExtra("id",1);
        switch (id){
            case R.id.btn_metro :
                img_url = "http://203.0.113.10/img/metro/metro_english.jpg";
                break;

            case R.id.btn_metro_busan :
                img_url = "http://203.0.113.10/img/metro/metro_busan_korean_naver.png";
                break;

            case R.id.btn_metro_daegu :
                img_url = "http://203.0.113.10/img/metro/metro_daegu_korean_naver.png";
                break;

            case R.id.btn_metro_gwangju :
                img_url = "http://203.0.113.10/img/metro/metro_gwangju_korean_naver.png";
                break;

            case R.id.btn_metro_daejeon :
                img_url = "http://203.0.113.10/img/metro/metro_daejeon_korean_naver.png";
                break;
            default : break;
        }

        image_view = findViewById(R.id.img_metro);
        // Glide loads asynchronously; dontTransform skips the transformations Glide would
        // otherwise derive from the view's scale type.
        Glide.with(this)
                .load(img_url)
                .dontTransform()
                .into(image_view);

        // The field keeps the attacher referenced for as long as the activity lives.
        Attacher = new PhotoViewAttacher(image_view);
    }
}
