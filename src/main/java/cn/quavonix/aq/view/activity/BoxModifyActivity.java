/*
 * Form for adding or editing a box by name, uid and password, which syncs the change to a server
 * and returns the result to the calling screen. The int "flag" extra picks the mode: 1 adds by
 * typing, 6 adds by LAN search (the search starts on create and fills the uid from the chosen
 * result), and 2 edits a BoxBean passed in the intent. Save checks that no field is empty and that
 * the name and uid are not used elsewhere in SystemConstant.boxBeanList. It then starts an add or
 * modify request through NetworkInteractUtil; the delete menu item confirms first and then starts
 * a remove request. Replies come back through onNetworkInteractOver, keyed by a string tag, which
 * hides the loading dialog, sets the activity result and finishes.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.LanSearchResultAdapter;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.InfoDialog;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.LanSearchUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxModifyActivity extends BaseActivity implements INetworkInteractUtil {

	private Toolbar toolbar;
	private EditText etBoxname;
	private EditText etBoxuid;
	private EditText etBoxpassword;
	private Button btAdd;
	private BoxBean boxbean;
	private ArrayList<String> resultList;

	/**
	 * Built with this activity as listener, so server replies arrive in onNetworkInteractOver.
	 */
	private NetworkInteractUtil interactUtil;

	/**
	 * -1 when the extra is missing. Values other than 1, 2 and 6 get the add title and form, pass
	 * both duplicate checks, and start no sync on save.
	 */
	private int flag;

	/**
	 * ADDBOXBYINPUT, MODIFYBOX and ADDBOXBYLANSEARCH are the modes read from "flag". CANCEL,
	 * MODIFYBOX, DELETEBOX and ADDBOXBYINPUT are also the result codes handed back to the caller.
	 * EXIT is used only as a handler message.
	 */
	private final int EXIT = 2;
	private final int CANCEL = -1;
	private final int ADDBOXBYINPUT = 1;
	private final int ADDBOXBYLANSEARCH = 6;
	private final int MODIFYBOX = 2;
	private final int DELETEBOX = 3;
	
	/**
	 * Set in onCreateOptionsMenu; while it is null, setLoadingState ignores calls, so neither the
	 * spinner nor the result dialog appears.
	 */
	private MenuItem mProgressMenu;

	private void assignViews() {
		etBoxname = (EditText) findViewById(R.id.et_username);
		etBoxuid = (EditText) findViewById(R.id.et_boxuid);
		etBoxpassword = (EditText) findViewById(R.id.et_boxpassword);
		btAdd = (Button) findViewById(R.id.bt_add);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boxmodify);
		assignViews();
		interactUtil = new NetworkInteractUtil(BoxModifyActivity.this);
		flag = getIntent().getIntExtra("flag", -1);
		setBar(flag);
		setData(flag);
		// Runs after setData so the form is filled first; in LAN mode a searching dialog opens
		// right away and the search starts.
		switchMode();
	}
	private void switchMode(){
		if(flag == ADDBOXBYLANSEARCH){
			showLoadingDialog(BoxModifyActivity.this, getString(R.string.searching));
			lanSearch();
		}
	}
	private void setBar(int flag) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		if (flag == ADDBOXBYINPUT) {
			toolbar.setTitle(getString(R.string.activity_boxmodify_add));
		} else if (flag == MODIFYBOX) {
			toolbar.setTitle(getString(R.string.activity_boxmodify_modify));
		}else{
			toolbar.setTitle(getString(R.string.activity_boxmodify_add));
		}

		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(onNavigationClickListener);
		toolbar.setOnMenuItemClickListener(onMenuItemClick);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setData(int flag) {
		if (flag == ADDBOXBYINPUT) {
			String uid = getIntent().getStringExtra("uid");
			if (!TextUtils.isEmpty(uid)) {
				etBoxuid.setText(uid);
			}
			btAdd.setText(getString(R.string.save));
		} else if (flag == MODIFYBOX) {
			// Edit mode needs the "BoxBean" parcel; boxbean is non-null from here on, so save
			// updates this object instead of creating a new one.
			boxbean = getIntent().getParcelableExtra("BoxBean");
			etBoxname.setText(boxbean.getTitle());
			etBoxuid.setText(boxbean.getUid());
			etBoxpassword.setText(boxbean.getPassword());
			btAdd.setText(getString(R.string.save));
		}else {
			String uid = getIntent().getStringExtra("uid");
			if (!TextUtils.isEmpty(uid)) {
				etBoxuid.setText(uid);
			}
			btAdd.setText(getString(R.string.save));
		}
		btAdd.setOnClickListener(mBtnOnClickListener);
	}
	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Fields are checked in order name, uid, password; the first one that is empty after
			// trimming shows its toast and stops the save.
			if (etBoxname.getText().toString().trim().equals("")) {
				showToast(getString(R.string.name_can_not_empty));
			} else if (etBoxuid.getText().toString().trim().equals("")) {
				showToast(getString(R.string.uid_can_not_empty));
			} else if (etBoxpassword.getText().toString().trim().equals("")) {
				showToast(getString(R.string.password_can_not_empty));
			} else {
				// In the add modes the bean is created on the first valid save and reused on later
				// taps.
				if (boxbean == null) {
					boxbean = new BoxBean();
				}
				String title = etBoxname.getText().toString().trim();
				String uid = etBoxuid.getText().toString().trim();
				boxbean.setTitle(title);
				boxbean.setUsername("admin");
				boxbean.setPassword(etBoxpassword.getText().toString().trim());
				boxbean.setUid(etBoxuid.getText().toString().trim());
				// The typed values are written to boxbean before the duplicate checks, so a
				// rejected save still leaves them on the bean.
				if (checkRepeatTitle(title)) {
					showToast(getString(R.string.name_had_used));
				} else if (checkRepeatUid(uid)) {
					showToast(getString(R.string.uid_had_been_used));
				} else {
					if (flag == ADDBOXBYINPUT || flag == ADDBOXBYLANSEARCH) {
						syncAddBox();
					} else if (flag == MODIFYBOX) {
						// The result (position plus updated bean) is set before syncing. The
						// screen closes later: at once for an unsynced box, or when the server
						// confirms.
						Intent intent = new Intent();
						intent.putExtra("position", getIntent().getIntExtra(
								"position", -1));
						intent.putExtra("BoxBean", boxbean);
						setResult(MODIFYBOX, intent);
						syncModifyBox(boxbean);
						showLoadingDialog(
								BoxModifyActivity.this,
								getString(R.string.activity_box_modify_syncing));
					}
				}
			}
		}
	};
    

	private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			setResult(CANCEL);
			BoxModifyActivity.this.finish();
			BoxModifyActivity.this.overridePendingTransition(
					R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
	};
	/**
	 * In both add modes any match in the shared list is a duplicate. In edit mode the entry at the
	 * "position" extra is skipped: editing position 2 with the uid that list[2] already has gives
	 * false, while a uid matching list[0] gives true. Unknown modes always return false.
	 */
	private boolean checkRepeatUid(String uid) {
		if (flag == ADDBOXBYINPUT) {
			for (BoxBean box : SystemConstant.boxBeanList) {
				if (uid.equals(box.getUid())) {
					return true;
				}
			}
			return false;
		} else if (flag == MODIFYBOX) {
			// the box being edited may keep its own uid
			int position = getIntent().getIntExtra("position", -1);
			for (int i = 0; i < SystemConstant.boxBeanList.size(); i++) {
				if (uid.equals(SystemConstant.boxBeanList.get(i).getUid())
						&& i != position) {
					return true;
				}
			}
			return false;
		}else if(flag == ADDBOXBYLANSEARCH){
			for (BoxBean box : SystemConstant.boxBeanList) {
				if (uid.equals(box.getUid())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Same rule as checkRepeatUid, applied to titles.
	 */
	private boolean checkRepeatTitle(String title) {
		if (flag == ADDBOXBYINPUT) {
			for (BoxBean box : SystemConstant.boxBeanList) {
				if (title.equals(box.getTitle())) {
					return true;
				}
			}
			return false;
		} else if (flag == MODIFYBOX) {
			int position = getIntent().getIntExtra("position", -1);
			for (int i = 0; i < SystemConstant.boxBeanList.size(); i++) {
				if (title.equals(SystemConstant.boxBeanList.get(i).getTitle())
						&& i != position) {
					return true;
				}
			}
			return false;
		}else if(flag == ADDBOXBYLANSEARCH){
			for (BoxBean box : SystemConstant.boxBeanList) {
				if (title.equals(box.getTitle())) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Only a box not yet synced is sent, as {"device": {"did", "username", "password", "alias"}}.
	 * The reply arrives tagged "SYNCADDBOX"; an already synced box sends nothing.
	 */
	private void syncAddBox() {
		if (!boxbean.isSynced()) {
			JSONObject jsonParam = new JSONObject();
			JSONObject jsonDevice = new JSONObject();
			try {
				jsonDevice.put("did", boxbean.getUid());
				jsonDevice.put("username", boxbean.getUsername());
				jsonDevice.put("password", boxbean.getPassword());
				jsonDevice.put("alias", boxbean.getTitle());
				jsonParam.put("device", jsonDevice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			interactUtil.syncAddBox(jsonParam);
		}
	}
	/**
	 * Message 0 shows the progress state before the search starts. When results arrive, the list
	 * of uids is stored and message 1 ends the progress and opens the chooser, so these UI changes
	 * run from the activity's message loop. The result code passed to the callback is not checked.
	 */
	private void lanSearch(){
		mHandler.sendEmptyMessage(0);
		LanSearchUtil.getInstance().search(
				BoxModifyActivity.this,
				new LanSearchUtil.SearchResultInterface() {
					@Override
					public void onResultIPCallBack(String uid, String ip) {

					}

					@Override
					public void onResultCallBack(int ret, Object object) {

						resultList = (ArrayList<String>) object;
						mHandler.sendEmptyMessage(1);

					}
				});
	}
	

	@Override
	protected void onResume() {
		// Set before super so dialogs from the base class use this activity.
		setBaseDialogContext(BoxModifyActivity.this);
		super.onResume();
	}
	
	// 0 starts the search progress, 1 stops it and shows the results
	 private Handler mHandler = new Handler() {

         @Override
         public void handleMessage(Message msg) {
             switch (msg.what) {
             case 0:
                 setLoadingState(true);
                 break;
             case 1:
                 setLoadingState(false);
                 break;
             case EXIT:
            		exit();
            	break;
             default:break;
             }
         }
     };

	
    /**
     * true shows the spinner in the search menu item and a loading dialog. false removes the
     * spinner, hides the dialog and opens the result chooser, so every search that ends leads to
     * the chooser.
     */
    public void setLoadingState(boolean refreshing) {
        if (mProgressMenu != null) {
            if (refreshing) {
                mProgressMenu.setActionView(R.layout.actionbar_indeterminate_progress);
                mProgressMenu.setVisible(true);
                showLoadingDialog(BoxModifyActivity.this, getString(R.string.searching) );
            } else {
                mProgressMenu.setActionView(null);
                hideLoadingDialog();
                showSearchResultDialog();

            }
        }
    }
    
    private void showSearchResultDialog() {
		final CustomsizeDialog customsizeDialog = new CustomsizeDialog(
				BoxModifyActivity.this);
		customsizeDialog.setTitle(getString(R.string.dialog_title_search_result));
		customsizeDialog.setListviewAdapter(new LanSearchResultAdapter(this,
				resultList));
		customsizeDialog.setPositiveButton(getString(R.string.sure),new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no results, confirming just closes the dialog; otherwise the chosen uid
				// replaces the uid field, and the name and password are still typed by the user.
				if(resultList.size()!=0){
					etBoxuid.setText(resultList.get(customsizeDialog.getChoosenPosition()));
				}
				customsizeDialog.dismiss();
			}
		});
		customsizeDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_toolbar_modify_box, menu);
		mProgressMenu = menu.findItem(R.id.action_search);
		// The add modes hide delete and edit mode hides search. LAN mode shows the spinner from
		// the start because the search is already running.
		if(flag == ADDBOXBYINPUT){
			menu.findItem(R.id.action_delete).setVisible(false);
		}else if(flag == MODIFYBOX){
			menu.findItem(R.id.action_search).setVisible(false);
		}else if(flag == ADDBOXBYLANSEARCH){
			menu.findItem(R.id.action_delete).setVisible(false);
			mProgressMenu.setActionView(R.layout.actionbar_indeterminate_progress);
            mProgressMenu.setVisible(true);
		}
		return true;
	}

	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
        	
            switch (menuItem.getItemId()) {
                    case R.id.action_search:
                    		lanSearch();
                        break;
                    case R.id.action_delete:
                    	// Reads boxbean's title, which setData fills only in edit mode.
                    	deleteAlert(boxbean.getTitle());
                        break;
            }

            return true;
        }
    };
    
    private void deleteAlert(String itemname){
		final InfoDialog delateAlertDialog = new InfoDialog(BoxModifyActivity.this);
		delateAlertDialog.setTitle(getString(R.string.dialog_title_alert));
		delateAlertDialog.setContent(String.format(getString(R.string.dialog_content_delete_sure),itemname));
		delateAlertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				delateAlertDialog.dismiss();
			}
		});
		delateAlertDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				delateAlertDialog.dismiss();
				// The box is removed only after the server reports success through
				// "SYNCREMOVEBOX".
				syncRemoveBox();
				showLoadingDialog(BoxModifyActivity.this, getString(R.string.activity_box_modify_deleting));
			}
		});
		delateAlertDialog.show();
	}
    private void removeBox(){
		Intent intent = new Intent();
		intent.putExtra("position", getIntent().getIntExtra("position", -1));
		// DELETEBOX with the position lets the caller drop that entry from its list.
		setResult(DELETEBOX, intent);
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
	private void syncRemoveBox() {
		JSONObject jsonPost = new JSONObject();
		// The box is identified by its hub id; the body is an empty JSON object.
		interactUtil.syncRemoveBox(boxbean.getHubId(), jsonPost);
	}
	private void syncModifyBox(BoxBean boxBean) {
		// A synced box sends its modify info keyed by uid. An unsynced box has no server record,
		// so the screen closes at once with the result already set.
		if (boxBean.isSynced()) {
			interactUtil.syncModifyBox(boxBean.getUid(),
					boxBean.getModifyInfo());
		} else {
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
		}
	}

	@Override
	public void onNetworkInteractOver(int ret, String flag, Object object) {
		// This flag parameter is the request tag, not the mode field. Only ret 0 and -1 are
		// handled; any other value leaves the loading dialog up.
		if (flag.equals("SYNCMODIFYBOX")) {
			if (ret == 0) {
				hideLoadingDialog();
				finish();
				overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			} else if (ret == -1) {
				hideLoadingDialog();
				showToast(getString(R.string.activity_box_modify_modify_failed));
			}
		} else if (flag.equals("SYNCREMOVEBOX")) {
			if (ret == 0) {
				hideLoadingDialog();
				removeBox();
			} else if (ret == -1) {
				hideLoadingDialog();
				showToast(getString(R.string.activity_box_modify_delete_failed));
			}
		} else if (flag.equals("SYNCADDBOX")) {
			// ret 0 means the request completed; the body's "code" decides the outcome. 0 means
			// the box was created and 1 means it was already added. A missing code stays -1 and
			// nothing happens.
			if (ret == 0) {
				JSONObject response = (JSONObject) object;
				int code = -1;
				try {
					code = response.getInt("code");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (code == 0) {
					try {
						// The server's "id" becomes the hub id, the owner is the stored user id,
						// and the bean is marked synced. Both add modes return it with result code
						// ADDBOXBYINPUT.
						String hubId = response.getString("id");
						boxbean.setHubId(hubId);
						boxbean.setOwner(SharedUtil.getInstance().readUserId());
						boxbean.setIsSynced(true);
						Intent intent = new Intent();
						intent.putExtra("BoxBean", boxbean);
						setResult(ADDBOXBYINPUT, intent);
						mHandler.sendEmptyMessage(EXIT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (code == 1) {
					try {
						showToast(getString(R.string.box_has_added));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (ret == -1) {
				hideLoadingDialog();
				showToast(getString(R.string.box_add_failed));
			}
		}
	}

	@Override
	public void onNetworkInteractAllOver(int ret) {
		
	}
}
