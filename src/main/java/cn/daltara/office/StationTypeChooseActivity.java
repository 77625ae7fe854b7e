/*
 * Entry screen offering the two station kinds: the cooperate button opens StationChooseActivity
 * with is_cooperate 1 for paged partner search, and the stay button opens it with 0 for resident
 * stations. It registers with ActivityCollector, so confirming a choice in the next screen closes
 * this one too.
 */
package cn.daltara.office;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.daltara.util.ActivityCollector;

public class StationTypeChooseActivity extends BaseActivity implements View.OnClickListener{


    private Button cooperate_shop_btn;//协作网点
    private ImageButton stationTypeBackBtn;
    private Button stay_shop_btn;//驻店网点

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_type_choose);
        ActivityCollector.addActivity(this);
        stationTypeBackBtn = (ImageButton )findViewById(R.id.stationTypeBackBtn);
        cooperate_shop_btn = (Button) findViewById(R.id.cooperate_shop_btn);//协作网点
        stay_shop_btn = (Button) findViewById(R.id.stay_shop_btn);//驻店网点
        stationTypeBackBtn.setOnClickListener(this);
        cooperate_shop_btn.setOnClickListener(this);
        stay_shop_btn.setOnClickListener(this);

    }

    public static void actionStart(Context context){
        Intent intent = new Intent(context,StationTypeChooseActivity.class);
        context.startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // The choice buttons leave this screen open beneath the list, while back finishes only
        // this screen.
        switch (v.getId()){
            case R.id.stationTypeBackBtn:
                finish();
                break;
            case R.id.cooperate_shop_btn:
                StationChooseActivity.actionStart(StationTypeChooseActivity.this,1);
                break;
            case R.id.stay_shop_btn:
                StationChooseActivity.actionStart(StationTypeChooseActivity.this,0);
                break;
            default:
                break;
        }
    }
}
