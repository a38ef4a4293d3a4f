/*
 * Lets the user create a new scene for the current aquarium or edit an existing one; a null
 * "scene" intent extra means a new scene. onCreate builds a working copy in the static sceneBean
 * and binds to it the name field, the push checkbox, the priority label and a drag-sortable
 * command list. The save menu item checks the name, the commands and that the title is unique,
 * then posts a message to mHandler. mHandler sends sceneBean.toParams() through SceneManager and,
 * on success, updates the aquarium's scene list and closes the screen. Raising the priority is
 * allowed only when push, SMS or phone settings stored for the connection's uid are on.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.SceneActionDragSortListViewAdapter;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.customize.PrioritySetDialog;
import cn.quavonix.aq.manager.SceneManager;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.mobeta.android.dslv.DragSortListView;
import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;

public class SceneActivity extends BaseActivity {
    /**
     * Message codes for mHandler; EXIT, ADDSCENE and MODIFYSCENE must stay distinct because
     * handleMessage switches on them.
     */
    private final int EXIT = 0;
    private final int ADDSCENE = 1;
    private ConnectionEntity connectionEntity;
    private Toolbar toolbar;
    private DragSortListView dslvAction;
    private SceneActionDragSortListViewAdapter sceneActionDragSortListViewAdapter;
    private CheckBox cbPushMessage;
    private AquariumBean aquariumBean;
    private EditText etSceneName;
    private ArrayList<String> actions;//保存已有的玩法
    /**
     * Working copy of the scene being edited; it is static, so other classes can reach it as
     * SceneActivity.sceneBean, and onResume re-reads its commands each time the screen comes back
     * to the front.
     */
    public static SceneBean sceneBean;
    private Menu menus;
    private TextView tvPriority;
    private String sceneId;// 场景id
    private final int MODIFYSCENE = 2;
    private TextView tvAddInfo;

    /**
     * The call order matters: setBar and initPosition need sceneId, assignView must find
     * tvPriority and cbPushMessage before assignData writes to them, and assignListview needs the
     * sceneBean that assignData creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene);
        aquariumBean = SystemConstant.currentAquariumBean;
        sceneId = getIntent().getStringExtra("scene");
        setBar(sceneId);
        initPosition();
        tvAddInfo = (TextView) findViewById(R.id.tv_add_info);
        actions = new ArrayList<String>();
        // Copies the aquarium's action-device list into a separate list, so passing it to
        // AddActionActivity does not hand out the aquarium's own list object.
        actions.addAll((ArrayList<String>) aquariumBean.getActionDevices().clone());
        assignView();
        assignData(sceneId);
        assignListview();
    }

    /**
     * Binds the command list to sceneBean's commands and enables drag reordering and removal
     * through onDrop and onRemove. It also fetches the current connection used by save requests
     * and by the priority checks. The checkbox listener is attached only here, so the setChecked
     * calls in assignData do not change pns.
     */
    private void assignListview() {
        sceneActionDragSortListViewAdapter = new SceneActionDragSortListViewAdapter(this, sceneBean.getCommands());
        dslvAction.setRemoveListener(onRemove);
        dslvAction.setDropListener(onDrop);
        dslvAction.setAdapter(sceneActionDragSortListViewAdapter);
        dslvAction.setDragEnabled(true);
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
        cbPushMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores the marker "pns" and unchecked stores null, which assignData
                // later reads back as unchecked.
                if (isChecked) {
                    sceneBean.setPns("pns");
                } else {
                    sceneBean.setPns(null);
                }

            }
        });
    }

    /**
     * Builds a fresh sceneBean for the aquarium with priority 1. In modify mode it copies the
     * matching scene's fields into new String objects and puts its commands in a new list holding
     * the same ActionBean objects, so reordering or removing commands leaves the stored scene's
     * list alone until a save succeeds. If no scene matches, only these defaults remain.
     */
    private void assignData(String sceneId) {
        sceneBean = new SceneBean();
        sceneBean.setPlace(aquariumBean.getId());
        sceneBean.pns_priority = 1;
        if (sceneId != null) {// 修改
            ArrayList<ActionBean> commands = new ArrayList<ActionBean>();
            for (int i = 0; i < aquariumBean.getSceneList().size(); i++) {
                SceneBean sceneBeans = aquariumBean.getSceneList().get(i);
                if (sceneId.equals(sceneBeans.getId())) {
                    sceneBean.setId(new String(sceneBeans.getId()));
                    sceneBean.setTitle(new String(sceneBeans.getTitle()));
                    sceneBean.setIconName(new String(sceneBeans.getIconName()));
                    sceneBean.setPns(sceneBeans.getPns() == null ? null : new String(sceneBeans.getPns()));
                    sceneBean.pns_priority = sceneBeans.pns_priority;
                    commands.addAll(sceneBeans.getCommands());
                    sceneBean.setCommands(commands);
                    sceneBean.setPlace(new String(sceneBeans.getPlace()));
                    break;
                }
            }
        } else {// 添加
            sceneBean.setPns("pns");
            cbPushMessage.setChecked(true);
        }
        // Syncs the checkbox with pns: null unchecks it, "pns" checks it, and any other value
        // leaves the box as it is; add mode always ends checked.
        String pns = sceneBean.getPns();
        if (pns == null)
            cbPushMessage.setChecked(false);
        else if (pns.equals("pns"))
            cbPushMessage.setChecked(true);
        if (sceneId == null)
            cbPushMessage.setChecked(true);

        // pns_priority indexes priorityStrIds, so it must be 0 to 3; the tag keeps the same number
        // so that showPriorityWindow can start the dialog from it.
        tvPriority.setText(priorityStrIds[sceneBean.pns_priority]);
        tvPriority.setTag(sceneBean.pns_priority);
    }

    /**
     * Looks up the views that assignData and assignListview need; tapping the priority label opens
     * the priority dialog.
     */
    private void assignView() {
        tvPriority = (TextView) findViewById(R.id.tv_priority);
        tvPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriorityWindow(tvPriority);
            }
        });
        cbPushMessage = (CheckBox) findViewById(R.id.cb_push_message);
        dslvAction = (DragSortListView) findViewById(R.id.dslv_action);
        etSceneName = (EditText) findViewById(R.id.et_scene_name);
    }

    /**
     * Titles the toolbar as add or modify depending on sceneId and routes the back arrow through
     * mHandler's EXIT message.
     */
    private void setBar(String sceneId) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        if (sceneId == null) {
            toolbar.setTitle(getString(cn.quavonix.aq.R.string.activity_add_scene));
        } else {
            toolbar.setTitle(getString(cn.quavonix.aq.R.string.activity_modify_scene));
        }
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scene, menu);
        menus = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles two menu items: one opens AddActionActivity to pick commands, the other saves.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case cn.quavonix.aq.R.id.scene_add_action:
                    // Passes the flag "scene" and the copied action list to the picker.
                    Intent intent = new Intent(SceneActivity.this, AddActionActivity.class);
                    intent.putExtra("flag", "scene");
                    intent.putStringArrayListExtra("actions", actions);
                    startActivity(intent);
                    break;
                case cn.quavonix.aq.R.id.add_scene:
                    // Saving needs a non-empty trimmed name, at least one command and a title no
                    // other scene uses; each failed check shows its own toast and nothing is sent.
                    String sceneName = etSceneName.getText().toString().trim();
                    if (!TextUtils.isEmpty(sceneName)) {
                        // These are written before the remaining checks, so a save rejected for
                        // missing commands or a duplicate name still changes the title that
                        // onResume shows.
                        sceneBean.setTitle(sceneName);
                        sceneBean.setIconName("ic_scene");
                        if (sceneBean.getCommands() != null && sceneBean.getCommands().size() != 0) {
                            if (sceneId == null) {// 添加
                                if (!checkRepeatTitle(sceneName)) {
                                    mHandler.sendEmptyMessage(ADDSCENE);
                                } else {
                                    showToast(getString(R.string.name_had_used));
                                }
                            } else {// 修改
                                if (!checkRepeatTitle(sceneName)) {
                                    mHandler.sendEmptyMessage(MODIFYSCENE);
                                } else {
                                    showToast(getString(R.string.name_had_used));
                                }
                            }
                        } else {
                            showToast(getString(R.string.activity_scene_action_can_not_empty));
                        }
                    } else {
                        showToast(getString(R.string.name_can_not_empty));
                    }
                    break;
            }
            return true;
        }

    };

    /**
     * Refreshes the list from sceneBean's commands and shows the hint text whenever there are
     * none.
     */
    @Override
    protected void onResume() {
        if (sceneBean.getCommands() != null) {
            sceneActionDragSortListViewAdapter.update(sceneBean.getCommands());
        }
        if (sceneBean.getCommands() == null || sceneBean.getCommands().size() == 0) {
            tvAddInfo.setVisibility(View.VISIBLE);
        } else {
            tvAddInfo.setVisibility(View.GONE);
        }
        // In modify mode, each resume refills the name field from sceneBean's title, which a
        // pause or a save attempt updates.
        if (sceneId != null)
            etSceneName.setText(sceneBean.getTitle());
        setBaseDialogContext(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stores the typed name so that the refill in onResume does not wipe edits made before the
        // pause.
        if (sceneId != null)
            sceneBean.setTitle(etSceneName.getText().toString().trim());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handler bound to the thread that creates the activity; it carries out exit, add and modify
     * requests, and both server callbacks show a loading dialog that they hide again.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
                case ADDSCENE:
                    loadingDialog();
                    // ret == 0 stores the server-assigned id and appends the scene to the
                    // aquarium's list; any other result only hides the loading dialog.
                    SceneManager.getInstance().Add(connectionEntity, sceneBean.toParams(), new SceneManager.AddCallBack() {
                        @Override
                        public void onAddResponseCallBack(int ret, String id) {
                            if (ret == 0) {
                                sceneBean.setId(id);
                                aquariumBean.getSceneList().add(sceneBean);
                                hideloadingDialog();
                                exit();
                            } else {
                                hideloadingDialog();
                                showToast(getString(R.string.dialog_action_error));
                            }
                        }
                    });
                    break;
                case MODIFYSCENE:
                    loadingDialog();
                    // On success, the entry with the returned id is removed and the edited
                    // sceneBean is appended, so the scene moves to the end of the list; the
                    // loading dialog is hidden and the screen closed only when such an entry is
                    // found.
                    SceneManager.getInstance().Update(connectionEntity, sceneBean.toParams(), new SceneManager.UpdateCallBack() {
                        @Override
                        public void onUpdateResponseCallBack(int ret, String id) {
                            if (ret == 0) {
                                for (int i = 0; i < aquariumBean.getSceneList().size(); i++) {
                                    SceneBean oldsceneBean = aquariumBean.getSceneList().get(i);
                                    if (id.equals(oldsceneBean.getId())) {
                                        aquariumBean.getSceneList().remove(i);
                                        aquariumBean.getSceneList().add(sceneBean);
                                        hideloadingDialog();
                                        exit();
                                        break;
                                    }
                                }
                            } else {
                                hideloadingDialog();
                                showToast(getString(R.string.dialog_action_error));
                            }
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Index of the edited scene in the aquarium's list; it is -1 in add mode or when no id
     * matches, and checkRepeatTitle skips this index.
     */
    private int position = -1;

    /**
     * Scans the whole list, so if several entries share sceneId the last one wins.
     */
    private void initPosition() {
        if (sceneId != null) {
            if (aquariumBean.getSceneList() != null) {
                for (int i = 0; i < aquariumBean.getSceneList().size(); i++) {
                    SceneBean sceneBean = aquariumBean.getSceneList().get(i);
                    if (sceneBean.getId().equals(sceneId)) {
                        position = i;
                    }
                }
            }
        }
    }


    /**
     * Returns true when another scene already uses title. In modify mode the edited scene's own
     * index is skipped: with titles [A, B] and position 1, saving "B" returns false and saving "A"
     * returns true. A null list counts as no duplicates.
     */
    private boolean checkRepeatTitle(String title) {
        if (sceneId == null) {
            if (aquariumBean.getSceneList() != null) {
                for (SceneBean sceneBean : aquariumBean.getSceneList()) {
                    if (title.equals(sceneBean.getTitle())) {
                        return true;
                    }
                }
            }
        } else {
            if (aquariumBean.getSceneList() != null) {
                for (int i = 0; i < aquariumBean.getSceneList().size(); i++) {
                    if (title.equals(aquariumBean.getSceneList().get(i).getTitle()) && i != position) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Moves an item by removing it and reinserting it at the target index; for [a, b, c], drop(0,
     * 2) first gives [b, c] and then [b, c, a].
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                ActionBean item = (ActionBean) sceneActionDragSortListViewAdapter.getItem(from);
                sceneActionDragSortListViewAdapter.remove(from);
                sceneActionDragSortListViewAdapter.insert(item, to);
            }
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            sceneActionDragSortListViewAdapter.remove(which);
        }
    };

    /**
     * Label resources indexed by priority 0 to 3; the same index is stored in pns_priority and in
     * tvPriority's tag.
     */
    int[] priorityStrIds = new int[]{R.string.priority_ignore_simple, R.string.priority_normal_simple, R.string.priority_important_simple, R.string.priority_high_important_simple};

    /**
     * Opens the priority dialog at the value held in tvPriority's tag; the positive button passes
     * the choice to the dialog's checkChange, and onChange decides whether to accept it.
     */
    private void showPriorityWindow(final TextView tvPriority) {
        final PrioritySetDialog priorityDialog = new PrioritySetDialog(this, (Integer) tvPriority.getTag());
        priorityDialog.setTitle(getString(R.string.alarm_priority_title));
        priorityDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priorityDialog.dismiss();
            }
        });
        priorityDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priorityDialog.checkChange();
            }
        });
        priorityDialog.setOnChangeListener(new PrioritySetDialog.OnChangeListener() {
            @Override
            public void onChange(int type) {
                // Each higher level needs more settings: 1 needs push, 2 needs push and SMS, 3
                // needs push and phone. If one is off, the matching settings screen opens and the
                // dialog stays up; only when all are on is the choice stored in the label, its tag
                // and sceneBean. Any other type, including 0, changes nothing.
                switch (type) {
                    case 1:
                        if (checkPushStatus()) {
                            priorityDialog.dismiss();
                            tvPriority.setText(getString(priorityStrIds[type]));
                            tvPriority.setTag(type);
                            sceneBean.pns_priority = type;
                        } else {
                            switchToPushActivity();
                        }
                        break;
                    case 2:
                        if (checkPushStatus()) {
                            if (checkSmsStatus()) {
                                priorityDialog.dismiss();
                                tvPriority.setText(getString(priorityStrIds[type]));
                                tvPriority.setTag(type);
                                sceneBean.pns_priority = type;
                            } else {
                                switchToSmsActivity();
                            }
                        } else {
                            switchToPushActivity();
                        }
                        break;
                    case 3:
                        if (checkPushStatus()) {
                            if (checkTelStatus()) {
                                priorityDialog.dismiss();
                                tvPriority.setText(getString(priorityStrIds[type]));
                                tvPriority.setTag(type);
                                sceneBean.pns_priority = type;
                            } else {
                                switchToTelActivity();
                            }
                        } else {
                            switchToPushActivity();
                        }
                        break;
                }
            }
        });
        priorityDialog.setCanceledOnTouchOutside(true);
        priorityDialog.show();
    }

    /**
     * All three settings screens are started with request code 1 and a fade transition.
     */
    private void switchToTelActivity() {
        Intent intent = new Intent(this, TelPushMessageActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void switchToSmsActivity() {
        Intent intent = new Intent(this, SmsPushMessageActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void switchToPushActivity() {
        Intent intent = new Intent(this, PushMessageSettingAcitivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Each status is read under the current connection's uid, so it needs the connectionEntity set
     * in assignListview.
     */
    private boolean checkTelStatus() {
        return SharedUtil.getInstance().readTelStatus(connectionEntity.getUid());
    }

    private boolean checkSmsStatus() {
        return SharedUtil.getInstance().readSmsStatus(connectionEntity.getUid());
    }

    private boolean checkPushStatus() {
        return SharedUtil.getInstance().readXinStatus(connectionEntity.getUid());
    }
}
