/*
 * A settings screen for push messages on the current connection's device. Its toggle subscribes
 * the device UID to Xinge push or unsubscribes it through ISPTool.updateISP, and two rows open the
 * phone and SMS push screens. The toggle starts from the status SharedUtil stored for that UID,
 * and the status is written back only when an update succeeds. Failed updates and the back button
 * post codes to mHandler, which shows the error and restores the toggle, or calls exit(). Every
 * click first needs a push token, and none of the three actions runs without one.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import cn.quavonix.aq.R;
import cn.quavonix.aq.isp.ISPTool;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.tencent.android.tpush.XGPushConfig;
import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

public class PushMessageSettingAcitivity extends BaseActivity{

	private Toolbar toolbar;
	private ToggleButton tbSwitchButton;
	private ConnectionEntity connectionEntity;
	private RelativeLayout rlTel,rlSms;
	/**
	 * Message codes understood by mHandler; the two negative codes mark a failed subscribe and a
	 * failed unsubscribe.
	 */
	private final int EXIT=0;
	private final int SUBSCRIBEERROR=-1;
	private final int UNSUBSCRIBEERROR=-2;
	
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT:
				exit();
				break;
			case SUBSCRIBEERROR:
				showToast(getString(R.string.subscribe_error));
				// Subscribing was triggered by turning the toggle on, so a failure turns it back
				// off; the unsubscribe case below does the reverse.
				tbSwitchButton.setChecked( false);
				break;
			case UNSUBSCRIBEERROR:
				showToast(getString(R.string.unsubscribe_error));
				tbSwitchButton.setChecked( true);
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message_setting);
		connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
		tbSwitchButton = (ToggleButton) findViewById(R.id.tb_switch_xinge);
		rlTel=(RelativeLayout) findViewById(R.id.rl_tel);
		rlSms=(RelativeLayout) findViewById(R.id.rl_sms);
		// getUid is called here unguarded, so this screen needs a current connection to exist when
		// it opens.
		if (SharedUtil.getInstance().readXinStatus(connectionEntity.getUid())) {
			tbSwitchButton.setChecked(true);
		} else {
			tbSwitchButton.setChecked(false);
		}
		tbSwitchButton.setOnClickListener(mBtnOnClickListener);
		rlTel.setOnClickListener(mBtnOnClickListener);
		rlSms.setOnClickListener(mBtnOnClickListener);
		setBar();
	}
	/**
	 * 设置标题栏
	 */
	private void setBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setTitle(getString(R.string.push_message_setting));
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(EXIT);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private View.OnClickListener mBtnOnClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v)  {
			// The token is read on each click, so the check below reflects the token's state at
			// that moment.
			String xingeToken=XGPushConfig.getToken(getApplicationContext());
			// Without a push token no row acts: the toggle, phone and SMS rows all show the
			// error toast, and the toggle is put back to its state before the click.
			if (xingeToken==null) {
				if (v.getId() == R.id.tb_switch_xinge) {
					tbSwitchButton.setChecked(!tbSwitchButton.isChecked());
				}
				showToast(getString(R.string.activity_push_error));
			}else {
				switch (v.getId()) {
				case R.id.tb_switch_xinge:
					// isChecked already holds the state after the click: checked sends "yes" to
					// subscribe, unchecked sends "no" to unsubscribe.
					if (tbSwitchButton.isChecked()) {
						ISPTool.getInstance().updateISP("xinge", connectionEntity.getUid(),
								"yes",xingeToken,new ISPTool.onISPCallBack(){
							@Override
							public void onSuccess(int resultcode, int xingeId) {
								// The stored status changes only on success, so SharedUtil keeps
								// the last state that was confirmed.
								SharedUtil.getInstance().writeXinStatus( true, connectionEntity.getUid());
							    showToast(getString(R.string.subscribe_success));
							}
							@Override
							public void onFailed(int resultcode, int xingeId) {
								mHandler.sendEmptyMessage(SUBSCRIBEERROR);
							}
						})	;
					} else {
						ISPTool.getInstance().updateISP("xinge", connectionEntity.getUid(),
								"no",xingeToken, new ISPTool.onISPCallBack(){
							@Override
							public void onSuccess(int resultcode, int xingeId) {
								SharedUtil.getInstance().writeXinStatus( false, connectionEntity.getUid());
								// Besides clearing the status, a successful unsubscribe sets the
								// default-subscription flag to true for this UID.
								SharedUtil.getInstance().writeDefaultSubscription(true, connectionEntity.getUid());	
								showToast(getString(R.string.unsubscribe_success));
							}
							@Override
							public void onFailed(int resultcode, int xingeId) {
								mHandler.sendEmptyMessage(UNSUBSCRIBEERROR);
							}
						});
					}
					break;
				case R.id.rl_tel:
					Intent intent=new Intent(PushMessageSettingAcitivity.this,TelPushMessageActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
					break;
				case R.id.rl_sms:
					Intent intentSms=new Intent(PushMessageSettingAcitivity.this,SmsPushMessageActivity.class);
					startActivity(intentSms);
					overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
					break;
				default:
					break;
				}
			}
		}
}; 
	@Override
	protected void onResume() {
		// As with the other screens, the base dialog context is set to this activity before
		// super.onResume.
		setBaseDialogContext(this);
		super.onResume();
	}
}
