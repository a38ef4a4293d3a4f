/*
 * Shows the splash screen with the app version, loads the user's gateway list, then opens either
 * the gateway list or one gateway's detail screen. With a network connection it asks
 * NetworkInteractUtil for the banner, a login with the saved credentials and the flags, then waits
 * for onNetworkInteractAllOver. Without a connection it rebuilds SystemConstant.boxBeanList from
 * saved gateway info and calls onNetworkInteractAllOver itself. That callback keeps the splash up
 * for at least SHOW_TIME_MIN on a worker thread. It then picks the target from
 * SystemConstant.loginStatus, the last connected uid and the list, and posts the choice to
 * mHander, which starts the next activity and finishes this one.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.util.AppUtil;
import cn.quavonix.aq.util.GatewayListUtil;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.NetworkTool;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.util.TimeZoneUntil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements
		INetworkInteractUtil {
	/**
	 * Shortest time in milliseconds the splash stays up, counted from startTime set in onCreate.
	 */
	private static final long SHOW_TIME_MIN = 2000;
	private long loadingTime;
	private LinearLayout mLayoutSplash;
	private long startTime;
	private NetworkInteractUtil interactUtil;
	private TextView tvVersion;

	private void assignViews() {
		mLayoutSplash = (LinearLayout) findViewById(R.id.layout_splash);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TimeZoneUntil.initTimeZone();

		setContentView(R.layout.activity_splash);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersion.setText(AppUtil.getInstance().getVersion(this));

		assignViews();
		startTime = System.currentTimeMillis();
		interactUtil = new NetworkInteractUtil(this);

		if (checkNetWork()) {
			interactUtil.getBanner();
			getCountInfo();
		} else {
			showToast(getString(R.string.network_error));
			checkUserInfo();
			// No request is sent offline, so the all-over handler is called directly; 0 skips its
			// -1 branch, since checkUserInfo has just run.
			onNetworkInteractAllOver(0);
		}
	}

	private void checkUserInfo() {
		JSONObject mJsonLogin = SharedUtil.getInstance()
				.readLoginInfo();
		String username = null;
		String password = null;
		// getString throws JSONException for a missing key; the catch leaves the unread values
		// null, which leads to an empty list below.
		try {
			username = mJsonLogin.getString("username");
			password = mJsonLogin.getString("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String gatewayInfo = SharedUtil.getInstance().readGatewayInfo();
		// The saved gateway list is parsed only when both credentials and the gateway info are
		// non-null; every other case sets an empty list.
		if (username != null && password != null) {
			if (gatewayInfo != null) {
				SystemConstant.boxBeanList = GatewayListUtil.getInstance()
						.analyseGatewayInfo(gatewayInfo);
			} else {
				SystemConstant.boxBeanList = new ArrayList<BoxBean>();
			}
		} else {
			SystemConstant.boxBeanList = new ArrayList<BoxBean>();
		}
	}

	private void getCountInfo() {
		getSharedPreferences("AQProject", MODE_PRIVATE);
		JSONObject mJsonLogin = SharedUtil.getInstance()
				.readLoginInfo();
		String username = null;
		String password = null;
		try {
			username = mJsonLogin.getString("username");
			password = mJsonLogin.getString("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// On the online path the list starts empty instead of being read from saved gateway info.
		SystemConstant.boxBeanList = new ArrayList<BoxBean>();
		// TextUtils.isEmpty covers both null and "", so login is tried only with two non-empty
		// credentials; checkFlags is requested either way.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			interactUtil.login(username, password, true);
		}
		interactUtil.checkFlags();
	}

	private void spellSimulationData() {
		// Builds three sample gateway entries with title, uid, username and password and saves
		// them as JSON text under "boxlistinfo" in the "AQProject" preferences; commit writes
		// synchronously.
		JSONArray jsonArray = new JSONArray();
		JSONObject mJson = new JSONObject();
		try {
			mJson.put("title", "Gateway1");
			mJson.put("uid", "NU5PD2NV7C7LJPXF111A");
			mJson.put("username", "admin");
			mJson.put("password", "admin");
			jsonArray.put(mJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject mJsonTwo = new JSONObject();
		try {
			mJsonTwo.put("title", "Gateway2");
			mJsonTwo.put("uid", "BRAGAJ55CDTJ3ANN111A");
			mJsonTwo.put("username", "admin");
			mJsonTwo.put("password", "123456");
			jsonArray.put(mJsonTwo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject mJsonFour = new JSONObject();
		try {
			mJsonFour.put("title", "Gateway3");
			mJsonFour.put("uid", "BRAGAJ55CDTJ3ANN111A");
			mJsonFour.put("username", "admin");
			mJsonFour.put("password", "123456");
			jsonArray.put(mJsonFour);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences pref = getSharedPreferences("AQProject", MODE_PRIVATE);
		pref.edit().putString("boxlistinfo", jsonArray.toString()).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	private void jumpBoxList() {
		Intent mLoginIntent = new Intent(SplashActivity.this,
				BoxListActivity.class);
		startActivity(mLoginIntent);
		finish();
		// Called right after startActivity and finish so the fade pair replaces the default
		// transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private void jumpAquarium(BoxBean boxBean) {
		Intent mAquariumIntent = new Intent(SplashActivity.this,
				BoxDetailActivity.class);
		mAquariumIntent.putExtra("BoxBean",boxBean);
		startActivity(mAquariumIntent);
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	private boolean checkNetWork() {
		return NetworkTool.getInstance().isOpenNetwork(SplashActivity.this);
	}

	@Override
	public void onNetworkInteractOver(int ret, String flag, Object object) {
	}

	/**
	 * what 0 opens the gateway list and what 1 opens the detail screen for the BoxBean in msg.obj.
	 * Because it is created on the main thread, the activity starts run there even though the
	 * worker thread posts them.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				jumpBoxList();
				break;
			case 1:
				BoxBean boxBean = (BoxBean) msg.obj;
				jumpAquarium(boxBean);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onNetworkInteractAllOver(int ret) {
		// -1 marks a failed online round; the saved gateway list is then loaded the same way as
		// the offline path does.
		if (ret == -1) {
			showToast(getString(R.string.network_error));
			checkUserInfo();
		}

		// Example: if loading took 500 ms, the worker sleeps 2000 - 500 = 1500 ms; at 2000 ms or
		// more it does not sleep.
		loadingTime = System.currentTimeMillis() - startTime;

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (loadingTime < SHOW_TIME_MIN) {
					System.out.println("loadingTime=" + loadingTime);
					try {
						Thread.sleep(SHOW_TIME_MIN - loadingTime);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}

				String lastBoxUid = SharedUtil.getInstance().readLastConnect(); 
				// Only loginStatus 1 can lead to the detail screen; any other value goes to the
				// list.
				if (SystemConstant.loginStatus == 1) {
					// open the last connected box directly only when it is the only one
					if(lastBoxUid!=null){
						Message msg = mHander.obtainMessage();
						BoxBean lastBox = null;
						// Linear search that stops at the first entry whose uid equals the last
						// connected uid.
						for(int i = 0; i<SystemConstant.boxBeanList.size();i++){
							if(lastBoxUid.equals(SystemConstant.boxBeanList.get(i).getUid())){
								lastBox = SystemConstant.boxBeanList.get(i);
								break;
							}
						}
						
						// Example: a one-gateway list holding the saved uid opens that gateway's
						// detail; a two-gateway list, or one without that uid, opens the list.
						if(lastBox==null){
							mHander.sendEmptyMessage(0);
							return ;
						}
						else{
							if(SystemConstant.boxBeanList.size()==1){
								msg.obj = lastBox;
								msg.what = 1;
								mHander.sendMessage(msg);
								return;
							}else{
								mHander.sendEmptyMessage(0);
								return;
							}
							
						}
					}
					else{
						mHander.sendEmptyMessage(0);
					}
				}else{
					
					mHander.sendEmptyMessage(0);
				}
			}
		}).start();
	}

}
