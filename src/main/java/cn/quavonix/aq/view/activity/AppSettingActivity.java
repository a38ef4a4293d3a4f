/*
 * Shows an app settings screen with the installed version name, an update check and two rows that
 * only show a placeholder toast. Clicks on the back icon and on the update row are posted to
 * mHandler, which then runs exit() or a new UpdateManager check. onCreate must call initView
 * before setListener and setData, since both use the fields that initView fills.
 */
package cn.quavonix.aq.view.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.util.UpdateManager;
import cn.quavonix.aq.view.activity.base.BaseActivity;

public class AppSettingActivity extends BaseActivity {
    /**
     * Message codes for mHandler; they are private to this class and independent of codes used in
     * other screens.
     */
    private final int EXIT = 0;
    private final int CHECKUPDATE = 1;

    private RelativeLayout rl_change_background;
    private RelativeLayout rl_app_update;
    private RelativeLayout rl_about_us;
    private TextView tv_versionName;
    private UpdateManager updateManager;

    private Toolbar toolbar;


    /**
     * Created with the activity, so the exit and the update check run on that thread even when
     * posted from a click.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case EXIT:

                    exit();
                    break;

                case CHECKUPDATE:
                    checkUpdate();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setting);
        setBar();
        initView();
        setListener();
        setData();
    }

    private void setData() {
        tv_versionName.setText(getVersion());
    }

    private void setListener() {
        rl_change_background.setOnClickListener(mItemOnClickListener);
        rl_app_update.setOnClickListener(mItemOnClickListener);
        rl_about_us.setOnClickListener(mItemOnClickListener);
    }

    private void initView() {
        tv_versionName = (TextView) findViewById(R.id.tv_versionName);
        rl_change_background = (RelativeLayout) findViewById(R.id.rl_change_background);
        rl_app_update = (RelativeLayout) findViewById(R.id.rl_app_update);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_app_setting));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(EXIT);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private View.OnClickListener mItemOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rl_change_background:
                    // The background and about-us rows only show a placeholder toast.
                    showToast("开发中");
                    break;

                case R.id.rl_app_update:
                    mHandler.sendEmptyMessage(CHECKUPDATE);
                    break;

                case R.id.rl_about_us:
                    showToast("开发中");
                    break;

                default:
                    break;
            }
        }
    };

    private void checkUpdate() {
        // A new UpdateManager is created for each check.
        updateManager = new UpdateManager(this);
        updateManager.geUpdateInfo(2);//2在设置界面进行检查

    }

    /**
     * Returns the version_name string followed by the package's versionName; if the package lookup
     * throws, the error is logged and the result is "UnKnown".
     */
    public String getVersion() {
        String result;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            result = getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
            result = "UnKnown";
        }
        return result;
    }

}
