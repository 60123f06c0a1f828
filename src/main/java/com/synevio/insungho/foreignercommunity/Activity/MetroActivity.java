/*
 * Lists five city metro map buttons and opens the matching map. init gathers the buttons into one
 * list and gives each the same listener. That listener starts MetroDetailActivity with the clicked
 * view's id as the int extra "id". MetroDetailActivity matches that id against the same R.id
 * constants to choose which image to load.
 */
package com.synevio.insungho.foreignercommunity.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synevio.insungho.foreignercommunity.R;

import java.util.ArrayList;

public class MetroActivity extends Activity implements View.OnClickListener {
    Button btnSeoul, btnBusan, btnDaegu, btnGwangju, btnDaejeon;
    /**
     * Lets one loop attach identical listener logic to every city button.
     */
    ArrayList<Button> buttons = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);

        init();
    }

    private void init() {
        // The Seoul button uses the id btn_metro, which MetroDetailActivity maps to its first map
        // image.
        btnSeoul = findViewById(R.id.btn_metro);
        btnBusan = findViewById(R.id.btn_metro_busan);
        btnDaegu = findViewById(R.id.btn_metro_daegu);
        btnGwangju = findViewById(R.id.btn_metro_gwangju);
        btnDaejeon = findViewById(R.id.btn_metro_daejeon);

        buttons.add(btnSeoul);
        buttons.add(btnBusan);
        buttons.add(btnDaegu);
        buttons.add(btnGwangju);
        buttons.add(btnDaejeon);

        // The listener set here is the one that handles clicks on these buttons.
        for (int i=0; i<buttons.size(); i++){
            buttons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MetroActivity.this, MetroDetailActivity.class);
                    // Passes the id as an int because MetroDetailActivity reads it with
                    // getIntExtra.
                    intent.putExtra("id",v.getId());
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.btn_metro :
                intent = new Intent(this, MetroDetailActivity.class);
                intent.putExtra("id","1");
                startActivity(intent);
                break;

            case R.id.btn_metro_busan :
                intent = new Intent(this, MetroDetailActivity.class);
                intent.putExtra("country","2");
                startActivity(intent);
                break;
            case R.id.btn_metro_daegu :
                intent = new Intent(this, MetroDetailActivity.class);
                intent.putExtra("country","3");
                startActivity(intent);
                break;

            case R.id.btn_metro_gwangju :
                intent = new Intent(this, MetroDetailActivity.class);
                intent.putExtra("country","4");
                startActivity(intent);
                break;
            case R.id.btn_metro_daejeon :
                intent = new Intent(this, MetroDetailActivity.class);
                intent.putExtra("country","5");
                startActivity(intent);
                break;

            default : Toast.makeText(getApplicationContext(), "Preparing", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
