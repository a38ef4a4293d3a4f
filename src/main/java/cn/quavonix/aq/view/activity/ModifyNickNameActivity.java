/*
 * Lets the user edit their nickname. The field is filled from SystemConstant.nickname, and the
 * toolbar confirm item posts SURE to mHandler. The handler checks the text and sends it through
 * NetworkInteractUtil. On a successful MODIFYNICKNAME reply, the new name is stored in
 * SystemConstant and the IM kit, and the screen closes.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.quavonix.aq.R;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.yuntongxun.kitsdk.ECDeviceKit;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickNameActivity extends BaseActivity implements INetworkInteractUtil {


    private Toolbar toolbar;
    private EditText et_nick_name;

    private NetworkInteractUtil networkInteractUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        setBar();
        initView();
        setData();
        // Created last in onCreate; it is only used once the user confirms, after this point.
        networkInteractUtil = new NetworkInteractUtil(this);
    }

    private void setData() {
        et_nick_name.setText(SystemConstant.nickname);
    }

    private void initView() {
        et_nick_name = (EditText) findViewById(R.id.et_nick_name);
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_modify_nick_name));
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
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
        setBaseDialogContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Message codes for mHandler: EXIT closes the screen, SURE validates and submits the name.
     */
    private final int EXIT = 0;
    private final int SURE = 1;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
                // An empty name shows a toast and stays open. A name equal to the current one
                // exits without a request. For example, current "Tom" and typed "Tom" exits, while
                // "Ann" sends {"nickname":"Ann"}.
                case SURE:
                    String nickName = et_nick_name.getText().toString();
                    if (TextUtils.isEmpty(nickName)) {
                        showToast(getString(R.string.nickname_can_not_empty));
                    } else if (nickName.equals(SystemConstant.nickname)) {
                        exit();
                    } else {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("nickname", nickName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        networkInteractUtil.syncModifyNickName(params);
                    }
                    break;
            }
        }
    };
    /**
     * Only action_sure is handled, but true is returned for every item.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_sure:
                    mHandler.sendEmptyMessage(SURE);
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        // Adds the menu that holds action_sure, the item that onMenuItemClick turns into a SURE
        // message.
        getMenuInflater().inflate(R.menu.menu_toolbar_modify_sure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onNetworkInteractAllOver(int retCode) {

    }

    @Override
    public void onNetworkInteractOver(int retCode, String type, Object object) {
        // On 0, the field's current text becomes SystemConstant.nickname and is passed to the IM
        // kit before exiting. On -1 a failure toast shows, and any other code does nothing.
        if (type.equals("MODIFYNICKNAME")) {
            if (retCode == 0) {
                showToast(getString(R.string.modify_success));
                SystemConstant.nickname=et_nick_name.getText().toString();
                ECDeviceKit.getInstance().setNickName(SystemConstant.nickname);
                exit();
            } else if (retCode == -1) {
                showToast(getString(R.string.modify_failed));
            }
        }
    }
}
