/*
 * Runs the detail screen for one hub box. It opens a connection to the box using the BoxBean
 * passed in the launching Intent, then loads the box's places, devices, cameras, rules and time
 * zone, and shows one of several fragments in a single content area. Connection status, box
 * replies and box events come in through callbacks, which turn them into numeric codes posted to
 * the static UiHandler; the handler then changes dialogs and fragments. Navigation goes through a
 * left drawer list and a bottom bar, tracked by menuIndex and lastIndex. Device inclusion and
 * exclusion share static flags and counters in SystemConstant with the fragments, and every exit
 * path clears that shared state before going back to the box list.
 */
package cn.quavonix.aq.view.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.BoxDetailMenuItemAdapter;
import cn.quavonix.aq.bean.AlarmConditionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.LvMenuItem;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.customize.AlreadyInIncludingDialog;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.DetailLoadingDialog;
import cn.quavonix.aq.isp.ISPTool;
import cn.quavonix.aq.manager.CameraManager;
import cn.quavonix.aq.manager.DeviceManager;
import cn.quavonix.aq.manager.PlaceManager;
import cn.quavonix.aq.manager.RuleManager;
import cn.quavonix.aq.manager.SystemManager;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.util.TimeZoneUntil;
import cn.quavonix.aq.view.activity.base.BaseActivity;
import cn.quavonix.aq.view.fragment.BoxDetailAllFragment;
import cn.quavonix.aq.view.fragment.BoxDetailAutoFragment;
import cn.quavonix.aq.view.fragment.BoxDetailCurrentFragment;
import cn.quavonix.aq.view.fragment.BoxDetailHistoryFragment;
import cn.quavonix.aq.view.fragment.BoxDetailManagerFragment;
import cn.quavonix.aq.view.fragment.BoxDetailMoreFragment;

import com.tencent.android.tpush.XGPushConfig;
import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;
import com.tutk.p2p.IConnectionEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three implemented interfaces deliver connection status, box replies and box events to the
 * callback methods below. Those methods mostly post codes to mHandler, so that view changes happen
 * in handleMessage, on the looper of the thread that built the handler in onCreate.
 */
public class BoxDetailActivity extends BaseActivity implements ConnectionEntity.EventsCallback, ConnectionManager.onConnectInterface, IConnectionEntity {

    // Handler
    private final int HUBSET = 1;
    /**
     * Codes for mHandler. Several constants share a value (HUBSET, RESET and SWITCHCURRENTFRAGMENT
     * are all 1), and the handler switch matches most codes by literal number. A new code must
     * therefore not reuse a value already handled there, or it will run another branch.
     */
    private final int RESET = 1;
    private final int UPDATESUCCESS = 2;
    private final int REBOOT = 3;
    /**
     * Matches handler case 1001. A message with this code carries a call id string in obj, which
     * is checked against connectionEntity.countdowns before the disconnect error is shown.
     */
    private final int COUNTDOWN = 1001;
    private final int SWITCHCURRENTFRAGMENT = 1;
    private final int LEFTMENUITEMUPDATE = 2;
    /**
     * Posted when box event type 10 arrives; the handler answers by showing the reboot notice that
     * disconnects and leaves the screen.
     */
    private final int UPDATING = 17;
    /**
     * Carries the alarming DeviceBean in obj; posted from the sensor branch of onEventsCallback.
     */
    private final int ALARM = 16;
    private final int REMOVEFAILED = 18;
    /**
     * Static so other screens can post to it through getHandler. Each onCreate replaces it, so the
     * getter returns the handler of the most recently created instance.
     */
    private static Handler mHandler;
    // Fragment
    public ConnectionEntity connectionEntity;
    /**
     * The menuIndex value in force before the latest switch. It is copied in each switch method
     * and set to 0 by handler code 0.
     */
    private int lastIndex;
    /**
     * Declared here but not touched anywhere in this class.
     */
    private ArrayList<RuleBean> ruleBeans;
    // left menu
    private ListView id_lv_left_menu;
    /**
     * Drives the drawer list. onResume and handler code 2 ask it to rebuild the aquarium rows, and
     * setHighLightIndex marks the selected row.
     */
    private BoxDetailMenuItemAdapter menuItemAdapter;
    private List<LvMenuItem> mItems = new ArrayList<LvMenuItem>();
    // Toolbar
    private Toolbar toolbar;
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            String msg = "";
            item.getItemId();
            if (!msg.equals("")) {
                Toast.makeText(BoxDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };
    // Drawer
    private DrawerLayout mDrawer;
    // about box connect
    private DetailLoadingDialog connectingDialog;
    /**
     * Progress dialog for device inclusion and exclusion, built lazily in showDeviceDialog.
     * Handler codes 4, 13 and 14 and the querying branch call methods on it directly, so they rely
     * on showDeviceDialog having run first.
     */
    private DetailLoadingDialog deviceDialog;
    /**
     * Reused across calls; showConnectErrorDialog replaces its text and button action each time.
     */
    private CustomsizeDialog connectErrorDialog;
    private CustomsizeDialog messageWaitingDialog;
    /**
     * Built once and reused; while it is showing, later alarms do not replace its text.
     */
    private CustomsizeDialog alarmDialog;
    private CameraBean currentCamera;
    private BoxBean currentBoxBean;
    /**
     * Set to true only by the Cancel button of the connecting dialog.
     */
    private boolean isCancel = false;
    // about device inclusion
    private JSONArray preAddDeviceArray;
    /**
     * The aquarium whose data the bottom-bar fragments show, and the place that newly included
     * devices are assigned to. Clicks keep it in step with SystemConstant.currentAquariumBean.
     */
    private AquariumBean aquariumBean;
    /**
     * First address from the latest type 3 event. The Excluded branches of type 6 remove every
     * stored device address containing this text.
     */
    private String preRemoveAddress;
    /**
     * Request code for the account settings screen, checked in onActivityResult. It lives in a
     * different namespace from the handler code of the same value.
     */
    private final int RESULT_COUNT = 1001;
    /**
     * managerColumn is bound to the more_column view, so the fourth bottom button opens the More
     * fragment.
     */
    private LinearLayout currentColumn, historyColumn, autoColumn, managerColumn, bottomMenu;
    private ImageView ivCurrent, ivAuto, ivMore;
    private TextView tvCurrent, tvAuto, tvMore, tv_content;
    /**
     * menuIndex values: -1 is nothing chosen yet, 0 is All, 1 is Current, 2 is Auto, 3 is More, 4
     * is Manager, 5 is History. lastIndex keeps the previous value on each switch.
     */
    private int menuIndex = -1;
    private TextView navUsername;
    private ImageView navHeadIcon;
    private RelativeLayout rlHeader;
    /**
     * Bottom-bar click handling. It first un-highlights the current tab, then publishes
     * aquariumBean as the shared current aquarium so the opened fragment and SystemConstant agree.
     */
    private View.OnClickListener mColumnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Must run before the switch, because each switch method overwrites menuIndex.
            BoxDetailActivity.this.resetBottomMenuStatus(menuIndex);
            SystemConstant.currentAquariumBean = aquariumBean;
            switch (v.getId()) {
                case R.id.current_column:
                    BoxDetailActivity.this.switchCurrentFragment(aquariumBean);
                    break;
                case R.id.history_column:
                    BoxDetailActivity.this.switchHistoryFragment(aquariumBean);
                    break;
                case R.id.auto_column:
                    BoxDetailActivity.this.switchAutoFragment();
                    break;
                case R.id.more_column:
                    BoxDetailActivity.this.switchMoreFragment(aquariumBean);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Drawer list clicks. The meaning of a row position depends on SystemConstant.MODE, and in
     * MODE 2 on the number of aquariums.
     */
    private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemConstant.MODE == 2) {
                // The row's tag holds its list position as set on the view; the cast unboxes it to
                // an int.
                int position = (int) v.getTag();

                FragmentManager fm = getSupportFragmentManager();
                // Starts a transaction that is never committed; the actual switching is done by
                // the helper methods, which begin their own transactions.
                fm.beginTransaction();

                // Row 0 is the All overview. Opening it hides the bottom bar through
                // switchAllFragment.
                if (position == 0) {
                    menuItemAdapter.setHighLightIndex(0);
                    resetBottomMenuStatus(menuIndex);
                    BoxDetailActivity.this.switchAllFragment();
                    mDrawer.closeDrawers();
                } else if (position < SystemConstant.aquariumList.size() + 1) {
                    menuItemAdapter.setHighLightIndex(position);
                    AquariumBean aqBean = SystemConstant.aquariumList.get(position - 1);
                    SystemConstant.currentAquariumBean = aqBean;
                    aquariumBean = aqBean;
                    resetBottomMenuStatus(menuIndex);
                    switch (menuIndex) {
                        case -1:
                        case 0:
                            leftSwitchCurrentManger(fm, aqBean);
                            break;
                        case 1:
                            leftSwitchCurrentManger(fm, aqBean);
                            break;

                        case 2:
                            leftSwitchAutoManger(fm, aqBean);
                            break;

                        case 3:
                            leftSwitchMoreFragment(fm, aqBean);
                            break;

                        case 4:
                            leftSwitchManagerFragment(fm, aqBean);
                            break;
                        default:
                            break;
                    }
                    mDrawer.closeDrawers();
                } else if ((position - SystemConstant.aquariumList.size() == 3)) {
                    Intent intent = new Intent(BoxDetailActivity.this, PushMessageSettingAcitivity.class);
                    BoxDetailActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else if ((position - SystemConstant.aquariumList.size() == 4)) {
                    Intent intent = new Intent(BoxDetailActivity.this, ImageSelectActivity.class);
                    BoxDetailActivity.this.startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else if ((position - SystemConstant.aquariumList.size() == 5)) {
                    Intent intent = new Intent(BoxDetailActivity.this, HubSettingActivity.class);
                    // Request code 1 is checked in onActivityResult; a result code of 1 from hub
                    // settings shows the loading dialog.
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else if (SystemConstant.MODE == 1) {
                // MODE 1 uses fixed row numbers 1 to 6. Rows 1 to 3 open web pages in an external
                // viewer through ACTION_VIEW, and rows 4 to 6 open the same three settings screens
                // as in MODE 2.
                int position = (int) v.getTag();
                switch (position) {
                    case 1:
                        Intent resourceIntent = new Intent();
                        resourceIntent.setAction(Intent.ACTION_VIEW);
                        Uri resource_url = Uri.parse("http://bbs.vendor.example/forum.php?gid=54");
                        resourceIntent.setData(resource_url);
                        BoxDetailActivity.this.startActivity(resourceIntent);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://www.vendor.example/ecshop/mobile/");
                        intent.setData(content_url);
                        BoxDetailActivity.this.startActivity(intent);
                        break;
                    case 3:
                        Intent bbsIntent = new Intent();
                        bbsIntent.setAction(Intent.ACTION_VIEW);
                        Uri bbs_url = Uri.parse("http://bbs.vendor.example");
                        bbsIntent.setData(bbs_url);
                        BoxDetailActivity.this.startActivity(bbsIntent);
                        break;
                    case 4:
                        Intent pushIntent = new Intent(BoxDetailActivity.this, PushMessageSettingAcitivity.class);
                        BoxDetailActivity.this.startActivity(pushIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case 5:
                        Intent shareIntent = new Intent(BoxDetailActivity.this, ImageSelectActivity.class);
                        BoxDetailActivity.this.startActivity(shareIntent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    case 6:
                        Intent hubSetIntent = new Intent(BoxDetailActivity.this, HubSettingActivity.class);
                        BoxDetailActivity.this.startActivityForResult(hubSetIntent, 1);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    private Button bt_positive;

    public static Handler getHandler() {
        return mHandler;
    }

    /**
     * Read by switchCurrentFragment, which hands the camera to the Current fragment only when one
     * has been set.
     */
    public CameraBean getCurrentCamera() {
        return currentCamera;
    }

    public void setCurrentCamera(CameraBean object) {
        this.currentCamera = object;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters here. Views are looked up before listeners are attached; the handler
        // exists before the connection is created, since connection callbacks post to it; and the
        // BoxBean is read before setBar and createConnect use it. setBar also has to come before
        // setUpLeftMenu, which reuses the toolbar.
        setContentView(R.layout.activity_boxdetail);
        initView();
        mHandler = new UiHandler();
        initListener();
        currentBoxBean = getIntent().getParcelableExtra("BoxBean");
        setDrawer();
        setBar(currentBoxBean);
        setUpLeftMenu();
        createConnect();

        // Called last, after the connection request has been issued.
        changeIsp();
    }

    /**
     * try to make the default subscription on the device
     */
    public void defaultSubcription() {
        // Reads a per-box flag keyed by the connection uid, so connectionEntity must already exist
        // when this is called. If the flag is false, the device's push token is registered with
        // the box.
        boolean isDefaultSubscribed = SharedUtil.getInstance().readDefaultSubscription(connectionEntity.getUid());
        isDefaultSubscribed = SharedUtil.getInstance().readDefaultSubscription(connectionEntity.getUid());

        // 判断是否完成了默认订阅,默认为false 如果没有完成, 完成默认订阅
        if (!isDefaultSubscribed) {
            String xingeToken = XGPushConfig.getToken(getApplicationContext());
            // When no push token is available yet, nothing is sent to the box and only a toast is
            // shown.
            if (xingeToken == null) {
                this.showToast(getString(R.string.activity_push_error));
            } else {
                ISPTool.getInstance().updateISP("xinge", connectionEntity.getUid(), "yes", xingeToken, new ISPTool.onISPCallBack() {
                    @Override
                    public void onSuccess(int resultcode, int xingeId) {
                        // On success a status flag is stored for this uid; a failure is ignored.
                        SharedUtil.getInstance().writeXinStatus(true, connectionEntity.getUid());
                    }

                    @Override
                    public void onFailed(int resultcode, int xingeId) {
                    }
                });
            }
        }
    }

    /**
     * Caches the bottom-bar views. initListener and the highlight code dereference these fields,
     * so this must run first.
     */
    private void initView() {
        currentColumn = (LinearLayout) findViewById(R.id.current_column);
        historyColumn = (LinearLayout) findViewById(R.id.history_column);
        autoColumn = (LinearLayout) findViewById(R.id.auto_column);
        managerColumn = (LinearLayout) findViewById(R.id.more_column);
        ivCurrent = (ImageView) findViewById(R.id.iv_current);
        tvCurrent = (TextView) findViewById(R.id.tv_current);
        ivAuto = (ImageView) findViewById(R.id.iv_auto);
        tvAuto = (TextView) findViewById(R.id.tv_auto);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        tvMore = (TextView) findViewById(R.id.tv_more);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
    }

    private void initListener() {
        currentColumn.setOnClickListener(mColumnOnClickListener);
        historyColumn.setOnClickListener(mColumnOnClickListener);
        autoColumn.setOnClickListener(mColumnOnClickListener);
        managerColumn.setOnClickListener(mColumnOnClickListener);
    }

    /**
     * Removes the highlight from the tab for the given index. Indices 1, 2 and 3 clear Current,
     * Auto and More. Index 4 (Manager) clears More as well, since Manager is reached from that
     * tab. Indices -1, 0 and 5 change nothing.
     */
    private void resetBottomMenuStatus(int index) {
        switch (index) {
            case 1:
                ivCurrent.setColorFilter(null);
                tvCurrent.setTextColor(getResources().getColor(R.color.font_white));
                break;
            case 2:
                ivAuto.setColorFilter(null);
                tvAuto.setTextColor(getResources().getColor(R.color.font_white));
                break;
            case 3:
                ivMore.setColorFilter(null);
                tvMore.setTextColor(getResources().getColor(R.color.font_white));
                break;
            case 4:
                ivMore.setColorFilter(null);
                tvMore.setTextColor(getResources().getColor(R.color.font_white));
            default:
                break;
        }
    }

    /**
     * Picks the first screen after the box data has loaded. MODE 1 shows Current for the aquarium
     * with a fixed id, and MODE 2 shows the All overview.
     */
    private void setDefaultFragment(){
        if (SystemConstant.MODE == 1) {
            for (int i = 0; i < SystemConstant.aquariumList.size(); i++) {
                // If no aquarium has this id, aquariumBean keeps its previous value, which may
                // still be null, and that value is passed to switchCurrentFragment.
                if ("SN0521_AAAAAAAAAAAAAAAAAAAA".equals(SystemConstant.aquariumList.get(i).getId())) {
                    SystemConstant.currentAquariumBean = SystemConstant.aquariumList.get(i);
                    aquariumBean = SystemConstant.currentAquariumBean;
                }
            }
            switchCurrentFragment(aquariumBean);
        } else if (SystemConstant.MODE == 2) {
            switchAllFragment();
        }
    }

    /**
     * Does nothing when All is already shown (menuIndex 0). It does not set menuIndex itself;
     * callers such as onBackPressed set it to 0 afterwards. After handler code 0, menuIndex
     * therefore stays -1 while All is visible.
     */
    private void switchAllFragment() {
        if (menuIndex != 0) {
            lastIndex = menuIndex;
            bottomMenu.setVisibility(View.GONE);
            FragmentManager fm = getSupportFragmentManager();
            // Reuses a fragment already registered under the tag, so its state survives, and
            // creates one only when none exists.
            BoxDetailAllFragment fragment = (BoxDetailAllFragment) fm.findFragmentByTag("All");
            if (fragment == null) {
                fragment = new BoxDetailAllFragment();
            }
            fragment.setConnectionEntity(connectionEntity);
            FragmentTransaction tx = fm.beginTransaction();
            tx.replace(R.id.boxdetail_content, fragment, "All");
            // commitAllowingStateLoss lets this run from handler callbacks even after the activity
            // has saved its state, where a plain commit would throw.
            tx.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the Current tab for the given aquarium and highlights its bottom button. The
     * connection and aquarium are set on the fragment before it is put into the content area.
     */
    public void switchCurrentFragment(AquariumBean aquariumBean) {
        this.aquariumBean = aquariumBean;
        bottomMenu.setVisibility(View.VISIBLE);
        // Copied before menuIndex changes, so lastIndex holds the tab being left.
        lastIndex = menuIndex;
        menuIndex = 1;

        ivCurrent.setColorFilter(getResources().getColor(R.color.font_lightblue));
        tvCurrent.setTextColor(getResources().getColor(R.color.font_lightblue));
        FragmentManager fm = getSupportFragmentManager();

        BoxDetailCurrentFragment fragment = (BoxDetailCurrentFragment) fm.findFragmentByTag("Current");
        if (fragment == null) {
            fragment = new BoxDetailCurrentFragment();
        }

        fragment.setConnectionEntity(connectionEntity);
        fragment.setAquarium(aquariumBean);
        if (currentCamera != null) {
            fragment.setCurrentCamera(currentCamera);
        }
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.boxdetail_content, fragment, "Current");
        tx.commitAllowingStateLoss();
    }

    /**
     * The History tab has no bottom-bar highlight. Unlike All and Current, it uses commit, which
     * throws if called after the activity state has been saved.
     */
    private void switchHistoryFragment(AquariumBean aquariumBean) {
        lastIndex = menuIndex;
        menuIndex = 5;
        FragmentManager fm = getSupportFragmentManager();
        BoxDetailHistoryFragment fragment = (BoxDetailHistoryFragment) fm.findFragmentByTag("History");
        if (fragment == null) {
            fragment = new BoxDetailHistoryFragment();
        }
        fragment.setConnectionEntity(connectionEntity);
        fragment.setAquarium(aquariumBean);
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.boxdetail_content, fragment, "History");
        tx.commit();
    }

    /**
     * Uses the field aquariumBean rather than a parameter, so the caller must have set the field
     * first.
     */
    private void switchAutoFragment() {
        bottomMenu.setVisibility(View.VISIBLE);

        lastIndex = menuIndex;
        menuIndex = 2;
        ivAuto.setColorFilter(getResources().getColor(R.color.font_lightblue));
        tvAuto.setTextColor(getResources().getColor(R.color.font_lightblue));

        FragmentManager fm = getSupportFragmentManager();
        BoxDetailAutoFragment fragment = (BoxDetailAutoFragment) fm.findFragmentByTag("Auto");
        if (fragment == null) {
            fragment = new BoxDetailAutoFragment();
        }

        fragment.setConnectionEntity(connectionEntity);
        fragment.setAquarium(aquariumBean);
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.boxdetail_content, fragment, "Auto");
        tx.commit();
    }


    private void switchMoreFragment(AquariumBean aquariumBean) {
        bottomMenu.setVisibility(View.VISIBLE);
        lastIndex = menuIndex;
        menuIndex = 3;
        ivMore.setColorFilter(getResources().getColor(R.color.font_lightblue));
        tvMore.setTextColor(getResources().getColor(R.color.font_lightblue));

        FragmentManager fm = getSupportFragmentManager();
        BoxDetailMoreFragment fragment = (BoxDetailMoreFragment) fm.findFragmentByTag("More");
        if (fragment == null) {
            fragment = new BoxDetailMoreFragment();
        }
        fragment.setConnectionEntity(connectionEntity);
        fragment.setAquarium(aquariumBean);
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.boxdetail_content, fragment, "More");
        tx.commit();
    }


    /**
     * Takes its aquarium from SystemConstant.currentAquariumBean, which the drawer click sets just
     * before calling leftSwitchManagerFragment.
     */
    public void switchManagerFragment() {
        lastIndex = menuIndex;
        menuIndex = 4;

        FragmentManager fm = getSupportFragmentManager();
        BoxDetailManagerFragment fragment = (BoxDetailManagerFragment) fm.findFragmentByTag("Manager");
        if (fragment == null) {
            fragment = new BoxDetailManagerFragment();
        }
        fragment.setConnectionEntity(connectionEntity);
        fragment.setAquarium(SystemConstant.currentAquariumBean);
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.boxdetail_content, fragment, "Manager");
        tx.commit();
    }

    /**
     * Builds the drawer. In MODE 1 the aquarium title is hidden, the list adapter starts with row
     * 0 highlighted, and clicking the header closes the drawer and opens account settings.
     */
    private void setUpLeftMenu() {
        LayoutInflater.from(this);
        rlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        if (SystemConstant.MODE == 1) {
            TextView tv_aquarium_title = (TextView) findViewById(R.id.tv_aquarium_title);
            tv_aquarium_title.setVisibility(View.GONE);
        }
        id_lv_left_menu = (ListView) findViewById(R.id.left_menu);
        menuItemAdapter = new BoxDetailMenuItemAdapter(this, mItems);
        id_lv_left_menu.setAdapter(menuItemAdapter);
        menuItemAdapter.setHighLightIndex(0);
        menuItemAdapter.setOnClickListener(mOnItemClickListener);

        navUsername = (TextView) findViewById(R.id.nav_username);
        navHeadIcon = (ImageView) findViewById(R.id.nav_headIcon);

        rlHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawers();
                leftMenuHeaderClicked();
            }
        });
        navUsername.setText(SystemConstant.nickname);
        // Needs the toolbar created in setBar, so this method must run after it.
        toolbar.setNavigationIcon(R.drawable.ic_menu);
    }

    private void leftMenuHeaderClicked() {
        Intent intent = new Intent(this, CountSettingActivity.class);
        startActivityForResult(intent, RESULT_COUNT);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Request code 1 comes from hub settings: result 1 shows the loading dialog and result 2 does
     * nothing. Account settings returning RESULT_OK tears down all shared state, as on back press,
     * and leaves for the box list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            loadingDialog();
        } else if (requestCode == 1 && resultCode == 2) {
        } else if (requestCode == RESULT_COUNT && resultCode == RESULT_OK) {
            System.gc();
            // Marks the connection as no longer usable before the static lists are nulled, so
            // other code sees it as down.
            connectionEntity.isConnect = false;
            if (DeviceConstant.alarmConditionBeanHashMap != null) {
                DeviceConstant.alarmConditionBeanHashMap.clear();
            }
            SystemConstant.aquariumList = null;
            SystemConstant.ruleList = null;
            SystemConstant.sceneList = null;
            SystemConstant.scheduleList = null;
            SystemConstant.currentAquariumBean = null;
            SystemConstant.excludedCount = 0;
            this.exit();
        }
    }

    /**
     * When Auto is already the visible tab, it only swaps the aquarium and calls onResume on the
     * fragment to reload it in place. Otherwise it does a full switch, which replaces the
     * fragment.
     */
    private void leftSwitchAutoManger(FragmentManager fm, AquariumBean aquariumBean) {
        ivAuto.setColorFilter(getResources().getColor(R.color.font_lightblue));
        tvAuto.setTextColor(getResources().getColor(R.color.font_lightblue));
        BoxDetailAutoFragment allFragment = (BoxDetailAutoFragment) fm.findFragmentByTag("Auto");
        if (allFragment != null && menuIndex == 2) {
            allFragment.setAquarium(aquariumBean);
            allFragment.onResume();
        } else {
            switchAutoFragment();
        }
    }

    /**
     * Same pattern as leftSwitchAutoManger for the Current tab: refresh the fragment in place when
     * it is already shown, otherwise replace it.
     */
    private void leftSwitchCurrentManger(FragmentManager fm, AquariumBean aquariumBean) {
        ivCurrent.setColorFilter(getResources().getColor(R.color.font_lightblue));
        tvCurrent.setTextColor(getResources().getColor(R.color.font_lightblue));
        BoxDetailCurrentFragment currentFragment = (BoxDetailCurrentFragment) fm.findFragmentByTag("Current");
        if (currentFragment != null && menuIndex == 1) {
            currentFragment.setAquarium(aquariumBean);
            currentFragment.onResume();
        } else {
            switchCurrentFragment(aquariumBean);
        }
    }

    /**
     * The Manager tab highlights the More button, because it sits under that tab.
     */
    private void leftSwitchManagerFragment(FragmentManager fm, AquariumBean aquariumBean) {
        ivMore.setColorFilter(getResources().getColor(R.color.font_lightblue));
        tvMore.setTextColor(getResources().getColor(R.color.font_lightblue));
        BoxDetailManagerFragment managerFragment = (BoxDetailManagerFragment) fm.findFragmentByTag("Manager");
        if (managerFragment != null && menuIndex == 4) {
            managerFragment.setAquarium(aquariumBean);
            managerFragment.onResume();
        } else {
            switchManagerFragment();
        }
    }

    private void leftSwitchMoreFragment(FragmentManager fm, AquariumBean aquariumBean) {
        ivMore.setColorFilter(getResources().getColor(R.color.font_lightblue));
        tvMore.setTextColor(getResources().getColor(R.color.font_lightblue));
        BoxDetailMoreFragment moreFragment = (BoxDetailMoreFragment) fm.findFragmentByTag("More");
        if (moreFragment != null && menuIndex == 3) {
            moreFragment.setAquarium(aquariumBean);
            moreFragment.onResume();
        } else {
            switchMoreFragment(aquariumBean);
        }
    }

    /**
     * Re-opens the tab recorded in menuIndex for a new aquarium. All (0), History (5) and -1
     * change nothing.
     */
    private void leftMenuSwitchLastFragment(AquariumBean aquariumBean) {
        switch (menuIndex) {
            case 1:
                switchCurrentFragment(aquariumBean);
                break;

            case 2:
                switchAutoFragment();
                break;

            case 3:
                switchMoreFragment(aquariumBean);
                break;

            case 4:
                switchManagerFragment();
                break;
            default:
                break;
        }
    }

    // about toolbar
    private void setBar(BoxBean boxbean) {
        // Sets up the toolbar with the box title and makes its navigation icon open the drawer. It
        // dereferences boxbean, so the Intent must carry a BoxBean.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tv = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        tv.setText(boxbean.getTitle());
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(Gravity.START);
            }
        });
    }

    private void setDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Shows the connecting dialog and starts the connection with the stored credentials. This
     * activity is registered as the connect callback before the connection exists, so early status
     * reports reach it.
     */
    private void createConnect() {
        showConnectDialog(this, getString(R.string.connecting));
        String uid = currentBoxBean.getUid();
        String username = currentBoxBean.getUsername();
        String password = currentBoxBean.getPassword();
        ConnectionManager.getInstance().setOnConnectCallBack(this);
        connectionEntity = ConnectionManager.getInstance().createConnect(getApplicationContext(), uid, username, password, this);
        // Box events are routed to onEventsCallback.
        connectionEntity.setEventsCallback(this);
    }

    @Override
    protected void onResume() {
        // Rebuilds the aquarium rows on every return to this screen, so changes made in other
        // screens show up in the drawer.
        menuItemAdapter.creatAquariumMenu();
        setBaseDialogContext(this);
        super.onResume();
    }

    /**
     * Collects the uids of all known boxes, or an empty list when the box list is null, and passes
     * them to ISPTool.changeEvent with 0L.
     */
    public void changeIsp() {
        ArrayList<String> uids = new ArrayList<>();
        if (SystemConstant.boxBeanList != null) {
            for (BoxBean boxBean : SystemConstant.boxBeanList) {
                uids.add(boxBean.getUid());
            }
        }
        ISPTool.getInstance().changeEvent(uids, 0L);
    }

    /**
     * Back first closes an open drawer. From Manager it returns to More. In MODE 2, any other tab
     * returns to All, and only All or the initial -1 state leaves the screen. In MODE 1, every tab
     * except Manager leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawers();
        } else {
            if (SystemConstant.MODE == 1) {
                if (menuIndex == 4) {
                    switchMoreFragment(aquariumBean);
                } else {
                    // Teardown before leaving: the connection is flagged down, alarm conditions
                    // are cleared and the shared lists and counters are reset, so the next box
                    // opened starts from empty state.
                    System.gc();
                    connectionEntity.isConnect = false;
                    if (DeviceConstant.alarmConditionBeanHashMap != null) {
                        DeviceConstant.alarmConditionBeanHashMap.clear();
                    }
                    SystemConstant.aquariumList = null;
                    SystemConstant.ruleList = null;
                    SystemConstant.sceneList = null;
                    SystemConstant.scheduleList = null;
                    SystemConstant.currentAquariumBean = null;
                    SystemConstant.excludedCount = 0;
                    this.exit();
                }
            } else {
                if (menuIndex == 4) {
                    switchMoreFragment(aquariumBean);
                } else if (menuIndex == 0 || menuIndex == -1) {
                    System.gc();
                    connectionEntity.isConnect = false;
                    if (DeviceConstant.alarmConditionBeanHashMap != null) {
                        DeviceConstant.alarmConditionBeanHashMap.clear();
                    }
                    SystemConstant.aquariumList = null;
                    SystemConstant.ruleList = null;
                    SystemConstant.sceneList = null;
                    SystemConstant.scheduleList = null;
                    SystemConstant.currentAquariumBean = null;
                    SystemConstant.excludedCount = 0;
                    this.exit();
                } else {
                    resetBottomMenuStatus(menuIndex);
                    menuItemAdapter.setHighLightIndex(0);
                    switchAllFragment();
                    // Set after switchAllFragment, whose guard compares against the old value.
                    menuIndex = 0;
                }
            }
        }
    }

    /**
     * Opens the box list and finishes this screen. onDestroy then closes the connection.
     */
    @Override
    public void exit() {
        Intent intent = new Intent(this, BoxListActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Forwards the raw connection status as the handler code, with a text description in obj. The
     * handler reacts to 1004 (load data), 1005 (login error), 1006 (disconnected) and 1007
     * (reconnecting).
     */
    @Override
    public void onConnectStatus(String did, int sessionId, int status) {
        changeConnectDialog(this, getString(R.string.connecting));
        Message msg = mHandler.obtainMessage();
        msg.what = status;
        msg.obj = "did=" + did + ",sessinId=" + sessionId + ",status=" + status;
        mHandler.sendMessage(msg);
    }

    /**
     * onDestroy and the error dialogs call this; it dereferences connectionEntity, so it must not
     * run before createConnect.
     */
    public void disConnect() {
        connectionEntity.disConnect();
    }

    @Override
    public void onBoxMessageAllOver(int ret) {
        connectionEntity.isConnect = true;
    }


    /**
     * Handles replies to box requests by the flag they carry. A successful place list refreshes
     * the drawer (code 2). An include or exclude request returning -1 opens the abort dialog (code
     * 5). Each successful device update during inclusion counts down toward the success message.
     */
    @Override
    public void onBoxMessageOver(int ret, String flag, Object object) {
        if (flag.equals("PLACELIST")) {
            if (ret == 0) {
                mHandler.sendEmptyMessage(UPDATESUCCESS);
            }
        } else if (flag.equals("DEVICEINCLUDE")) {
            if (ret == -1) {
                mHandler.sendEmptyMessage(5);
            }
        } else if (flag.equals("DEVICEUPDATE")) {
            if (ret == 0) {
                // includingDeviceNum was raised once for each supported channel in event type 2.
                // When it reaches 0, every supported device has been updated, and code 6 ends
                // inclusion. For example, two supported channels give 2, and two successful
                // updates bring it to 0.
                if (SystemConstant.isIncluding) {
                    SystemConstant.includingDeviceNum--;
                    if (SystemConstant.includingDeviceNum == 0) {
                        mHandler.sendEmptyMessage(6);
                    }
                }
            }
        } else if (flag.equals("DEVICEEXCLUDE")) {
            if (ret == -1) {
                mHandler.sendEmptyMessage(5);
            }
        }
    }

    /**
     * Handles events pushed by the box. Events from another box uid are dropped. The type values
     * used here are 1 (mode change), 2 (channels found), 3 (address reset or removed), 5 (sensor
     * reading), 6 (include or exclude done), 7 and 8 (firmware progress and checksum) and 10
     * (update starting).
     */
    @Override
    public void onEventsCallback(String UID, int eventType, String message) {
        if (!UID.equals(connectionEntity.getUid())) {
            return;
        }
        switch (eventType) {
            // Mode changes are read only while an include or exclude is running. Code 3 opens the
            // progress dialog, code 4 retitles it, and abort clears all include and exclude flags.
            case 1:
                if (SystemConstant.isIncluding) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String mode = data.getString("mode");
                        if (mode.equals("including")) {
                            mHandler.sendEmptyMessage(3);
                        } else if (mode.equals("querying")) {
                            // The progress timer is stopped when the box starts querying the new
                            // device, so the timeout alert does not fire during that phase.
                            deviceDialog.closeTimer();
                            mHandler.sendEmptyMessage(4);
                        } else if (mode.equals("abort")) {
                            if (abortModeDialog != null) {
                                abortModeDialog.dismiss();
                            }
                            SystemConstant.isIncluding = false;
                            SystemConstant.includingDeviceNum = 0;
                            SystemConstant.excludedCount = 0;
                            SystemConstant.isExcluding = false;
                        } else if (mode.equals("excluding")) {
                            mHandler.sendEmptyMessage(3);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else if (SystemConstant.isExcluding) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String mode = data.getString("mode");
                        if (mode.equals("abort")) {
                            if (abortModeDialog != null) {
                                abortModeDialog.dismiss();
                            }
                        } else if (mode.equals("excluding")) {
                            mHandler.sendEmptyMessage(3);
                        } else if (mode.equals("excluded")) {
                            mHandler.sendEmptyMessage(4);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            // Stores the found channels and counts those whose functype is one of the five
            // supported values (47, 23, 100, 11, 101). Only those channels are sent for update
            // later, and onBoxMessageOver counts them back down.
            case 2:
                if (SystemConstant.isIncluding) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonDevices = data.getJSONArray("channels");
                        preAddDeviceArray = jsonDevices;
                        for (int i = 0; i < preAddDeviceArray.length(); i++) {
                            int devicetype = preAddDeviceArray.getJSONObject(i).getInt("functype");
                            if (devicetype == 47 || devicetype == 23 || devicetype == 100 || devicetype == 11 || devicetype == 101) {
                                SystemConstant.includingDeviceNum++;
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            // The box reports an address being reset or removed. excludedCount makes the include
            // branches act only on the first such event of an include run.
            case 3:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Only the first entry of the addresses array is kept; a missing or empty
                    // array throws and is caught below.
                    preRemoveAddress = data.getJSONArray("addresses").get(0).toString();
                    ArrayList<String> addresses = aquariumBean.getDeivices();
                    boolean isExist = false;
                    for (int i = 0; i < addresses.size(); i++) {
                        // Matching is by substring, so a stored address that contains the reported
                        // one counts as present.
                        if (addresses.get(i).contains(preRemoveAddress)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {
                        // Known device during inclusion: the dialog only shows the reset title
                        // (code 14), and no new inclusion is started.
                        if (SystemConstant.isIncluding && SystemConstant.excludedCount == 0) {
                            mHandler.sendEmptyMessage(14);
                            SystemConstant.excludedCount++;
                        }
                    } else {
                        if (SystemConstant.isIncluding && SystemConstant.excludedCount == 0) {
                            mHandler.sendEmptyMessage(14);
                            // Unknown device during inclusion: after the reset title, code 13 is
                            // posted 3000 ms later. It restarts inclusion with the second-step
                            // title.
                            mHandler.sendEmptyMessageDelayed(13, 3000);
                            SystemConstant.excludedCount++;
                        }
                        // During exclusion of an unknown address, the operation is finished here.
                        // This branch relies on the Manager fragment being attached under its tag.
                        if (SystemConstant.isExcluding) {
                            BoxDetailManagerFragment fragment = (BoxDetailManagerFragment) getSupportFragmentManager().findFragmentByTag("Manager");
                            fragment.hideLoadingDialog();
                            mHandler.sendEmptyMessage(12);
                            SystemConstant.isExcluding = false;
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            // A sensor reading for one device. It updates the stored DeviceBean, sets alarm flags
            // from the stored alarm condition, and then asks the visible Current (code 8) or All
            // (code 9) fragment to redraw.
            case 5:
                if (SystemConstant.deviceBeanHashMap != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray channels = data.getJSONArray("channels");
                        JSONObject device = channels.getJSONObject(0);
                        String address = device.getString("address");
                        int senserunity = device.getInt("sensorunit");
                        Double sensorvalue = device.getDouble("sensorvalue");
                        DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
                        if (deviceBean != null) {
                            deviceBean.setSensorunit(senserunity);
                            deviceBean.setBasicvalue(sensorvalue);
                            deviceBean.setSensorvalue(sensorvalue);
                        }
                        // For functype 101, any nonzero value sets the alarm flag at this point.
                        if (deviceBean != null && deviceBean.getFunctype() == 101) {
                            if (sensorvalue != 0) {
                                deviceBean.setAlarm(true);
                            } else {
                                deviceBean.setAlarm(false);
                            }
                        }
                        try {
                            // If deviceBean is null, this line throws inside the inner try. The
                            // exception is only logged, and the refresh codes below are still
                            // posted.
                            AlarmConditionBean alarmConditionBean = DeviceConstant.alarmConditionBeanHashMap.get(deviceBean.getAddress());
                            if (alarmConditionBean != null) {
                                double above = alarmConditionBean.getAboveValue();
                                double below = alarmConditionBean.getBelowValue();
                                // The alarm fires when the value is below aboveValue or above
                                // belowValue. For example, with aboveValue 20 and belowValue 30, a
                                // reading of 18 raises the alarm and 25 clears it.
                                if (sensorvalue < above || sensorvalue > below) {
                                    deviceBean.setAlarm(true);
                                    if (deviceBean.getFunctype() == 100) {
                                        // For functype 100, a deep alarm needs the value to be
                                        // more than 10 outside the range: with aboveValue 20, a
                                        // reading of 9 is deep and 18 is not. Functype 11 uses a
                                        // margin of 20 instead.
                                        if (sensorvalue + 10.0 < above || sensorvalue - 10.0 > below) {
                                            deviceBean.setDeepAlarm(true);
                                        } else {
                                            deviceBean.setDeepAlarm(false);
                                        }
                                    } else if (deviceBean.getFunctype() == 11) {
                                        if (sensorvalue + 20.0 < above || sensorvalue - 20.0 > below) {
                                            deviceBean.setDeepAlarm(true);
                                        } else {
                                            deviceBean.setDeepAlarm(false);
                                        }
                                    }
                                    deviceBean.getPlace();
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = ALARM;
                                    msg.obj = deviceBean;
                                    mHandler.sendMessage(msg);
                                } else {
                                    deviceBean.setAlarm(false);
                                    deviceBean.setDeepAlarm(false);
                                }

                            } else {
                                deviceBean.setAlarm(false);
                                deviceBean.setDeepAlarm(false);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Only the Current and All tabs show live readings, so other tabs get no
                        // refresh message.
                        if (menuIndex == 1) {
                            mHandler.sendEmptyMessage(8);
                        } else if (menuIndex == 0) {
                            mHandler.sendEmptyMessage(9);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;
            // Completion of an include or exclude. The operate field, together with the current
            // flags, decides which branch runs.
            case 6:

                try {
                    JSONObject jsonObject = new JSONObject(message);
                    JSONObject data = jsonObject.getJSONObject("data");
                    String operate = data.getString("operate");

                    // Processing runs on a new thread, because each device is handled with a one
                    // second pause before its update request.
                    if ("Included".equals(operate) && SystemConstant.isIncluding) {
                        //save preinclude device array
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < preAddDeviceArray.length(); i++) {
                                    try {
                                        final DeviceBean deviceBean = new DeviceBean(preAddDeviceArray.getJSONObject(i));
                                        // Every channel goes into the shared device map, including
                                        // those with unsupported functypes, which are then not
                                        // sent for update.
                                        SystemConstant.deviceBeanHashMap.put(deviceBean.getAddress(), deviceBean);
                                        JSONObject jParams = new JSONObject();
                                        // When nameMap has an entry for the reported name, that
                                        // entry becomes the device's new name, both locally and in
                                        // the update sent to the box.
                                        String name = DeviceConstant.nameMap.get(deviceBean.getName());
                                        if (!TextUtils.isEmpty(name)) {
                                            jParams.put("name", name);
                                            deviceBean.setName(name);
                                        }
                                        jParams.put("address", deviceBean.getAddress());
                                        // New devices are placed in the aquarium shown at the
                                        // time; this dereferences aquariumBean, so an include
                                        // needs a selected aquarium.
                                        jParams.put("place", aquariumBean.getId());
                                        deviceBean.setPlace(aquariumBean.getId());
                                        Thread.sleep(1000);
                                        int devicetype = deviceBean.getFunctype();
                                        if (devicetype == 47 || devicetype == 23 || devicetype == 100 || devicetype == 11 || devicetype == 101) {
                                            // Sent only for the same five functypes counted in
                                            // event type 2, which keeps includingDeviceNum in
                                            // balance with the DEVICEUPDATE replies.
                                            DeviceManager.getInstance().Update(connectionEntity, jParams.toString(), new DeviceManager.UpdateCallBack() {
                                                @Override
                                                public void onUpdateResponseCallBack(int ret) {
                                                    if (ret == 0) {
                                                        if (deviceBean.getFunctype() == 47 || deviceBean.getFunctype() == 23 || deviceBean.getFunctype() == 100 || deviceBean.getFunctype() == 101 || deviceBean.getFunctype() == 11) {
                                                            // The address is added to the aquarium only when the
                                                            // update succeeds and the address is not already
                                                            // listed, so repeated events do not duplicate it.
                                                            if (!aquariumBean.getDeivices().contains(deviceBean.getAddress())) {
                                                                aquariumBean.getDeivices().add(deviceBean.getAddress());
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).start();
                    } else if (operate.equals("Excluded") && SystemConstant.isExcluding) {
                        // A completed exclusion removes the device from every aquarium. The cached
                        // rule and scene lists are dropped so they are reloaded without it, and
                        // code 7 reports success.
                        for (int j = 0; j < SystemConstant.aquariumList.size(); j++) {
                            ArrayList<String> addresses = SystemConstant.aquariumList.get(j).getDeivices();
                            for (int i = 0; i < addresses.size(); i++) {
                                if (addresses.get(i).contains(preRemoveAddress)) {
                                    addresses.remove(i);
                                    // Stepping i back after a removal makes the next pass check
                                    // the element that moved into slot i. For example, with [a,
                                    // a2], both matching: index 0 is removed, i becomes -1 then 0,
                                    // and a2 is checked at index 0.
                                    i--;
                                }
                            }
                        }
                        SystemConstant.ruleList = null;
                        SystemConstant.sceneList = null;
                        mHandler.sendEmptyMessage(7);
                    } else if (operate.equals("Excluded") && SystemConstant.isIncluding) {
                        // An exclusion that finishes during inclusion only cleans the aquarium
                        // lists; inclusion then restarts after 3000 ms through code 13.
                        for (int j = 0; j < SystemConstant.aquariumList.size(); j++) {
                            ArrayList<String> addresses = SystemConstant.aquariumList.get(j).getDeivices();
                            for (int i = 0; i < addresses.size(); i++) {
                                if (addresses.get(i).contains(preRemoveAddress)) {
                                    addresses.remove(i);
                                    i--;
                                }
                            }
                        }
                        mHandler.sendEmptyMessageDelayed(13, 3000);
                    } else if (operate.equals("Excluded") && SystemConstant.isRemoveFailedNode) {
                        // Removal of a failed node takes the same cleanup as a normal exclusion,
                        // and then clears its own flag.
                        for (int j = 0; j < SystemConstant.aquariumList.size(); j++) {
                            ArrayList<String> addresses = SystemConstant.aquariumList.get(j).getDeivices();
                            for (int i = 0; i < addresses.size(); i++) {
                                if (addresses.get(i).contains(preRemoveAddress)) {
                                    addresses.remove(i);
                                    i--;
                                }
                            }
                        }
                        SystemConstant.isRemoveFailedNode = false;
                        SystemConstant.ruleList = null;
                        SystemConstant.sceneList = null;
                        mHandler.sendEmptyMessage(7);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                break;
            // Firmware update progress is passed to the hub settings screen as what 3 with the
            // percentage in arg1, but only while that screen's handler exists.
            case 7:
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int percent = Integer.valueOf(jsonObject.getJSONObject("data").getString("percentage"));
                    if (HubSettingActivity.getHandler() != null) {
                        Message msg = HubSettingActivity.getHandler().obtainMessage();
                        msg.what = 3;
                        msg.arg1 = percent;
                        HubSettingActivity.getHandler().sendMessage(msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            // The checksum match result is passed on as what 4, with the text in obj.
            case 8:
                try {
                    JSONObject jsonObjectMd5 = new JSONObject(message);
                    String md5MatchResult = jsonObjectMd5.getJSONObject("data").getString("md5");
                    if (HubSettingActivity.getHandler() != null) {
                        Message msg = HubSettingActivity.getHandler().obtainMessage();
                        msg.what = 4;
                        msg.obj = md5MatchResult;
                        HubSettingActivity.getHandler().sendMessage(msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case 10:
                mHandler.sendEmptyMessage(17);
                break;
            default:
                break;
        }
    }

    /**
     * Non-cancellable notice that the box will reboot. Confirming drops the connection and leaves
     * the screen, since the box is about to go away.
     */
    private void showReboot() {
        final CustomsizeDialog customsizeDialog = new CustomsizeDialog(this);
        customsizeDialog.setTitle(R.string.dialog_title_alert);
        customsizeDialog.setCancelable(false);
        customsizeDialog.setContent(getString(R.string.activity_box_detail_reboot_soon));
        customsizeDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customsizeDialog.dismiss();
                disConnect();
                exit();
            }
        });
        customsizeDialog.show();
    }

    /**
     * Shows which device is in alarm. If the dialog is already open, the new alarm is not shown
     * until it is dismissed.
     */
    private void showAlarmDialog(DeviceBean deviceBean) {
        if (alarmDialog == null) {
            alarmDialog = new CustomsizeDialog(this);
            alarmDialog.setTitle(getString(R.string.dialog_title_alert));
            alarmDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alarmDialog.dismiss();
                }
            });
        }
        if (!alarmDialog.isShowing()) {
            alarmDialog.setContent(deviceBean.getName() + getString(R.string.activity_box_detail_dialog_alarm));
            alarmDialog.show();
        }
    }

    /**
     * Reloads the Manager fragment by calling its onResume directly; it relies on that fragment
     * being attached under its tag.
     */
    private void reFreshDeviceManagerFragment() {
        BoxDetailManagerFragment fragment = (BoxDetailManagerFragment) getSupportFragmentManager().findFragmentByTag("Manager");
        fragment.onResume();
    }

    private void hideDeviceDialog() {
        if (deviceDialog != null) {
            deviceDialog.dismiss();
        }
    }

    private AlreadyInIncludingDialog abortModeDialog;

    /**
     * Builds a fresh abort dialog each time code 5 runs. Its button asks the box to abort
     * inclusion or exclusion, and the box's abort mode event then dismisses it.
     */
    private void initAbortModeDialog() {
        abortModeDialog = new AlreadyInIncludingDialog(this);
        tv_content = (TextView) abortModeDialog.findViewById(R.id.tv_content);
        bt_positive = (Button) abortModeDialog.findViewById(R.id.bt_positive);
        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceManager.getInstance().AbortInclusionExclusion(connectionEntity);
            }
        });
        abortModeDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs on a background thread after a successful login (code 1004). It requests places,
     * devices, cameras and rules, then checks the box time zone, which leads either to code 0
     * (show the first screen) or to the time zone path.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlaceManager.getInstance().List(connectionEntity, 10);
                DeviceManager.getInstance().List(connectionEntity, 20);
                CameraManager.getInstance().List(connectionEntity, 30);
                RuleManager.getInstance().List(connectionEntity, new RuleManager.ListCallBack() {
                    @Override
                    public void onListResponseCallBack(int ret, ArrayList<Object> childList) {
                        if (ret == 0) {
                            // Only a successful rule reply replaces the shared rule list.
                            SystemConstant.ruleList = childList;
                        }
                    }
                }, 40);

                SystemManager.getInstance().GetTimeZone(connectionEntity, new SystemManager.GetTimeZone() {
                    @Override
                    public void onGetTimeZoneCallBack(String result) {
                        String hubTimezone = null;
                        String appTimeZone = null;
                        try {
                            hubTimezone = new JSONObject(result).getString("time_zone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A box reporting UTC gets the phone's time zone written to it. Any other
                        // zone, or a reply that cannot be parsed, counts as ready.
                        if (hubTimezone != null && hubTimezone.trim().toString().equals("UTC")) {
                            appTimeZone = TimeZoneUntil.getTimeZone();
                            // Every + in the phone's zone text is swapped for -, or every - for +,
                            // before being sent; for example, text containing +8 becomes -8. Text
                            // with neither sign gets a fixed value.
                            if (appTimeZone.contains("+")) {
                                appTimeZone = appTimeZone.replace("+", "-");
                            } else if (appTimeZone.contains("-")) {
                                appTimeZone = appTimeZone.replace("-", "+");
                            } else {
                                appTimeZone = "GTM-8:00";
                            }
                            final String finalAppTimeZone = appTimeZone;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("time_zone", finalAppTimeZone);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    SystemManager.getInstance().SetTimeZone(connectionEntity, jsonObject.toString(), new SystemManager.SetTimeZone() {
                                        @Override
                                        public void onSetTimeZoneCallBack(String result) {
                                            // Whatever the reply contains, code 1008 follows,
                                            // which shows a message whose button disconnects and
                                            // leaves.
                                            mHandler.sendEmptyMessage(1008);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // The connection counts as ready only on this branch, just before code
                            // 0 picks the default fragment and hides the connecting dialog.
                            connectionEntity.isConnect = true;
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                });
                // Called at the end of the worker thread, after the requests above have been
                // issued.
                connectionEntity.ableCheck();
            }
        }).start();
    }

    /**
     * Shows the include or exclude progress dialog. Both listeners are set again on every call, so
     * they capture the context passed this time.
     */
    private void showDeviceDialog(final Context context, String msg) {
        if (deviceDialog == null) {
            deviceDialog = new DetailLoadingDialog(context, R.style.dialog);
            deviceDialog.setCanceledOnTouchOutside(false);
        }
        // Cancel aborts the operation on the box, clears all include and exclude flags so later
        // events are ignored, and reloads the Manager fragment.
        deviceDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceDialog.dismiss();
                DeviceManager.getInstance().AbortInclusionExclusion(connectionEntity);
                SystemConstant.isIncluding = false;
                SystemConstant.isExcluding = false;
                SystemConstant.excludedCount = 0;
                reFreshDeviceManagerFragment();
            }
        });
        // When the dialog's timer runs out, an error alert replaces it.
        deviceDialog.setTimerOver(new DetailLoadingDialog.TimerOver() {
            @Override
            public void onTimerOver() {
                dialogActionErrorAlert(context);
            }
        });
        deviceDialog.setTitle(msg);
        deviceDialog.show();
    }

    /**
     * Non-cancellable timeout alert. Confirming performs the same abort and reset as the progress
     * dialog's Cancel.
     */
    private void dialogActionErrorAlert(Context context) {
        final CustomsizeDialog customsizeDialog = new CustomsizeDialog(context);
        customsizeDialog.setCancelable(false);
        customsizeDialog.setCanceledOnTouchOutside(false);
        customsizeDialog.setTitle(getString(R.string.dialog_title_alert));
        customsizeDialog.setContent(getString(R.string.dialog_action_error));
        customsizeDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceManager.getInstance().AbortInclusionExclusion(connectionEntity);
                SystemConstant.isIncluding = false;
                SystemConstant.isExcluding = false;
                SystemConstant.excludedCount = 0;
                reFreshDeviceManagerFragment();
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }

    // about box connect
    public void showConnectDialog(Context context, String msg) {
        // Created once and reused; the cancel action and the title are set again on every call.
        if (connectingDialog == null) {
            connectingDialog = new DetailLoadingDialog(context, R.style.dialog);
            connectingDialog.setCanceledOnTouchOutside(false);
        }
        // Cancelling while connecting closes the connection, marks the app as not running, drops
        // the cached lists, sets the alarm condition map to null and leaves the screen.
        connectingDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectingDialog.dismiss();
                disConnect();
                connectionEntity.isConnect = false;
                System.gc();
                isCancel = true;
                SystemConstant.isRunning = false;
                SystemConstant.ruleList = null;
                SystemConstant.sceneList = null;
                SystemConstant.scheduleList = null;
                DeviceConstant.alarmConditionBeanHashMap = null;
                exit();
            }
        });
        connectingDialog.setTitle(msg);
        connectingDialog.show();
    }


    public void hideConnectDialog() {
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
    }


    /**
     * Both overloads create the dialog when it does not exist yet, so a status callback arriving
     * before showConnectDialog can still set the title.
     */
    public void changeConnectDialog(Context context, int resourceId) {
        if (connectingDialog == null) {
            connectingDialog = new DetailLoadingDialog(context, R.style.dialog);
            connectingDialog.setCanceledOnTouchOutside(false);
        }
        connectingDialog.changeTitle(resourceId);
    }

    public void changeConnectDialog(Context context, String msg) {
        if (connectingDialog == null) {
            connectingDialog = new DetailLoadingDialog(context, R.style.dialog);
            connectingDialog.setCanceledOnTouchOutside(false);
        }
        connectingDialog.changeTitle(msg);
    }

    /**
     * Waiting dialog shown by handler code 11 with text from msg.obj and hidden by code 2, after
     * the place list reply.
     */
    private void showMessageWaitingDialog(Context context, String message) {
        if (messageWaitingDialog == null) {
            messageWaitingDialog = new CustomsizeDialog(context);
        }
        messageWaitingDialog.setLoadingText(message);
        messageWaitingDialog.show();
    }

    private void hideMessageWaitingDialog() {
        if (messageWaitingDialog != null) {
            messageWaitingDialog.dismiss();
        }
    }

    /**
     * isDestroyed needs API 17, hence the annotation. The check stops the dialog from being shown
     * on a window that is finishing or already gone.
     */
    @TargetApi(17)
    public void showConnectErrorDialog(Context context, String msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (connectErrorDialog == null) {
            connectErrorDialog = new CustomsizeDialog(context);
            connectErrorDialog.setTitle(getString(R.string.dialog_title_alert));
            connectErrorDialog.setCancelable(false);
        }
        connectErrorDialog.setContent(msg);
        // Confirming always disconnects and leaves, so each error shown here ends the session with
        // this box.
        connectErrorDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectErrorDialog.dismiss();
                disConnect();
                exit();
            }
        });
        connectErrorDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the box connection whenever the screen is destroyed, whatever the exit path.
        disConnect();
    }

    /**
     * Handles the codes posted by the callbacks above on the handler's looper. Numbers below 1000
     * come from this class and other screens; numbers from 1001 come from connection status
     * reports.
     */
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Data has loaded: tab state is reset so that the default fragment can be opened,
                // the cached lists are dropped, and the connecting dialog closes.
                case 0:
                    resetBottomMenuStatus(menuIndex);
                    menuIndex = -1;
                    lastIndex = 0;
                    SystemConstant.ruleList = null;
                    SystemConstant.sceneList = null;
                    SystemConstant.scheduleList = null;
                    setDefaultFragment();
                    hideConnectDialog();
                    break;
                // Opens Current for the aquarium in obj; arg1 is its position in the aquarium
                // list, so its drawer row is arg1 + 1. Clearing index 4 removes the More highlight
                // that Manager uses.
                case 1:
                    AquariumBean aquariumBeans = (AquariumBean) msg.obj;
                    SystemConstant.currentAquariumBean = aquariumBeans;
                    resetBottomMenuStatus(4);
                    switchCurrentFragment(aquariumBeans);
                    int position = msg.arg1;
                    menuItemAdapter.setHighLightIndex(position + 1);
                    break;
                case 2:
                    menuItemAdapter.creatAquariumMenu();
                    hideMessageWaitingDialog();
                    break;
                // Opens the progress dialog at the first step of an include or exclude. After the
                // first reset or removal, excludedCount is nonzero and further mode events do not
                // reopen it.
                case 3:
                    if (SystemConstant.excludedCount == 0) {
                        BoxDetailManagerFragment fragment = (BoxDetailManagerFragment) getSupportFragmentManager().findFragmentByTag("Manager");
                        fragment.hideLoadingDialog();
                        showDeviceDialog(BoxDetailActivity.this, getString(R.string.activity_box_detail_add_first));
                    }
                    break;
                // Retitles the progress dialog according to whether inclusion or exclusion is
                // running.
                case 4:
                    if (SystemConstant.isIncluding) {
                        deviceDialog.changeTitle(getString(R.string.activity_box_detail_dialog_adding));
                    }
                    if (SystemConstant.isExcluding) {
                        deviceDialog.changeTitle(getString(R.string.activity_box_detail_deleting));
                    }
                    break;
                // Closes any loading dialogs and shows the abort dialog, so the user can stop an
                // operation the box is still running.
                case 5:
                    hideConnectDialog();
                    hideLoadingDialog();
                    initAbortModeDialog();
                    abortModeDialog.show();
                    break;
                // Every supported device has been updated: inclusion ends, its counters are reset
                // and the Manager list is reloaded.
                case 6:
                    hideDeviceDialog();
                    showToast(getString(R.string.add_device_success));
                    SystemConstant.isIncluding = false;
                    SystemConstant.includingDeviceNum = 0;
                    SystemConstant.excludedCount = 0;
                    reFreshDeviceManagerFragment();
                    break;
                // Exclusion is done: dialogs close and the Manager list is reloaded without the
                // removed device.
                case 7:
                    hideDeviceDialog();
                    hideloadingDialog();
                    showToast(getString(R.string.remove_device_success));
                    SystemConstant.isExcluding = false;
                    reFreshDeviceManagerFragment();
                    break;
                case 8:
                    BoxDetailCurrentFragment currentFragment = (BoxDetailCurrentFragment) getSupportFragmentManager().findFragmentByTag("Current");
                    if (currentFragment != null) {
                        currentFragment.update();
                    }
                    break;
                case 9:
                    BoxDetailAllFragment allFragment = (BoxDetailAllFragment) getSupportFragmentManager().findFragmentByTag("All");
                    if (allFragment != null) {
                        allFragment.updateData();
                    }
                    break;
                case 10:
                    resetBottomMenuStatus(menuIndex);
                    switchMoreFragment(aquariumBean);
                    break;
                case 11:
                    String text = (String) msg.obj;
                    showMessageWaitingDialog(BoxDetailActivity.this, text);
                    break;
                // Connection timeout for a call. When connectionEntity keeps a countdown list,
                // only ids still in it lead to the disconnect error; others are ignored. If there
                // is no list, the error is shown.
                case 1001:
                    hideConnectDialog();
                    String callid = (String) msg.obj;
                    if (connectionEntity.countdowns != null) {
                        if (connectionEntity.countdowns.contains(callid)) {
                        } else {
                            break;
                        }
                    }
                    hideloadingDialog();
                    showConnectErrorDialog(BoxDetailActivity.this, getString(R.string.dialog_content_disconnect));
                    break;
                case 1006:
                    hideConnectDialog();
                    showConnectErrorDialog(BoxDetailActivity.this, getString(R.string.activity_box_detail_disconnect));
                    break;
                // Reconnecting: any open error dialog is replaced by the connecting dialog with
                // the reconnect title.
                case 1007:
                    if (connectErrorDialog != null && connectErrorDialog.isShowing()) {
                        connectErrorDialog.dismiss();
                    }
                    showConnectDialog(BoxDetailActivity.this, getString(R.string.activity_box_detail_reconnect));
                    break;
                case 1008:
                    showConnectErrorDialog(BoxDetailActivity.this, getString(R.string.activity_box_detail_settimezone));
                    break;
                // Login succeeded: data loading starts and this box is stored as the last one
                // connected.
                case 1004:
                    getData();
                    SharedUtil.getInstance().writeLastConnect(currentBoxBean.getUid());
                    break;
                case 1005:
                    hideConnectDialog();
                    showConnectErrorDialog(BoxDetailActivity.this, getString(R.string.activity_box_detail_username_error));
                    break;
                case 12:
                    hideDeviceDialog();
                    break;
                // Second inclusion step: the title changes and inclusion restarts on a background
                // thread, but only while inclusion is still active after the 3000 ms delay.
                case 13:
                    if (SystemConstant.isIncluding) {
                        deviceDialog.changeTitle(getString(R.string.activity_box_detail_add_second));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DeviceManager.getInstance().StartInclude(connectionEntity);
                            }
                        }).start();
                    }
                    break;
                case 14:
                    deviceDialog.changeTitle(getString(R.string.activity_box_detail_reset));
                    break;
                case ALARM:
                    DeviceBean deviceBean = (DeviceBean) msg.obj;
                    showAlarmDialog(deviceBean);
                    break;
                case UPDATING:
                    showReboot();
                    break;
                // Runs only while a failed-node removal is pending. The flag is cleared here, so a
                // repeated message does nothing.
                case REMOVEFAILED:
                    if (SystemConstant.isRemoveFailedNode) {
                        hideDeviceDialog();
                        hideloadingDialog();
                        showLongToast(getString(R.string.activity_box_detail_delete_failed));
                        SystemConstant.isRemoveFailedNode = false;
                        reFreshDeviceManagerFragment();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
