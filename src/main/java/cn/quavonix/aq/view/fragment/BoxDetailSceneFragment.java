/*
 * Shows one aquarium's scenes in a list and handles the row buttons for viewing, editing, deleting
 * and running a scene, all through the current peer connection. The scene data comes from the
 * parent BoxDetailAutoFragment, and refresh re-reads it each time the fragment resumes. Deleting a
 * scene also removes the schedules and rule commands that point at it, both locally and on the
 * device. A Handler message then triggers a refresh of this fragment and its parent.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.SceneListAdapter;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.manager.RuleManager;
import cn.quavonix.aq.manager.SceneManager;
import cn.quavonix.aq.manager.ScheduleManager;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.SceneActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxDetailSceneFragment extends BaseFragment {

    private View view;
    private ListView listView;
    private SceneListAdapter sceneListAdapter;

    /**
     * Connection taken once in onCreateView; every request from this fragment goes over it.
     */
    private ConnectionEntity connectionEntity;
    /**
     * Shared with the parent and the adapter, so deletions made here change the parent's lists
     * directly.
     */
    private AquariumBean aquariumBean;
    /**
     * Source of the aquarium data and of the edit-mode flag; onCreateView casts it, so this
     * fragment must be hosted inside a BoxDetailAutoFragment.
     */
    private BoxDetailAutoFragment parent;

    private final int LOADINGOVER = 0;
    private final int DATACHANGE = 7;

    /**
     * String ids for the priority label, indexed by a scene's pns_priority. A value of 0 shows no
     * label at all, so only entries 1 to 3 are ever read here.
     */
    int[] priorityStrIds = new int[]{
            R.string.priority_ignore_simple,
            R.string.priority_normal_simple,
            R.string.priority_important_simple,
            R.string.priority_high_important_simple,
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_auto_example, container, false);
        // The parent must already hold its aquarium data, because the adapter is built from it
        // right away.
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
        parent = (BoxDetailAutoFragment) getParentFragment();
        aquariumBean = parent.getAquariumBean();
        listView = (ListView) view.findViewById(R.id.lv_auto);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_scene_data);
        listView.setEmptyView(emptyView);
        sceneListAdapter = new SceneListAdapter(getActivity(), aquariumBean);
        sceneListAdapter.setOnModifyClickListener(onModifyClickListener);
        listView.setAdapter(sceneListAdapter);

        return view;
    }

    /**
     * Every button case except the modify case reads the SceneBean from the clicked view's tag by
     * casting it directly.
     */
    private View.OnClickListener onModifyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_info:
                    showSceneInfo(v);
                    break;
                case R.id.tv_modify:
                    modifyScene(v);
                    break;
                case R.id.tv_delete:
                    SceneBean sceneBean = (SceneBean) v.getTag();
                    showSureDeleteDialog(sceneBean.getTitle(), sceneBean);
                    break;
                case R.id.tv_control:
                    excuteScene(v);
                    break;
            }
        }
    };

    /**
     * Only the scene id is passed, under the key "scene", so SceneActivity must look the scene up
     * by that id.
     */
    private void modifyScene(View v) {
        SceneBean sceneBean = (SceneBean) v.getTag();
        Intent intentScene = new Intent(getActivity(), SceneActivity.class);
        intentScene.putExtra("scene", sceneBean.getId());
        startActivity(intentScene);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onResume() {
        // refresh runs first so the adapter has the parent's latest data before the edit mode is
        // applied again.
        super.onResume();
        refresh();
        startModify(parent.isModify);
    }

    @Override
    protected void refresh() {
        // The null check allows this call before onCreateView has built the adapter. In that case
        // nothing happens.
        if (sceneListAdapter != null) {
            aquariumBean = parent.getAquariumBean();
            sceneListAdapter.setAquariumBean(aquariumBean);
            sceneListAdapter.refresh();
        }
    }

    @Override
    protected void startModify(boolean startModify) {
        if (sceneListAdapter != null)
            sceneListAdapter.startModify(startModify);
    }

    /**
     * Sends {"id": sceneId} to run the scene on the device. A return code of 0 shows the success
     * toast and any other code the failure toast. The loading dialog is hidden in both branches.
     */
    private void excuteScene(View v) {
        showLoadingDialog(getActivity());
        SceneBean sceneBean = (SceneBean) v.getTag();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("id", sceneBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SceneManager.getInstance().Execute(connectionEntity, jsonParams.toString(), new SceneManager.ExecuteCallBack() {
            @Override
            public void onExecuteResponseCallBack(int ret) {
                if (ret == 0) {
                    // The callback can arrive after the fragment has left its activity, so the
                    // toast is skipped then. The dialog is still hidden.
                    if (getActivity() != null) {
                        showToast(getActivity().getString(R.string.scene_enable));
                    }
                    hideLoadingDialog();
                } else {
                    if (getActivity() != null) {
                        showToast(getActivity().getString(R.string.scene_enable_failed));
                    }
                    hideLoadingDialog();
                }
            }
        });
    }

    /**
     * The dialog is dismissed as soon as the request is sent, without waiting for the reply. The
     * local cleanup happens only when the reply's ret is 0.
     */
    private void showSureDeleteDialog(String name, final Object object) {
        final CustomsizeDialog customsizeDialog = new CustomsizeDialog(getActivity());
        customsizeDialog.setTitle(getActivity().getString(R.string.dialog_title_alert));
        customsizeDialog.setContent(String.format(getString(R.string.dialog_content_delete_sure), name));
        customsizeDialog.setNegativeButton(getActivity().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.setPositiveButton(getActivity().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog(getActivity());
                final SceneBean sceneBeanDelete = (SceneBean) object;
                SceneManager.getInstance().Remove(connectionEntity, sceneBeanDelete.toDeleteParams(), new SceneManager
                        .RemoveCallBack() {
                    @Override
                    public void onRemoveResponseCallBack(int ret, String ruleid) {
                        if (ret == 0) {
                            // Schedules and rules are cleaned before the scene is removed from the
                            // list. The last step posts DATACHANGE, which redraws this fragment
                            // and the parent from the changed data.
                            analysizeSchedules(sceneBeanDelete.getId());
                            analysizeRules(sceneBeanDelete.getId());
                            aquariumBean.getSceneList().remove(sceneBeanDelete);
                            mHandler.sendEmptyMessage(DATACHANGE);
                            hideLoadingDialog();
                        } else {
                            hideLoadingDialog();
                        }
                    }
                });
                customsizeDialog.dismiss();

            }
        });
        customsizeDialog.show();
    }

    /**
     * Strips every "scene" command that targets sceneId from each rule. For each removal it starts
     * a thread that sends the whole rule back to the device. If the device returns a non-zero
     * code, SystemConstant.ruleList is set to null.
     */
    private void analysizeRules(final String sceneId) {
        for (int i = 0; i < aquariumBean.getRuleList().size(); i++) {
            final RuleBean ruleBean = aquariumBean.getRuleList().get(i);
            ArrayList<CommandBean> commandBeans = ruleBean.getCommands();
            for (int j = 0; j < commandBeans.size(); j++) {
                CommandBean commandBean = commandBeans.get(j);
                if (commandBean.getType().equals("scene")) {
                    if (sceneId.equals(commandBean.getScene_id())) {
                        commandBeans.remove(j);
                        // Steps back so the command that moved into slot j is checked too. For
                        // example, with two matching commands at 0 and 1, both are removed.
                        j--;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // toParams is called when the thread runs, not when the command is
                                // removed. The rule is sent with whatever commands it holds at
                                // that moment.
                                RuleManager.getInstance().Update
                                        (connectionEntity, ruleBean.toParams().toString(), new RuleManager.UpdateCallBack() {
                                            @Override
                                            public void onUpdateResponseCallBack(int ret, String ruleid) {
                                                if (ret != 0)
                                                    SystemConstant.ruleList = null;
                                            }
                                        });
                            }
                        }).start();
                    }
                }
            }
        }

    }

    /**
     * Only the first command of each schedule is compared, so each schedule is expected to hold at
     * least one. A matching schedule is removed from the local list at once, and its removal on
     * the device runs on a new thread. If that fails, SystemConstant.scheduleList is set to null.
     */
    private void analysizeSchedules(final String sceneId) {
        for (int i = 0; i < aquariumBean.getScheduleList().size(); i++) {
            final ScheduleBean scheduleBean = aquariumBean.getScheduleList().get(i);
            final CommandBean commandBean = scheduleBean.getScheduleCommands().get(0);
            if (commandBean.getType().equals("scene")) {
                if (commandBean.getScene_id().equals(sceneId)) {
                    aquariumBean.getScheduleList().remove(scheduleBean);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ScheduleManager.getInstance().Remove(connectionEntity, scheduleBean.toDeleteParams(), new
                                    ScheduleManager.RemoveCallBack() {
                                        @Override
                                        public void onRemoveResponseCallBack(int ret, String ruleid) {
                                            if (ret != 0)
                                                SystemConstant.scheduleList = null;
                                        }
                                    });
                        }
                    }).start();
                    // step back so the element shifted into this slot is checked too
                    --i;
                }
            }
        }
    }

    private void showSceneInfo(View v) {
        final CustomsizeDialog autoInfoDialog = new CustomsizeDialog(getActivity());
        autoInfoDialog.setTitle(getString(R.string.auto_info_title));
        final SceneBean sceneBean = (SceneBean) v.getTag();
        spellSceneInfo(sceneBean, autoInfoDialog);
        autoInfoDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoInfoDialog.dismiss();
            }
        });
        autoInfoDialog.show();

    }

    /**
     * Builds a numbered list of the scene's actions, one per line. For example, a sleep of 5
     * followed by a sensorvalue of 255 gives "1、" + sleep text + "5 " + unit, then "\r\n2、" +
     * device name + " " + the open text.
     */
    private void spellSceneInfo(SceneBean sceneBean, CustomsizeDialog autoInfoDialog) {
        StringBuilder autoInfo = new StringBuilder();
        ArrayList<ActionBean> arrayList = sceneBean.getCommands();
        for (int j = 1; j <= arrayList.size(); j++) {
            ActionBean actionBean = arrayList.get(j - 1);
            String command = "";
            if ("sleep".equals(actionBean.getField())) {
                command = getString(R.string.sleep) + actionBean.getValue() + " " + getString(R.string.sleep_unit);
            } else if ("sensorvalue".equals(actionBean.getField())) {
                // The device name is looked up by the action's address in the shared device map.
                DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(actionBean.getAddress());
                double value = actionBean.getValue();
                // Only 255 (open) and 0 (close) produce text. Any other value, or an unknown
                // field, leaves the line as just its number.
                if (value == 255) {
                    command = deviceBean.getName() + " " + getString(R.string.open);
                } else if (value == 0) {
                    command = deviceBean.getName() + " " + getString(R.string.close);
                }
            }
            // The separator goes before every line except the first, so the text has no trailing
            // line break.
            if (j == 1) {
                autoInfo.append(j + "、" + command);
            } else {
                autoInfo.append("\r\n");
                autoInfo.append(j + "、" + command);
            }
        }
        autoInfoDialog.setCommandContent(getString(R.string.command), autoInfo.toString());
        // An empty or null pns string is shown as push closed, and any other value as push open.
        if (TextUtils.isEmpty(sceneBean.getPns())) {
            autoInfoDialog.setPushContent(getActivity().getString(R.string.push_status), getActivity().getString(R
                    .string.close));
        } else {
            autoInfoDialog.setPushContent(getActivity().getString(R.string.push_status), getActivity().getString(R
                    .string.open));
        }

        // Priority 0 adds no importance row. Other values index priorityStrIds, so 2 shows the
        // "important" string.
        if (sceneBean.pns_priority != 0) {
            autoInfoDialog.setImportanceContent(getActivity().getString(R.string.alarm_priority_title), getActivity()
                    .getString(priorityStrIds[sceneBean.pns_priority]));
        }

    }

    /**
     * Only DATACHANGE is posted in this class, and only after a successful delete.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOADINGOVER:
                    hideLoadingDialog();
                    break;
                case DATACHANGE:
                    // onResume is called directly to reuse its refresh-and-edit-mode steps. The
                    // parent's refresh then updates the parent's own display of the shared data.
                    onResume();
                    parent.refresh();
                    break;
            }
        }
    };
}
