package com.bridetra.booking;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.bridetra.booking.tools.RouteUtils;

/**
 * 领取成功页：礼包说明与礼包码
 */
public class GetGiftSuccActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_gift_succ);
        // 首页"我的礼包"显示红点
        MainActivity.hasGetPrize = true;
        ((TextView) findViewById(R.id.gift_desc)).setText(getIntent().getStringExtra(RouteUtils.EXTRA_DESC));
        ((TextView) findViewById(R.id.gift_code)).setText(getIntent().getStringExtra(RouteUtils.EXTRA_CODE));
        findViewById(R.id.gift_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
