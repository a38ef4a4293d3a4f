/*
 * Lets the user subscribe or unsubscribe a phone number for telephone push for the device of the
 * current connection. It works like SmsPushMessageActivity but uses the "tel" ISP type and the
 * telephone number and status kept by SharedUtil. onCreate loads the saved number for the
 * connection's uid, onResume sets the toggle and field from the saved status, and a toggle click
 * sends "yes" or "no" through ISPTool. The callbacks store the result and post codes to mHandler,
 * which locks the field after a subscribe, unlocks it after an unsubscribe and rolls the toggle
 * back on failure.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import cn.quavonix.aq.R;
import cn.quavonix.aq.isp.ISPTool;
import cn.quavonix.aq.util.EditTextCheckUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

public class TelPushMessageActivity extends BaseActivity {

	private EditText etTel;
	private ToggleButton tbSwitchTell;
	private Toolbar toolbar;
	private ConnectionEntity connectionEntity;

	private final int EXIT = 0;
	private final int LOCK = 1;
	private final int UNLOCK = 2;
	private final int SUBSCRIBEERROR =-1;
	private final int UNSUBSCRIBEERROR =-2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares its layout with the SMS screen but leaves the layout's own title text and icon
		// unchanged.
		setContentView(R.layout.activity_tel_push_message);
		connectionEntity = ConnectionManager.getInstance()
				.getCurrentConnectionEntity();
		etTel = (EditText) findViewById(R.id.et_tel);
		String telNo = SharedUtil.getInstance().readTelNo(
				connectionEntity.getUid());
		if (telNo != null) {
			etTel.setText(telNo);
		}
		tbSwitchTell = (ToggleButton) findViewById(R.id.tb_switch_tel);
		setBar();
		tbSwitchTell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String telNo = etTel.getText().toString().trim();
				// The toggle has already flipped when onClick runs, so isChecked tells whether the
				// user wants to subscribe.
				if (tbSwitchTell.isChecked()) {

					// An invalid number puts the toggle back off and sends no request.
					if (!EditTextCheckUtil.checkTelNo(telNo)) {
						showToast(getString(R.string.input_telno_wrong));
						tbSwitchTell.setChecked(false);
						return;
					}
					ISPTool.getInstance().updateISP("tel",
							connectionEntity.getUid(), "yes", telNo,
							new ISPTool.onISPCallBack() {

								@Override
								public void onSuccess(int resultcode,
										int xingeId) {
									// Status and number are written only when the request
									// succeeds, so a failed attempt leaves the stored values
									// unchanged.
									SharedUtil.getInstance().writeTelStatus(
											true, connectionEntity.getUid());
									SharedUtil.getInstance().writeTelNo(telNo,
											connectionEntity.getUid());
									showToast(getString(R.string.subscribe_success));
									mHandler.sendEmptyMessage(LOCK);
								}

								@Override
								public void onFailed(int resultcode, int xingeId) {
									mHandler.sendEmptyMessage(SUBSCRIBEERROR);
								}
							});
				} else {
					ISPTool.getInstance().updateISP("tel",
							connectionEntity.getUid(), "no", telNo, new ISPTool.onISPCallBack() {

								@Override
								public void onSuccess(int resultcode, int xingeId) {
									// Only the status is cleared on unsubscribe; the stored number
									// stays and is shown on the next visit.
									SharedUtil.getInstance().writeTelStatus(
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
			// Each failure restores the toggle to its state before the click, while the field
			// keeps its enabled state.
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
		// Reapplies the saved status on every resume, before super.onResume.
		if (SharedUtil.getInstance().readTelStatus(connectionEntity.getUid())) {
			etTel.setEnabled(false);
			tbSwitchTell.setChecked(true);
		} else {
			etTel.setEnabled(true);
			tbSwitchTell.setChecked(false);
		}
		setBaseDialogContext(TelPushMessageActivity.this);
		super.onResume();
	}

	private void setBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setTitle(getString(R.string.activity_tel_title_set));
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(EXIT);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}



}
