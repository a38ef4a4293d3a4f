/*
 * Lets the user add a new camera to the current aquarium or edit an existing one, with the mode
 * taken from the integer "flag" extra. Fields are prefilled from intent extras or from the shared
 * SystemConstant camera map, checked locally against the aquarium's other cameras, and then sent
 * through CameraManager register or update calls on the ConnectionEntity captured in onCreate. On
 * success the shared map and the aquarium's camera list are both updated, so they stay keyed by
 * the same UIDs. The UID can also come from a QR scan result or from a LAN search, whose progress
 * and result dialog are driven by mHandler messages 0 and 1.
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
import cn.quavonix.aq.camera.GetLanDeviceTask;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.InfoDialog;
import cn.quavonix.aq.manager.CameraManager;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;
import cn.quavonix.qrcode.view.CaptureActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements INetworkInteractUtil so the NetworkInteractUtil created in onCreate can report
 * results to onNetworkInteractOver.
 */
public class AddCameraActivity extends BaseActivity implements INetworkInteractUtil {

    /**
     * Handler message code that closes the screen; the loading start and end messages use the
     * literals 0 and 1 instead.
     */
    private final int EXIT = 2;
    private final int CANCEL = -1;

    /**
     * Expected values of the "flag" extra; any other value gets the add-style title and prefill,
     * but only these two send a request on save.
     */
    private final int ADDCAMERA = 1;
    private final int MODIFYCAMERA = 2;
    private final int DELETEBOX = 3;

    private final int RESULTCODE_BACKPRESSED = -1;
    private final int RESULTCODE_SUCCESS = 0;
    /**
     * Request code for the QR scanner; onActivityResult matches it to copy the scanned text into
     * the UID field.
     */
    private final int REQUESTCODE_QRCODE = 5;

    private EditText etCameraName;
    private EditText etCameraUid;
    private EditText etCameraPassword;
    private Button btAdd;
    /**
     * Camera being edited: loaded from the shared map in modify mode, created on the first valid
     * save in add mode, and changed in place before the server answers.
     */
    private CameraBean cameraBean;
    /**
     * Mode read from the "flag" extra, -1 when absent; the title, prefill, menu, duplicate checks
     * and save branch all read it.
     */
    private int flag;
    private Toolbar toolbar;
    private MenuItem mProgressMenu;
    private NetworkInteractUtil interactUtil;

    /**
     * Connection taken once in onCreate and passed to every register and update call.
     */
    private ConnectionEntity connectionEntity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan is used; the text in the QRCODERESULT extra replaces the UID
        // field as is.
        if (requestCode == REQUESTCODE_QRCODE && resultCode == RESULT_OK) {
            String result = data.getStringExtra("QRCODERESULT");
            etCameraUid.setText(result);
        }
    }

    private void assignViews() {
        etCameraName = (EditText) findViewById(R.id.et_username);
        etCameraUid = (EditText) findViewById(R.id.et_boxuid);
        etCameraPassword = (EditText) findViewById(R.id.et_boxpassword);
        btAdd = (Button) findViewById(R.id.bt_add);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);
        assignViews();
        interactUtil = new NetworkInteractUtil(this);
        // setBar and setData both branch on flag, so it must be read before they run.
        flag = getIntent().getIntExtra("flag", -1);
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
        setBar(flag);
        setData(flag);
    }


    private void setBar(int flag) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        if (flag == ADDCAMERA) {
            toolbar.setTitle(getString(R.string.activity_add_camera_add_camera));
        } else if (flag == MODIFYCAMERA) {
            toolbar.setTitle(getString(R.string.activity_add_camera_modify_camera));
        } else {
            toolbar.setTitle(getString(R.string.activity_add_camera_add_camera));
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setData(int flag) {
        if (flag == ADDCAMERA) {
            // An optional "uid" extra prefills the UID field; an empty or missing value leaves the
            // field blank.
            String uid = getIntent().getStringExtra("uid");
            if (!TextUtils.isEmpty(uid) ) {
                etCameraUid.setText(uid);
            }
            btAdd.setText(getString(R.string.save));
        } else if (flag == MODIFYCAMERA) {
            Intent intent = getIntent();
            // Looks the camera up by the "CamUid" extra; the shared map must hold that key, since
            // the next lines dereference the result.
            cameraBean= SystemConstant.cameraBeanHashMap.get(intent.getStringExtra("CamUid"));
            etCameraName.setText(cameraBean.getTitle());
            etCameraUid.setText(cameraBean.getUid());
            etCameraPassword.setText(cameraBean.getPsd());
            btAdd.setText(getString(R.string.save));
        } else {
            String uid = getIntent().getStringExtra("uid");
            if (!TextUtils.isEmpty(uid) ) {
                etCameraUid.setText(uid);
            }
            btAdd.setText(getString(R.string.save));
        }
        btAdd.setOnClickListener(mBtnOnClickListener);
    }

    private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in the order name, UID, password on trimmed text, and only the first
            // empty field is reported.
            if (etCameraName.getText().toString().trim().equals("")) {
                showToast(getString(R.string.name_can_not_empty));
            } else if (etCameraUid.getText().toString().trim().equals("")) {
                showToast(getString(R.string.uid_can_not_empty));
            } else if (etCameraPassword.getText().toString().trim().equals("")) {
                showToast(getString(R.string.password_can_not_empty));
            } else {//开始请求后端插入或者返回
                // In add mode no bean exists until here; in modify mode the loaded bean is reused,
                // so it keeps its id.
                if (cameraBean == null) {
                    cameraBean = new CameraBean();
                }
                String title = etCameraName.getText().toString().trim();
                String uid = etCameraUid.getText().toString().trim();
                // Duplicate checks run before the bean is changed, so in modify mode they still
                // see the old UID when skipping the camera being edited.
                if (checkRepeatTitle(title)) {
                    showToast(getString(R.string.name_had_used));
                } else if (checkRepeatUid(uid)) {
                    showToast(getString(R.string.uid_had_been_used));
                } else {
                    // Old values are saved because the bean is changed before the request is sent;
                    // a failed update restores them.
                    final String oldTitle = cameraBean.getTitle();
                    final String oldPsd = cameraBean.getPsd();
                    final String oldUid = cameraBean.getUid();
                    cameraBean.setTitle(title);
                    cameraBean.setPsd(etCameraPassword.getText().toString().trim());
                    cameraBean.setUid(etCameraUid.getText().toString().trim());
                    // Links the camera to the currently selected aquarium.
                    cameraBean.setPlace(SystemConstant.currentAquariumBean.getId());
                    if (flag == ADDCAMERA) {
                        CameraManager.getInstance().Register(connectionEntity,
                                cameraBean.toAddParam(), new CameraManager.RegisterCallBack() {
                                    @Override
                                    public void onRegisterResponseCallBack(int ret, String cameraid) {
                                        // On 0 the returned id is stored, and the UID is added to
                                        // the aquarium's camera list and to the shared map before
                                        // leaving. On -1 the server already has the camera. Any
                                        // other code changes nothing and leaves the screen open.
                                        if (ret == 0) {
                                            System.out.println("cameraid=" + cameraid);
                                            cameraBean.setId(cameraid);
                                            SystemConstant.currentAquariumBean.getCameras().add(cameraBean.getUid());
                                            SystemConstant.cameraBeanHashMap.put(cameraBean.getUid(), cameraBean);
                                            exit();
                                        } else if (ret == -1) {
                                            showToast(getString(R.string.camera_has_added));
                                        }
                                    }
                                });
                    } else if (flag == MODIFYCAMERA) {
                        CameraManager.getInstance().Update(connectionEntity,
                                cameraBean.toUpdateParam(), new CameraManager.UpdateCallBack() {
                                    @Override
                                    public void onUpdateResponseCallBack(int ret) {
                                        if (ret == 0) {
                                            showToast(getString(R.string.activity_add_camera_modify_success));
                                            // When the UID changed, the old key is removed and the
                                            // list entry is replaced at its own index to keep the
                                            // order. For example, editing A to B turns [X, A, Y]
                                            // into [X, B, Y], and the map then gets B.
                                            if (!cameraBean.getUid().equals(oldUid)) {
                                                SystemConstant.cameraBeanHashMap.remove(oldUid);
                                                ArrayList<String> cameras = SystemConstant.currentAquariumBean.getCameras();
                                                int index = cameras.indexOf(oldUid);
                                                if (index >= 0) {
                                                    cameras.set(index, cameraBean.getUid());
                                                }
                                            }
                                            SystemConstant.cameraBeanHashMap.put(cameraBean.getUid(), cameraBean);
                                            Intent intent=getIntent();
                                            intent.putExtra("CAMID", cameraBean.getUid());
                                            System.out.println("CAMID="+cameraBean.getUid());
                                            // The caller receives result code 2 with the possibly
                                            // new UID in the CAMID extra.
                                            setResult(2, intent);
                                            exit();
                                        } else {
                                            // Any nonzero result rolls the bean back to the values
                                            // saved before the request; only -1 shows a message.
                                            cameraBean.setTitle(oldTitle);
                                            cameraBean.setPsd(oldPsd);
                                            cameraBean.setUid(oldUid);
                                            if (ret == -1) {
                                                showToast(getString(R.string.activity_add_camera_modify_failed));
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        }
    };
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back icon returns RESULTCODE_BACKPRESSED and replaces the default transition
            // with a fade.
            setResult(RESULTCODE_BACKPRESSED);
            finish();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    };

    /**
     * Returns true when another camera of the current aquarium already uses the title; UIDs that
     * have no map entry are ignored, and any flag other than add or modify returns false.
     */
    private boolean checkRepeatTitle(String title) {
        if (flag == ADDCAMERA) {
            ArrayList<String> cameraBeens = SystemConstant.currentAquariumBean.getCameras();
            for (String uid : cameraBeens) {
                CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(uid);
                if (cameraBean != null && title.equals(cameraBean.getTitle())) {
                    return true;
                }
            }
        } else if (flag == MODIFYCAMERA) {
            ArrayList<String> cameraBeens = SystemConstant.currentAquariumBean.getCameras();
            for (String uid : cameraBeens) {
                // Here cameraBean is still the field, because the local of the same name is
                // declared only inside the block. For example, with list [X, A] while editing A,
                // only X is compared, so a camera may keep its own title.
                if (!uid.equals(cameraBean.getUid())) {
                    CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(uid);
                    if (cameraBean != null && title.equals(cameraBean.getTitle())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as checkRepeatTitle, but it compares UIDs, so in add mode any UID already listed
     * for this aquarium with a map entry counts as a repeat.
     */
    private boolean checkRepeatUid(String uids) {
        if (flag == ADDCAMERA) {
            ArrayList<String> cameraBeens = SystemConstant.currentAquariumBean.getCameras();
            for (String uid : cameraBeens) {
                CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(uid);
                if (cameraBean != null && uids.equals(cameraBean.getUid())) {
                    return true;
                }
            }
        } else if (flag == MODIFYCAMERA) {
            ArrayList<String> cameraBeens = SystemConstant.currentAquariumBean.getCameras();
            for (String uid : cameraBeens) {
                if (!uid.equals(cameraBean.getUid())) {
                    CameraBean cameraBean = SystemConstant.cameraBeanHashMap.get(uid);
                    if (cameraBean != null && uids.equals(cameraBean.getUid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * UIDs from the last LAN search; onPostExecute fills it and the result dialog reads it.
     */
    private ArrayList<String> resultList = new ArrayList<String>();
    /**
     * Created with the activity, so its messages run on that thread: 0 starts the loading state, 1
     * ends it and opens the result dialog, and EXIT closes the screen.
     */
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
            }
        }
    };

    @Override
    protected void onResume() {
        setBaseDialogContext(this);
        super.onResume();
    }


    /**
     * Has no effect until onCreateOptionsMenu has set mProgressMenu; ending the loading state
     * always opens the search result dialog, even when nothing was found.
     */
    public void setLoadingState(boolean refreshing) {
        if (mProgressMenu != null) {
            if (refreshing) {
                mProgressMenu.setActionView(R.layout.actionbar_indeterminate_progress);
                mProgressMenu.setVisible(true);
                showLoadingDialog(this,getString(R.string.searching));
            } else {
                mProgressMenu.setActionView(null);
                hideLoadingDialog();
                showSearchResultDialog();
            }
        }
    }


    private void showSearchResultDialog() {
        final CustomsizeDialog customsizeDialog = new CustomsizeDialog(this);
        customsizeDialog.setTitle(getString(R.string.dialog_title_search_result));
        customsizeDialog.setListviewAdapter(new LanSearchResultAdapter(this, resultList));
        customsizeDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no results the confirm button only closes the dialog; otherwise the UID of
                // the chosen row fills the field.
                if (resultList.size() != 0) {
                    etCameraUid.setText(resultList.get(customsizeDialog.getChoosenPosition()));
                }
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_qrcode:
                    Intent qrcodeIntent = new Intent(AddCameraActivity.this, CaptureActivity.class);
                    startActivityForResult(qrcodeIntent, REQUESTCODE_QRCODE);
                    break;
                case R.id.action_search:
                    searchCamera();
                    break;
                case R.id.action_delete:
                    deleteAlert(cameraBean);
                    break;
            }
            return true;
        }


    // Posts message 0 to start the loading state, then runs the LAN search on a new cached thread
    // pool.
    private void searchCamera() {
            mHandler.sendEmptyMessage(0);
            GetLanDeviceTask getLanDeviceTask = new GetLanDeviceTask() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }
                @Override
                protected void onPostExecute(List<LANSearchResult> lanResults) {
                    super.onPostExecute(lanResults);
                    // The list is cleared first so a new search replaces earlier results; message
                    // 1 is posted for any non-null result, including an empty one.
                    resultList.clear();
                    if (lanResults != null) {
                        if (lanResults.size() != 0) {
                            for (LANSearchResult lanSearchResult : lanResults) {
                                resultList.add(lanSearchResult.uid);
                            }
                        }
                        mHandler.sendEmptyMessage(1);
                    }

                }
            };
            getLanDeviceTask.executeOnExecutor(Executors.newCachedThreadPool());
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_toolbar_modify_box, menu);
        // The search item doubles as the progress holder used by setLoadingState.
        mProgressMenu = menu.findItem(R.id.action_search);
        // Add mode shows the scan and search items and hides delete; modify mode hides search and
        // delete.
        if (flag == ADDCAMERA) {
            menu.findItem(R.id.action_qrcode).setVisible(true);
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_search).setVisible(true);
        } else if (flag == MODIFYCAMERA) {
            menu.findItem(R.id.action_search).setVisible(false);
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return true;
    }

    private void deleteAlert(CameraBean cameraBean) {
        final InfoDialog delateAlertDialog = new InfoDialog(this);
        delateAlertDialog.setTitle(getString(R.string.dialog_title_alert));
        // Fills the confirmation text with the title of the bean passed in.
        delateAlertDialog.setContent(String.format(getString(R.string.dialog_content_delete_sure)
                , cameraBean.getTitle()));
        delateAlertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delateAlertDialog.dismiss();
            }
        });
        delateAlertDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delateAlertDialog.dismiss();
            }
        });
        delateAlertDialog.show();
    }



    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        // Handles only the SYNCADDBOX result; a missing or unreadable code stays -1 and falls to
        // the default branch, which does nothing.
        if (flag.equals("SYNCADDBOX")) {
            if (ret == 0) {
                JSONObject response = (JSONObject) object;
                int code = -1;
                try {
                    code = response.getInt("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                switch (code) {
                    case 0:
                        try {
                            // The exit is posted to mHandler so it runs on the handler's thread.
                            mHandler.sendEmptyMessage(EXIT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            showToast(getString(R.string.box_has_added));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }else if(ret==-1){
                // On ret -1 only the loading dialog is hidden.
                hideLoadingDialog();
            }
        }
    }
}
