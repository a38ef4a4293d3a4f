/*
 * Hosts a three-page ViewPager (conversation list, friend list, nearby people) with bottom tabs,
 * and keeps the friend and nearby data that those pages show. onCreate logs the user in to the IM
 * SDK, reads the stored location and sends the friend-list, location-update and nearby requests
 * through NetworkInteractUtil. Every reply comes back to onNetworkInteractOver, tagged by a type
 * string, which refills the static collections nearByPeoples, groups and childs, syncs friends
 * into ContactSqlManager and refreshes the fragments by their fixed page index. "cn.aq.addfriend"
 * and "cn.aq.removefriend" broadcasts start addFriend or removeFriend, and each successful result
 * is announced again with a ".result" action.
 */
package cn.quavonix.aq.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.FriendBean;
import cn.quavonix.aq.bean.GroupBean;
import cn.quavonix.aq.bean.NearByPeople;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.LocationUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;
import cn.quavonix.aq.view.fragment.FriendFragment;
import cn.quavonix.aq.view.fragment.NearByFragment;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.kitsdk.ECDeviceKit;
import com.yuntongxun.kitsdk.beans.ECAuthParameters;
import com.yuntongxun.kitsdk.custom.provider.conversation.ECCustomConversationListUIProvider;
import com.yuntongxun.kitsdk.customsize.AQContactActivity;
import com.yuntongxun.kitsdk.db.ContactSqlManager;
import com.yuntongxun.kitsdk.db.IMessageSqlManager;
import com.yuntongxun.kitsdk.fragment.ConversationListFragment;
import com.yuntongxun.kitsdk.listener.OnConnectSDKListener;
import com.yuntongxun.kitsdk.ui.chatting.model.ECConversation;
import com.yuntongxun.kitsdk.ui.group.model.ECContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendActivity extends BaseActivity implements ConversationListFragment.OnUpdateMsgUnreadCountsListener,
        INetworkInteractUtil, ECCustomConversationListUIProvider {
    private LinearLayout main;
    private LinearLayout llContent;

    private ViewPager vpRuleStep;
    private LinearLayout ruleBottom;

    private Toolbar toolbar;

    /**
     * Public static, so any class can reach these without a reference to the activity; onCreate
     * replaces all three with new empty collections, and the network callbacks clear and refill
     * them in place.
     */
    public static ArrayList<NearByPeople> nearByPeoples;
    public static ArrayList<GroupBean> groups;
    /**
     * Maps a group id to that group's friends; GETFRIEND adds one entry per group in the same pass
     * that appends the group to groups, so the keys match the ids in groups.
     */
    public static HashMap<String, ArrayList<FriendBean>> childs;

    /**
     * Reads mFragments only when the pager asks for it, so the list must already be filled;
     * onCreate calls initialFragments before setAdapter. The last three overrides only delegate to
     * the superclass.
     */
    private FragmentPagerAdapter viewpagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }
    };

    private NetworkInteractUtil networkInteractUtil;

    /**
     * The add order fixes the page indexes: 0 conversations, 1 friends, 2 nearby.
     * onNetworkInteractOver casts mFragments.get(1) and get(2) by these positions, so reordering
     * breaks those casts.
     */
    private void initialFragments() {
        ConversationListFragment conversationList = new ConversationListFragment();
        FriendFragment friendFragment = new FriendFragment();
        NearByFragment nearByFragment = new NearByFragment();
        mFragments.add(conversationList);
        mFragments.add(friendFragment);
        mFragments.add(nearByFragment);
    }

    /**
     * Each tab sets currentIndex and the pager page to the same index; onPageSelected also updates
     * currentIndex when the user swipes instead.
     */
    private View.OnClickListener mBottomOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_chat:
                    currentIndex = 0;
                    vpRuleStep.setCurrentItem(0);
                    break;
                case R.id.rl_friend:
                    currentIndex = 1;
                    vpRuleStep.setCurrentItem(1);
                    break;
                case R.id.rl_nearby:
                    currentIndex = 2;
                    vpRuleStep.setCurrentItem(2);
                    break;
            }
        }
    };

    private RelativeLayout rlNearby;
    private ImageView ivNearby;
    private TextView tvNearby;


    private RelativeLayout rlFriend;
    private ImageView ivFriend;
    private TextView tvFriend;

    private RelativeLayout rlChat;
    private ImageView ivChat;
    private TextView tvChat;

    /**
     * Index of the visible page, 0 to 2; the NEARBY reply stops the nearby page's refresh only
     * when this is 2.
     */
    private int currentIndex;

    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        // Created before the fragments and before any request, so the reply handlers always find
        // non-null collections to clear.
        nearByPeoples = new ArrayList<>();
        groups = new ArrayList<>();
        childs = new HashMap<>();

        setBar();

        assignViews();
        initialFragments();
        initListener();
        vpRuleStep.setAdapter(viewpagerAdapter);
        // Must exist before updateLocation below, which sends all of its requests through it.
        networkInteractUtil = new NetworkInteractUtil(this);
        connectIM(SharedUtil.getInstance().readUserId());

        // Hidden again when the NEARBY reply arrives, or in updateLocation when the stored
        // location cannot be read.
        loadingDialog();
        updateLocation();
        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction("cn.aq.addfriend");
        mFilter.addAction("cn.aq.removefriend");

        // Only senders holding the given permission can deliver these actions; the receiver is
        // unregistered in onDestroy.
        registerReceiver(myReceiver, mFilter, "cn.quavonix.aq.permission.FRIEND", null);
    }

    /**
     * Logs in with FORCE_LOGIN and normal auth. The listener only prints messages or shows toasts
     * and changes no state of this activity.
     */
    public void connectIM(String userId){
        ECAuthParameters loginAuthParam = new ECAuthParameters();
        loginAuthParam.setAppKey("YOUR_APP_KEY");
        loginAuthParam.setUserId(userId);
        loginAuthParam.setAppToken("YOUR_APP_TOKEN");
        loginAuthParam.setLoginMode(ECInitParams.LoginMode.FORCE_LOGIN);
        loginAuthParam.setLoginType(ECInitParams.LoginAuthType.NORMAL_AUTH);

        ECDeviceKit.login(loginAuthParam, new OnConnectSDKListener() {
            @Override
            public void onDisconnect(ECError error) {
                System.out.println("Connect Error");
            }

            @Override
            public void onConnect() {
                System.out.println("Connect IM");
            }

            @Override
            public void onConnectState(ECDevice.ECConnectState state, ECError error) {
                // On CONNECT_FAILED, error code 175004 gets its own toast, and any other code gets
                // the generic chat-login failure toast.
                if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
                    if (error.errorCode == 175004) {
                        showToast("账号异地登陆!");
                    } else {
                        System.out.println("登录失败!");
                        showToast("聊天登陆失败!");
                    }
                } else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                    System.out.println("登录成功!");
                }
            }
        });
    }

    /**
     * Builds two bodies from the stored location. For latitude 31.2 and longitude 121.5,
     * nearByLocation is {"latitude":31.2,"longitude":121.5} and location wraps it as
     * {"location":{...}}. It then sends three requests: friends with an empty body, the location
     * update and the nearby search.
     */
    public void updateLocation(){
        double la = 0;
        double lo = 0;

        // 获取地理位置
        JSONObject getLocation = LocationUtil.getInstance().readLocation(this);

        JSONObject nearByLocation = new JSONObject();

        JSONObject location = new JSONObject();
        try {
            la = getLocation.getDouble("latitude");
            lo = getLocation.getDouble("longitude");

            nearByLocation.put("latitude", la);
            nearByLocation.put("longitude", lo);

            location.put("location", nearByLocation);
        } catch (JSONException e) {
            e.printStackTrace();
            networkInteractUtil.getFriends(new JSONObject());
            hideloadingDialog();
            return;
        }
        System.out.println("latitude=" + la + "longitude=" + lo);

        networkInteractUtil.getFriends(new JSONObject());
        networkInteractUtil.updateLocation(location);
        networkInteractUtil.getNearBy(nearByLocation);
    }

    private void initListener() {
        // onPageSelected copies every selected position into currentIndex, so swipes and tab
        // clicks leave the same state.
        vpRuleStep.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    default:
                        currentIndex = position;
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (currentIndex == 0 && position == 0) {

                } else if (currentIndex == 1 && position == 0) {

                } else if (currentIndex == 1 && position == 1) {

                } else if (currentIndex == 2 && position == 1) {

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The three tab containers share mBottomOnClickListener, which tells them apart by view id.
     */
    private void assignViews() {
        main = (LinearLayout) findViewById(R.id.main);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        vpRuleStep = (ViewPager) findViewById(R.id.vp_rule_step);
        ruleBottom = (LinearLayout) findViewById(R.id.rule_bottom);
        rlChat = (RelativeLayout) findViewById(R.id.rl_chat);
        ivChat = (ImageView) findViewById(R.id.iv_chat);
        rlFriend = (RelativeLayout) findViewById(R.id.rl_friend);
        ivFriend = (ImageView) findViewById(R.id.iv_friend);
        rlNearby = (RelativeLayout) findViewById(R.id.rl_nearby);
        ivNearby = (ImageView) findViewById(R.id.iv_nearby);
        rlChat.setOnClickListener(mBottomOnClickListener);
        rlFriend.setOnClickListener(mBottomOnClickListener);
        rlNearby.setOnClickListener(mBottomOnClickListener);
        tvNearby = (TextView) findViewById(R.id.tv_nearby);
        tvFriend = (TextView) findViewById(R.id.tv_friend);
        tvChat = (TextView) findViewById(R.id.tv_chat);
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle("好友");
        setSupportActionBar(toolbar);
        // The back arrow goes through mHandler with EXIT, which ends in exit().
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(EXIT);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onNetworkInteractAllOver(int retCode) {

    }

    /**
     * Dispatches on the reply type; for each type, retCode 0 means success. UPDATELOCATION replies
     * are ignored.
     */
    @Override
    public void onNetworkInteractOver(int retCode, String type, Object object) {
        if (type.equals("UPDATELOCATION")) {

        } else if (type.equals("NEARBY")) {
            // Replaces the contents of nearByPeoples and leaves out the entry whose id equals the
            // logged-in user's id, so the user is never listed as nearby.
            if (retCode == 0) {
                try {
                    JSONObject data = (JSONObject) object;
                    JSONArray array = data.getJSONArray("nearby_people");
                    nearByPeoples.clear();
                    for (int i=0;i<array.length();i++){
                        JSONObject json = array.getJSONObject(i);
                        NearByPeople nearByPeople = new NearByPeople(json);
                        if (!nearByPeople.getId().equals(SharedUtil.getInstance().readUserId())){
                            nearByPeoples.add(nearByPeople);
                        }
                    }
                    if(currentIndex==2){
                        ((NearByFragment)mFragments.get(2)).stopFresh();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs for a failed NEARBY reply too, so the dialog opened in onCreate is always
            // closed.
            hideloadingDialog();
        } else if (type.equals("GETFRIEND")){
            // Rebuilds groups and childs from the "friends" array, where each element is a group
            // whose "list" holds its friends. Each friend is tagged with the group's id and
            // written to the contact database.
            if (retCode == 0){
                try {
                    JSONObject data = (JSONObject)object;
                    JSONArray array = data.getJSONArray("friends");
                    groups.clear();
                    childs.clear();
                    for (int i=0;i<array.length();i++){
                        JSONObject json = array.getJSONObject(i);
                        GroupBean groupBean = new GroupBean(json);
                        JSONArray arrayFriends = json.getJSONArray("list");
                        ArrayList<FriendBean> friendBeans = new ArrayList<>();
                        for (int j=0;j<arrayFriends.length();j++){
                            JSONObject jFriend = arrayFriends.getJSONObject(j);
                            FriendBean friendBean = new FriendBean(jFriend);
                            friendBean.setGroupid(groupBean.getGroupId());
                            // A new friend is inserted with id and nickname. A known one is
                            // loaded, its nickname updated if it differs, and inserted again.
                            if (!ContactSqlManager.hasContact(friendBean.getId())){
                                ECContacts eContact = new ECContacts();
                                eContact.setNickname(friendBean.getNickName());
                                eContact.setContactid(friendBean.getId());
                                ContactSqlManager.insertContact(eContact);
                            } else {
                                ECContacts eContact = ContactSqlManager.getContact(friendBean.getId());
                                if (!eContact.getNickname().equals(friendBean.getNickName())){
                                    eContact.setNickname(friendBean.getNickName());
                                }
                                ContactSqlManager.insertContact(eContact);
                            }
                            friendBeans.add(friendBean);
                        }
                        childs.put(groupBean.getGroupId(),friendBeans);
                        groups.add(groupBean);
                        System.out.println("childs"+childs+"groups="+groups.toString());
                        // After each group, collects the ids from every group in childs so far and
                        // passes them to AQContactActivity.setFriends. For groups A{1,2} and B{3},
                        // the list is [1,2] after A and holds 1, 2 and 3 after B, in HashMap
                        // order.
                        Iterator<Map.Entry<String, ArrayList<FriendBean>>> entries = childs.entrySet().iterator();

                        ArrayList<String> friends = new ArrayList<>();
                        while (entries.hasNext()) {
                            Map.Entry<String, ArrayList<FriendBean>> entry = (Map.Entry<String, ArrayList<FriendBean>>) entries.next();
                            ArrayList<FriendBean> value = entry.getValue();
                            for (FriendBean bean:value){
                                friends.add(bean.getId());
                            }
                        }
                        AQContactActivity.setFriends(friends);
                    }
                    ((FriendFragment)mFragments.get(1)).refresh();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (type.equals("ADDFRIEND")){
            if (retCode == 0){
                JSONObject result = (JSONObject)object;
                System.out.println("result="+result.toString());

                try {
                    String id = result.getJSONObject("result").getString("friendid");
                    String groupid = result.getJSONObject("result").getString("groupid");
                    ECContacts contact = new ECContacts();
                    boolean found = false;

                    for (int i=0;i<nearByPeoples.size();i++){
                        if (nearByPeoples.get(i).getId().equals(id)){
                            FriendBean friendBean = nearByPeoples.get(i).toFriend();
                            contact.setNickname(friendBean.getNickName());
                            contact.setContactid(id);
                            found = true;
                            friendBean.setGroupid(groupid);
                            childs.get(groupid).add(friendBean);

                            Intent intent = new Intent();
                            intent.setAction("cn.aq.addfriend.result");
                            intent.putExtra("id",id);
                            sendBroadcast(intent);
                        }
                    }
                    // The contact row is written once, after the scan, and only for a person found
                    // nearby.
                    if (found) {
                        System.out.println("ret="+ContactSqlManager.insertContact(contact));
                    } else {
                        networkInteractUtil.getFriends(new JSONObject());
                    }
                    ((FriendFragment)mFragments.get(1)).refresh();
                    ((NearByFragment)mFragments.get(2)).refresh();
                    showToast("添加好友成功!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("添加好友失败!");
            }
        } else if (type.equals("REMOVEFRIEND")){
            if (retCode == 0){
                JSONObject result = (JSONObject)object;
                System.out.println("result="+result.toString());
                try {
                    String id = result.getJSONObject("result").getString("friendid");
                    String groupid = result.getJSONObject("result").getString("groupid");

                    ArrayList<FriendBean> list = childs.get(groupid);
                    for (int i=0;i<list.size();i++){
                        FriendBean friendBean = list.get(i);
                        if (friendBean.getId().equals(id)) {
                            com.yuntongxun.kitsdk.customsize.AQContactActivity.getFriends().remove(id);
                            list.remove(friendBean);
                            IMessageSqlManager.deleteChattingMessage(id);

                            Intent intent = new Intent();
                            intent.setAction("cn.aq.removefriend.result");
                            intent.putExtra("id",id);
                            sendBroadcast(intent);
                        }
                    }
                    ((ConversationListFragment)mFragments.get(0)).freshData();
                    ((FriendFragment)mFragments.get(1)).refresh();

                    ((NearByFragment)mFragments.get(2)).refresh();
                    showToast("好友已删除!");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("删除好友失败!");
            }
        }
    }

    @Override
    public void OnUpdateMsgUnreadCounts() {

    }

    /**
     * New friends always go into the first group in groups. With no groups loaded yet the request
     * is not sent. The body is {"friendid":id,"groupid":firstGroupId}.
     */
    public void addFriend(String id){
        if (groups.isEmpty()) {
            showToast("添加好友失败!");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("friendid", id);
            params.put("groupid", groups.get(0).getGroupId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        networkInteractUtil.addFriend(params);
    }

    /**
     * Sends the friend's own stored group id, which the reply echoes back so REMOVEFRIEND looks in
     * the same childs list.
     */
    public void removeFriend(FriendBean friendBean){
        JSONObject params = new JSONObject();
        try {
            params.put("friendid", friendBean.getId());
            params.put("groupid", friendBean.getGroupid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        networkInteractUtil.removeFriend(params);
    }

    /**
     * Message code that mHandler turns into exit().
     */
    private final int EXIT = 0;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
            }
        }

        ;
    };

    /**
     * An add request passes the id on unchanged. A remove request checks every group and calls
     * removeFriend for the first matching friend in each.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            if (intent.getAction().equals("cn.aq.addfriend")){
                System.out.println("添加好友");
                addFriend(id);

            } else if (intent.getAction().equals("cn.aq.removefriend")){
                System.out.println("删除好友");

                Iterator<Map.Entry<String, ArrayList<FriendBean>>> entries = FriendActivity.childs.entrySet().iterator();

                while (entries.hasNext()) {
                    Map.Entry<String, ArrayList<FriendBean>> entry = (Map.Entry<String, ArrayList<FriendBean>>) entries.next();
                    ArrayList<FriendBean> value = entry.getValue();
                    for (int i=0;i<value.size();i++){
                        if (id.equals(value.get(i).getId())){
                            removeFriend(value.get(i));
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public List<String> getCustomConversationItemLongClickMenu(Fragment fragment, ECConversation conversation) {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myReceiver);
    }
}
