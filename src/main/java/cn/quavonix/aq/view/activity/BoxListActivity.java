/*
 * Runs the main list screen: box entries from the shared SystemConstant.boxBeanList, a banner
 * slider, a toolbar and a left drawer menu. onCreate sets up the toolbar, drawer, update check,
 * list and slider in that order, then reports the box uids to ISPTool. onResume refreshes the
 * title and drawer from SystemConstant.loginStatus and leaves edit mode. Adding, editing and
 * deleting go through BoxModifyActivity, started for a result with a "flag" extra.
 * onActivityResult applies the returned BoxBean or position to the shared list, then refreshes the
 * adapter. Opening a box starts BoxDetailActivity and finishes this screen, and pressing back
 * twice within two seconds ends the process.
 */
package cn.quavonix.aq.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.BoxListAdapter;
import cn.quavonix.aq.adapter.BoxListMenuItemAdapter;
import cn.quavonix.aq.bean.BannerInfo;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.bean.LvMenuItem;
import cn.quavonix.aq.customize.AddBoxPopupWindow;
import cn.quavonix.aq.isp.ISPTool;
import cn.quavonix.aq.util.NetworkTool;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.util.UpdateManager;
import cn.quavonix.aq.view.activity.base.BaseActivity;
import cn.quavonix.qrcode.view.CaptureActivity;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.P2PCam264.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxListActivity extends BaseActivity implements ViewPagerEx.OnPageChangeListener, BaseSliderView.OnSliderClickListener {

    /**
     * Request codes also serve as the "flag" extra that tells BoxModifyActivity which mode to open
     * in. onActivityResult matches the returned result code against these same values, so a child
     * activity's result is applied only when it finishes with one of them.
     */
    private final int REQUESTCODE_IPUTADDBOX = 1;
    private final int REQUESTCODE_LANSEARCHADDBOX = 6;
    private final int REQUESTCODE_MODIFYBOX = 2;
    private final int REQUESTCODE_DELETEBOX = 3;
    private final int REQUESTCODE_LOGIN = 4;
    private final int REQUESTCODE_QRCODE = 5;
    private final int RESULTCODE_SUCCESS = 0;
    /**
     * Equal to Activity.RESULT_OK (-1). onActivityResult checks for it only on the QR scan
     * request.
     */
    private final int RESULTCODE_BACKPRESSED = -1;
    /**
     * Message what value posted by the drawer header click and handled in mHandler.
     */
    private final int HeaderClicked = 1;

    private ListView lv_boxlist;
    private BoxListAdapter mBoxListAdapter;

    /**
     * Starts as a reference to the shared SystemConstant.boxBeanList, so adds and removals made
     * here are seen through SystemConstant as well. onResume reassigns it in case that shared list
     * was replaced.
     */
    private ArrayList<BoxBean> boxBeanList = SystemConstant.boxBeanList;
    /**
     * Filled once by getNewBannerInfo and read by initView to build one slider page per entry.
     */
    private ArrayList<BannerInfo> bannerInfoList = new ArrayList<>();  //Banner信息链表

    private RelativeLayout rl_app_setting;

    /**
     * Shared click handler given to BoxListAdapter. The clicked view's id picks the action, and
     * for row, connect and edit clicks the view's tag carries the BoxBean.
     */
    private View.OnClickListener mOnTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_boxlayout:
                case R.id.connect_text:
                    BoxBean connectBean = (BoxBean) v.getTag();
                    // Passing either network check is enough to open the detail screen. This
                    // activity then finishes, which removes it from the back stack.
                    if (NetworkTool.getInstance().isOpenNetwork(BoxListActivity.this)) {
                        Intent intent = new Intent(BoxListActivity.this, BoxDetailActivity.class);
                        intent.putExtra("BoxBean", connectBean);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else if (NetworkTool.getInstance().isWifiConnected(BoxListActivity.this)) {
                        Intent intent = new Intent(BoxListActivity.this, BoxDetailActivity.class);
                        intent.putExtra("BoxBean", connectBean);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        showToast(getString(R.string.network_error));
                    }
                    break;
                case R.id.edit_text:   //编辑盒子
                    // Editing and adding both require a login. loginStatus 0 is the logged-out
                    // state, as resumToolBar shows by putting the login title up for it.
                    if (SystemConstant.loginStatus == 0) {
                        showToast(getString(R.string.operate_befor_login));
                        return;
                    }
                    BoxBean editBean = (BoxBean) v.getTag();
                    Intent intent_modify = new Intent(BoxListActivity.this, BoxModifyActivity.class);
                    intent_modify.putExtra("flag", REQUESTCODE_MODIFYBOX);
                    intent_modify.putExtra("BoxBean", editBean);
                    // Scans every entry and keeps the last index whose uid matches. For uids A, B,
                    // A with A edited, this yields 2. With no match, position stays -1 and is sent
                    // as is.
                    int position = -1;
                    for (int i = 0; i < boxBeanList.size(); i++) {
                        if (editBean.getUid().equals(boxBeanList.get(i).getUid())) {
                            position = i;
                        }
                    }
                    intent_modify.putExtra("position", position);
                    startActivityForResult(intent_modify, REQUESTCODE_MODIFYBOX);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                case R.id.rl_addlayout:
                    if (SystemConstant.loginStatus == 0) {
                        showToast(getString(R.string.operate_befor_login));
                        return;
                    }
                    // In MODE 1 the list is capped at two boxes. With two entries, 2 >= 2 holds
                    // and only the toast appears.
                    if (SystemConstant.MODE == 1 && boxBeanList.size() >= 2) {
                        showToast(getString(R.string.boxlist_num_max));
                        return;
                    }
                    initMyPopupWindow();
                    break;
            }
        }
    };

    private Toolbar toolbar;
    private DrawerLayout mDrawer;
    private List<LvMenuItem> mItems;
    private RelativeLayout rl_header;

    private ListView left_menu;

    private UpdateManager updateManager;

    private TextView navUsername;
    private ImageView navHeadIcon;
    private BoxListMenuItemAdapter menuItemAdapter;

    /**
     * Handles drawer menu rows. The tag is read as the row index, and the cases follow the order
     * of mItems built in setUpDrawer, so reordering that list needs the same change here.
     */
    private View.OnClickListener OnLeftMenuOnClickedLitener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            System.out.println("position=" + position);
            switch (position) {
                case 0:
                    //打开摄像机实时视频
                    Intent splashIntent = new Intent(BoxListActivity.this, MainActivity.class);
                    startActivity(splashIntent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                case 1:
                    // Rows 1 to 3 each hand a fixed web address to whatever app handles
                    // ACTION_VIEW.
                    Intent resourceIntent = new Intent();
                    resourceIntent.setAction(Intent.ACTION_VIEW);
                    Uri resource_url = Uri.parse("http://bbs.vendor.example/forum.php?gid=54");
                    resourceIntent.setData(resource_url);
                    startActivity(resourceIntent);
                    break;
                case 2:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://www.vendor.example/ecshop/mobile/");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                case 3:
                    Intent bbsIntent = new Intent();
                    bbsIntent.setAction(Intent.ACTION_VIEW);
                    Uri bbs_url = Uri.parse("http://bbs.vendor.example");
                    bbsIntent.setData(bbs_url);
                    startActivity(bbsIntent);
                    break;
                case 4:
                    // Row 4 calls the inherited exit().
                    exit();
                    break;
            }
        }
    };
    private SliderLayout sliderLayout;
    /**
     * Edit mode flag, toggled from the toolbar and mirrored into the adapter. resetModifyStatus
     * turns it off on each resume.
     */
    private boolean isModify = false;
    private Menu menu;
    private AddBoxPopupWindow addBoxPopupWindow;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == boxBeanList.size()) {
                initMyPopupWindow();
                return;
            }
            if (isModify == true) {
                BoxBean boxBean = boxBeanList.get(position);
                Intent intent = new Intent(BoxListActivity.this, BoxModifyActivity.class);
                intent.putExtra("flag", REQUESTCODE_MODIFYBOX);
                intent.putExtra("BoxBean", boxBean);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUESTCODE_MODIFYBOX);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                if (NetworkTool.getInstance().isOpenNetwork(BoxListActivity.this)) {
                    BoxBean boxBean = boxBeanList.get(position);
                    Intent intent = new Intent(BoxListActivity.this, BoxDetailActivity.class);
                    intent.putExtra("BoxBean", boxBean);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else if (NetworkTool.getInstance().isWifiConnected(BoxListActivity.this)) {
                    BoxBean boxBean = boxBeanList.get(position);
                    Intent intent = new Intent(BoxListActivity.this, BoxDetailActivity.class);
                    intent.putExtra("BoxBean", boxBean);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    showToast(getString(R.string.network_error));
                }
            }
        }
    };
    /**
     * Toolbar menu actions: edit toggles edit mode, and message opens the friends screen when a
     * network is available.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            String msg = "";
            switch (menuItem.getItemId()) {

                case R.id.action_edit:
                    // Flips edit mode and pushes the new state to the adapter in the same step, so
                    // the flag and the list stay in agreement.
                    isModify = !isModify;
                    mBoxListAdapter.startModify(isModify);
                    break;

                case R.id.action_message:
                    // The friends screen needs a network. Unlike opening a box, only isOpenNetwork
                    // is checked here, not the Wi-Fi fallback.
                    if (NetworkTool.getInstance().isOpenNetwork(getApplicationContext())) {
                        Intent intent = new Intent(BoxListActivity.this, FriendActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {

                        // 没有网络
                        showToast(getString(R.string.network_error));


                    }
                    break;

                default:
                    break;
            }

            if (!msg.equals("")) {
                Toast.makeText(BoxListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            // Returns true for every item, which marks the click as handled.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. setBar needs the content view, setUpDrawer needs left_menu found by
        // setDrawer, and initView must create sliderLayout before onResume starts its auto cycle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boxlist);
        setBar();
        setDrawer();
        setUpDrawer();
        checkUpdate();
        initView();
        // Reports the current box uids once for each creation of this activity.
        changeIsp();

    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come before getSupportActionBar below, which returns the bar
        // built from this toolbar.
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        // The navigation button opens the drawer. mDrawer is assigned later in setDrawer, which
        // works because it is only read when the button is clicked.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawer.openDrawer(Gravity.START);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitleClickListener();
        // Counts the toolbar's children at this point, so views added later are not animated.
        initToolBarAnimate();
    }

    /**
     * Builds a fresh popup on every call and stores it in addBoxPopupWindow, so itemsOnClick
     * dismisses the one currently shown. It is anchored to the bottom centre of R.id.main.
     */
    private void initMyPopupWindow() {
        addBoxPopupWindow = new AddBoxPopupWindow(this, itemsOnClick);
        addBoxPopupWindow.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup is dismissed before any choice is acted on, including ids not handled
            // below.
            addBoxPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_input:
                    // Manual entry opens BoxModifyActivity with flag 1, and its result comes back
                    // to onActivityResult.
                    Intent i = new Intent(BoxListActivity.this, BoxModifyActivity.class);
                    i.putExtra("flag", REQUESTCODE_IPUTADDBOX);
                    startActivityForResult(i, REQUESTCODE_IPUTADDBOX);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                case R.id.btn_qrcode:
                    Intent qrcodeIntent = new Intent(BoxListActivity.this, CaptureActivity.class);
                    // The scanner's result is handled in onActivityResult under
                    // REQUESTCODE_QRCODE.
                    startActivityForResult(qrcodeIntent, REQUESTCODE_QRCODE);
                    break;
                case R.id.btn_lan_search:
                    // LAN search needs Wi-Fi. Without it, NetworkTool.setNetworkMethod is called
                    // instead of opening the search.
                    if (NetworkTool.getInstance().isWifiConnected(BoxListActivity.this)) {
                        Intent lanSearchIntent = new Intent(BoxListActivity.this, BoxModifyActivity.class);
                        lanSearchIntent.putExtra("flag", REQUESTCODE_LANSEARCHADDBOX);
                        startActivityForResult(lanSearchIntent, REQUESTCODE_LANSEARCHADDBOX);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        NetworkTool.getInstance().setNetworkMethod(BoxListActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void setDrawer() {
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_menu = (ListView) findViewById(R.id.left_menu);
    }

    private void setUpDrawer() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // The header is added before setAdapter, which older ListView versions require. rl_header
        // is then looked up inside that header.
        left_menu.addHeaderView(inflater.inflate(R.layout.header_just_username, left_menu, false));
        rl_header = (RelativeLayout) left_menu.findViewById(R.id.rl_header);
        mItems = new ArrayList<>(Arrays.asList(new LvMenuItem(R.drawable.camera_icon, getString(R.string.camera)),  //实时录播

                new LvMenuItem(R.drawable.resource_icon, getString(R.string.boxdetail_leftmenu_resource)),  //资源中心

                new LvMenuItem(R.drawable.market_icon, getString(R.string.boxdetail_leftmenu_shop)),         //保护盒商城

                new LvMenuItem(R.drawable.bbs_icon, getString(R.string.boxdetail_leftmenu_bbs)),             //创意论坛

                new LvMenuItem(R.drawable.exit_icon, getString(R.string.boxdetail_leftmenu_exit))));         //退出登录

        menuItemAdapter = new BoxListMenuItemAdapter(this, mItems);
        left_menu.setAdapter(menuItemAdapter);
        // Positions in mItems line up with the cases in OnLeftMenuOnClickedLitener, which the
        // adapter receives here as its click listener.
        menuItemAdapter.setOnClickListener(OnLeftMenuOnClickedLitener);

        rl_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is routed through mHandler, which closes the drawer before opening the
                // next screen.
                mHandler.sendEmptyMessage(HeaderClicked);
            }
        });
    }


    private void setTitleClickListener() {
        try {
            // Reads Toolbar's private mTitleTextView by reflection to make the title clickable. If
            // the field is missing or holds null, the exception is caught and printed, and the
            // title stays without a listener.
            Field titleField = Toolbar.class.getDeclaredField("mTitleTextView");
            titleField.setAccessible(true);
            TextView barTitleView = (TextView) titleField.get(toolbar);
            barTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged out, the title opens login; when logged in, it opens the drawer.
                    if (SystemConstant.loginStatus == 0) {
                        openCountLoginActivity();
                    } else {
                        mDrawer.openDrawer(Gravity.START);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCountLoginActivity() {
        Intent intent = new Intent(BoxListActivity.this, CountActivity.class);
        intent.putExtra("flag", REQUESTCODE_LOGIN);
        // Login starts with flag 4 and request code 4. For result code 4, onActivityResult only
        // refreshes the list.
        startActivityForResult(intent, REQUESTCODE_LOGIN);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void initToolBarAnimate() {
        // The toolbar starts 300 px above its place and fully transparent, then slides and fades
        // in over 1000 ms. Each child starts a further 300 px up within it and slides down over
        // 800 ms after a 500 ms delay.
        int noOfChild = toolbar.getChildCount();
        toolbar.setAlpha(0);
        toolbar.setTranslationY(-300);
        toolbar.animate().setDuration(1000).translationY(0).alpha(1);
        for (int i = 0; i < noOfChild; i++) {
            View view = toolbar.getChildAt(i);
            view.setTranslationY(-300);
            view.animate().setStartDelay(500).setDuration(800).translationY(0);
        }
    }

    private void checkUpdate() {
        updateManager = new UpdateManager(this);
        updateManager.geUpdateInfo(1);
    }

    private void getNewBannerInfo(Context context) {
        //获得SharedPreferences对象
        SharedPreferences sp = context.getSharedPreferences(
                "AQProject", MODE_PRIVATE);
        // Uses the JSON cached under bannerInfo in the AQProject preferences, or three built-in
        // entries when nothing is stored.
        String bannerinfo = sp.getString("bannerInfo", null);
        if (bannerinfo == null) {   //默认Banner内容
            bannerinfo = "[" +
                    "{\"imageUrl\": \"" + SystemConstant.banner_image_host + "/AQ/Banner/1.jpg\"," +
                    "\"title\": \"热带鱼的养殖\"," +
                    "\"linkUrl\": \"http://www.sina.com\"}," +

                    "{\"imageUrl\": \"" + SystemConstant.banner_image_host + "/AQ/Banner/2.jpg\"," +
                    "\"title\": \"热带鱼的观赏价值\"," +
                    "\"linkUrl\": \"http://www.baidu.com\"}," +

                    "{\"imageUrl\": \"" + SystemConstant.banner_image_host + "/AQ/Banner/3.jpg\"," +
                    "\"title\": \"小丑鱼的养殖\"," +
                    "\"linkUrl\": \"http://www.qq.com\"}]"; //Banner信息列表
        }
        try {
            // Each element is turned back into JSON text and handed to BannerInfo's String
            // constructor. A parse error ends the loop, keeping any entries added before it, and
            // is only printed.
            JSONArray bannerArray = new JSONArray(bannerinfo);  //构造JSONArray
            int lenth = bannerArray.length();
            for (int i = 0; i < lenth; i++) {
                JSONObject jsonObject = new JSONObject(bannerArray.get(i).toString());
                BannerInfo bannerInfo = new BannerInfo(jsonObject.toString());
                // Entries are appended, not replaced. The list starts empty and this method runs
                // once, from initView.
                bannerInfoList.add(bannerInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        lv_boxlist = (ListView) findViewById(R.id.lv_boxlist);
        // Row clicks go to mOnTextOnClickListener through the adapter. The adapter is refreshed
        // after each activity result.
        mBoxListAdapter = new BoxListAdapter(this);
        mBoxListAdapter.setOnItemClickListener(mOnTextOnClickListener);
        lv_boxlist.setAdapter(mBoxListAdapter);

        // Banners must be loaded before the loop below builds one slider page per entry.
        getNewBannerInfo(this);  //读取Banner信息

        sliderLayout = (SliderLayout) findViewById(R.id.sliderlayout);
        for (BannerInfo bannerInfo : bannerInfoList) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .description(bannerInfo.getTitle())
                    .empty(R.drawable.banner_info)
                    .image(bannerInfo.getImageUrl())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            //add your extra information
            textSliderView.bundle(new Bundle());
            // Each page carries its link in its bundle under "extra", and onSliderClick reads it
            // back from there.
            textSliderView.getBundle()
                    .putString("extra", bannerInfo.getLinkUrl());
            sliderLayout.addSlider(textSliderView);
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Pages advance every 4000 ms once startAutoCycle runs in onResume, and onStop stops the
        // cycle.
        sliderLayout.setDuration(4000);
        sliderLayout.addOnPageChangeListener(this);

        navUsername = (TextView) findViewById(R.id.nav_username);
        navHeadIcon = (ImageView) findViewById(R.id.nav_headIcon);

        rl_app_setting = (RelativeLayout) findViewById(R.id.rl_app_setting);
        // Opens the app settings screen, with no login check.
        rl_app_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BoxListActivity.this, AppSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }

    /**
     * Opens any URL string with ACTION_VIEW in whichever app handles it.
     */
    private void switchToBrowser(String linkUrl) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(linkUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on the result code, which the child activities set to a request code value.
        // Code 1 appends a new BoxBean, 2 replaces the entry at the returned position, 3 removes
        // that entry, and 4 changes nothing.
        if (resultCode == REQUESTCODE_IPUTADDBOX) {
            BoxBean boxBean = data.getParcelableExtra("BoxBean");
            boxBeanList.add(boxBean);
        } else if (resultCode == REQUESTCODE_MODIFYBOX) {
            BoxBean boxBean = data.getParcelableExtra("BoxBean");
            int position = data.getIntExtra("position", -1);
            // Removing and then inserting at the same index replaces the entry in place. For
            // position 1 in [A, B, C] with B2 returned, the list becomes [A, B2, C].
            boxBeanList.remove(position);
            boxBeanList.add(position, boxBean);
        } else if (resultCode == REQUESTCODE_DELETEBOX) {
            int position = data.getIntExtra("position", -1);
            boxBeanList.remove(position);
        } else if (resultCode == REQUESTCODE_LOGIN) {
            //不进行任何操作
        } else if (requestCode == REQUESTCODE_QRCODE && resultCode == RESULTCODE_BACKPRESSED) {
            // Reached only for request 5 with result code -1, and only after none of the result
            // code checks above matched.
            switchToAddActivityByQrcode(data);
        }
        // Runs for every result, including unmatched ones, so the list view always reflects
        // boxBeanList.
        mBoxListAdapter.notifyDataSetChanged();
    }

    private void switchToAddActivityByQrcode(Intent data) {
        // Forwards the scanned text as the uid extra into manual add mode, so the outcome comes
        // back under REQUESTCODE_IPUTADDBOX like a manual add.
        String result = data.getStringExtra("QRCODERESULT");
        Intent intent = new Intent(BoxListActivity.this, BoxModifyActivity.class);
        intent.putExtra("uid", result);
        intent.putExtra("flag", REQUESTCODE_IPUTADDBOX);
        startActivityForResult(intent, REQUESTCODE_IPUTADDBOX);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only action bar menus get icons in the overflow; other panels open unchanged.
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            setOverflowIconVisiable(menu);
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Sets a flag on the support library's internal menu class by reflection so that overflow items show
     * their icons. If the class or field is absent, the listed exceptions are printed and the menu
     * opens without icons.
     */
    public void setOverflowIconVisiable(Menu menu) {
        try {
            Field field = Class.forName("android.support.v7.view.menu.MenuBuilder")
                    .getDeclaredField("mOptionalIconsVisible");
            if (field != null) {
                field.setAccessible(true);
                // Sets the flag on the menu passed in. When that menu is not a MenuBuilder,
                // Field.set throws IllegalArgumentException, which is caught and printed.
                field.set(menu, true);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // inflate menu
        getMenuInflater().inflate(R.menu.menu_toolbar, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        System.out.println("BoxListActivity OnResume！");
        // The title and drawer follow SystemConstant.loginStatus each time the screen returns, so
        // a login or logout done on another screen shows here.
        resumToolBar(SystemConstant.loginStatus);
        resumDrawer(SystemConstant.loginStatus);
        // Re-reads the shared list, so this field follows SystemConstant.boxBeanList if it was
        // replaced while the screen was away.
        boxBeanList = SystemConstant.boxBeanList;
        // Edit mode never survives leaving and returning to the screen.
        resetModifyStatus();
        //轮播启动
        sliderLayout.startAutoCycle();
        super.onResume();
    }

    public void changeIsp() {
        ArrayList<String> uids = new ArrayList<>();
        // A null shared list is treated as empty, so ISPTool still receives an empty uid list.
        if (SystemConstant.boxBeanList != null) {
            for (BoxBean boxBean : SystemConstant.boxBeanList) {
                uids.add(boxBean.getUid());
            }
        }
        ISPTool.getInstance().changeEvent(uids, 0L);

    }

    /**
     * Clears the flag and always sets the adapter to non-edit mode, even when it was already off.
     */
    private void resetModifyStatus() {
        if (isModify) {
            isModify = !isModify;
        }
        mBoxListAdapter.startModify(false);
    }

    /**
     * When logged out, the drawer header shows the login title and the default head image. When
     * logged in, it shows the nickname and sets the toolbar navigation icon rather than the header
     * image.
     */
    private void resumDrawer(int status) {
        if (status == 0) {
            navUsername.setText(getString(R.string.title_login));
            navHeadIcon.setImageResource(R.drawable.head_icon);
        } else {
            navUsername.setText(SystemConstant.nickname);
            toolbar.setNavigationIcon(R.drawable.head_icon);
        }
    }

    /**
     * Both states set the same head icon for navigation; only the title differs.
     */
    private void resumToolBar(int status) {
        if (status == 0) {
            toolbar.setTitle(getString(R.string.title_login));
            toolbar.setNavigationIcon(R.drawable.head_icon);
        } else {
            toolbar.setTitle(SystemConstant.nickname);
            toolbar.setNavigationIcon(R.drawable.head_icon);
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("BoxListActivity onDestroy！");
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        System.out.println("BoxListActivity onStop！");
        //停止轮播
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only with the drawer closed does a press count toward
        // the two-press exit.
        if (mDrawer.isDrawerOpen(Gravity.START)) {
            mDrawer.closeDrawers();
        } else {
            exitBy2Click();
        }
    }

    private void leftMenuHeaderClicked() {
        // Only loginStatus 1 opens account settings; any other value opens login.
        if (SystemConstant.loginStatus == 1) {
            Intent intent = new Intent(BoxListActivity.this, CountSettingActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            openCountLoginActivity();
        }
    }

    private String verN2Str() {
        int ver = P2PTunnelAPIs.P2PTunnel_Version();
        String strVer = "";
        strVer = String.format("%d.%d.%d.%d",
                ((ver >> 24) & 0xFF), ((ver >> 16) & 0xFF),
                ((ver >> 8) & 0xFF), ((ver >> 0) & 0xFF));

        return strVer;
    }

    /**
     * Static, so it is shared by all instances, and it is written both on the UI thread and on the
     * Timer thread.
     */
    private static Boolean isExit = false;

    /**
     * The first press sets isExit, shows a toast and schedules a reset after 2000 ms. A second
     * press before that reset calls System.exit(0), which ends the whole process rather than just
     * this activity. Each first press creates its own Timer.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, R.string.activity_box_list_exit_by_two, Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            System.exit(0);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Concatenating with an empty string turns the stored extra into a String, so a missing
        // value becomes the text null.
        switchToBrowser(slider.getBundle().get("extra") + "");
    }

    /**
     * A no-argument Handler binds to the constructing thread's Looper. As a field initialised with
     * the activity, that is the main thread, so handleMessage may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HeaderClicked:
                    // Closes the drawer first, so it is already shut when the user returns from
                    // the next screen.
                    mDrawer.closeDrawers();
                    leftMenuHeaderClicked();
                    break;

                case 0:
                    String str = (String) msg.obj;
                    showToast(str);
                    break;
            }
        }
    };

}
