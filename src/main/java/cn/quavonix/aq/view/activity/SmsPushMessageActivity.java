/*
 * Lets the user subscribe or unsubscribe a phone number for SMS push messages for the device of
 * the current connection, keyed by that connection's uid. The number and an on/off status are kept
 * per uid through SharedUtil. onCreate fills the number field, and onResume sets the toggle and
 * the field's enabled state from the saved status. A toggle click sends "yes" or "no" through
 * ISPTool. The callbacks save the result and post what codes to mHandler, which locks the field
 * while subscribed and rolls the toggle back when a request fails.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.quavonix.aq.R;
import cn.quavonix.aq.isp.ISPTool;
import cn.quavonix.aq.util.EditTextCheckUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

public class SmsPushMessageActivity extends BaseActivity {


	private EditText etTel;
	private ToggleButton tbSwitchTell;
	private Toolbar toolbar;
	/**
	 * Taken once in onCreate from ConnectionManager; every stored value and ISP request in this
	 * screen uses its uid.
	 */
	private ConnectionEntity connectionEntity;
	private  TextView tvTitle;
	private ImageView ivIcon;

	/**
	 * what codes handled by mHandler; the two error codes are negative, apart from the action
	 * codes.
	 */
	private final int EXIT = 0;
	private final int LOCK = 1;
	private final int UNLOCK = 2;
	private final int SUBSCRIBEERROR =-1;
	private final int UNSUBSCRIBEERROR =-2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tel_push_message);
		connectionEntity = ConnectionManager.getInstance()
				.getCurrentConnectionEntity();
		etTel = (EditText) findViewById(R.id.et_tel);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivIcon = (ImageView) findViewById(R.id.iv_change_bg);
		// The layout is the same one the telephone screen uses, so the title and icon are switched
		// here to the SMS versions.
		tvTitle.setText(R.string.activity_sms_title);
		ivIcon.setImageResource(R.drawable.sms_icon);
		String telNo = SharedUtil.getInstance().readSmsNo(
				connectionEntity.getUid());
		// Only a non-null saved number is shown; otherwise the field keeps its layout default.
		if (telNo != null) {
			etTel.setText(telNo);
		}
		tbSwitchTell = (ToggleButton) findViewById(R.id.tb_switch_tel);
		setBar();
		tbSwitchTell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String telNo = etTel.getText().toString().trim();
				// The toggle has already flipped by the time onClick runs, so isChecked is the
				// state the user is asking for.
				if (tbSwitchTell.isChecked()) {

					// A rejected number undoes the flip at once and sends no request.
					if (!EditTextCheckUtil.checkTelNo(telNo)) {
						showToast(getString(R.string.input_telno_wrong));
						tbSwitchTell.setChecked(false);
						return;
					}
					ISPTool.getInstance().updateISP("sms",
							connectionEntity.getUid(), "yes", telNo,
							new ISPTool.onISPCallBack() {

								@Override
								public void onSuccess(int resultcode, int xingeId) {
									// Status and number are stored only after the request
									// succeeds, so a failed attempt leaves the previously saved
									// values.
									SharedUtil.getInstance().writeSmsStatus(
											true, connectionEntity.getUid());
									SharedUtil.getInstance().writeSmsNo(telNo,
											connectionEntity.getUid());
									showToast(getString(R.string.subscribe_success));
									// Field changes go through mHandler so they run on the thread
									// that created the handler, whatever thread this callback
									// arrives on.
									mHandler.sendEmptyMessage(LOCK);
								}

								@Override
								public void onFailed(int resultcode, int xingeId) {
									mHandler.sendEmptyMessage(SUBSCRIBEERROR);
								}
							});
				} else {
					// Unsubscribing skips the format check and sends whatever the field currently
					// holds.
					ISPTool.getInstance().updateISP("sms",
							connectionEntity.getUid(), "no", telNo, new ISPTool.onISPCallBack() {

								@Override
								public void onSuccess(int resultcode, int xingeId) {
									// Only the status is cleared; the saved number stays, so the
									// field still shows it on the next visit.
									SharedUtil.getInstance().writeSmsStatus(
											false, connectionEntity.getUid());
									showToast(getString(R.string.unsubscribe_success));
									mHandler.sendEmptyMessage(UNLOCK);
								}

								@Override
								public void onFailed(int resultcode, int xingeId) {
									mHandler.sendEmptyMessage(UNSUBSCRIBEERROR);
								}
							});
				}
			}
		});
	}

	private void checkInput() {

	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT:
				exit();
				break;
			// Each failure restores the toggle to its state before the click: off after a failed
			// subscribe, on after a failed unsubscribe.
			case SUBSCRIBEERROR:
				showToast(getString(R.string.subscribe_error));
				tbSwitchTell.setChecked(false);
				break;
			case UNSUBSCRIBEERROR:
				showToast(getString(R.string.unsubscribe_error));
				tbSwitchTell.setChecked(true);
				break;
			case LOCK:
				etTel.setEnabled(false);
				break;
			case UNLOCK:
				etTel.setEnabled(true);
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the saved status overrides any toggle state left
		// from before; the views are set before super.onResume.
		if (SharedUtil.getInstance().readSmsStatus(connectionEntity.getUid())) {
			etTel.setEnabled(false);
			tbSwitchTell.setChecked(true);
		} else {
			etTel.setEnabled(true);
			tbSwitchTell.setChecked(false);
		}
		setBaseDialogContext(SmsPushMessageActivity.this);
		super.onResume();
	}

	private void setBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setTitle(getString(R.string.activity_sms_title_set));
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back navigation goes through mHandler's EXIT case, which calls exit from
				// BaseActivity.
				mHandler.sendEmptyMessage(EXIT);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
