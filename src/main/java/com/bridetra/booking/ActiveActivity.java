package com.bridetra.booking;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bridetra.applib.utils.UIUtil;
import com.bridetra.booking.netresult.ActiveResult;
import com.bridetra.booking.statistics.StatisticTools;
import com.bridetra.booking.tools.RouteUtils;

/**
 * 活动页：登录奖励与每日签到两个页面
 */
public class ActiveActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG_LOGIN = "activeforlogin";
    private static final String TAG_SIGNIN = "signin";

    // 活动图片地址，ActiveForLoginFragment 读取
    public static String imageUrl;
    // 登录奖励是否已领取
    public static boolean activeForLoginFinish;

    private View tabLogin, tabSignin;
    private Fragment loginFragment, signinFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active);
        ActiveResult result = (ActiveResult) getIntent().getSerializableExtra(RouteUtils.EXTRA_ACTIVE);
        ActiveResult.ResultBean bean = result != null ? result.getResult() : null;
        imageUrl = bean != null ? bean.getImageUrl() : null;
        activeForLoginFinish = bean != null && bean.isLoginAwardFinish();

        tabLogin = findViewById(R.id.active_tab_login);
        tabSignin = findViewById(R.id.active_tab_signin);
        tabLogin.setOnClickListener(this);
        tabSignin.setOnClickListener(this);
        findViewById(R.id.active_close).setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        loginFragment = fm.findFragmentByTag(TAG_LOGIN);
        signinFragment = fm.findFragmentByTag(TAG_SIGNIN);
        if (loginFragment == null || signinFragment == null) {
            loginFragment = new ActiveForLoginFragment();
            signinFragment = new SigninFragment();
            fm.beginTransaction()
                    .add(R.id.active_content, loginFragment, TAG_LOGIN)
                    .add(R.id.active_content, signinFragment, TAG_SIGNIN)
                    .commit();
        }
        showPage(true);
        StatisticTools.getInstance(this).statistic_active_show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UIUtil.hideBottomUIMenu(this);
    }

    private void showPage(boolean login) {
        tabLogin.setSelected(login);
        tabSignin.setSelected(!login);
        getSupportFragmentManager().beginTransaction()
                .show(login ? loginFragment : signinFragment)
                .hide(login ? signinFragment : loginFragment)
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.active_tab_login:
                showPage(true);
                break;
            case R.id.active_tab_signin:
                showPage(false);
                break;
            case R.id.active_close:
                finish();
                break;
        }
    }
}
