/*
 * Shows the current aquarium's rules in a list inside a parent BoxDetailAutoFragment, and lets the
 * user toggle, edit, delete or inspect each rule. The rule data comes from the parent's
 * AquariumBean, which refresh re-reads every time the fragment resumes. A RuleListAdapter renders
 * the rules and sends row clicks to onModifyClickListener, with the row's RuleBean stored as the
 * clicked view's tag. Toggle and delete requests go through RuleManager on the current
 * ConnectionManager entity. Their callbacks post DATACHANGE to mHandler, which reruns onResume so
 * the list reloads.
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
import cn.quavonix.aq.adapter.RuleListAdapter;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.bean.ValueConditionBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.manager.RuleManager;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.RuleActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxDetailRuleFragment extends BaseFragment {

    private View view;
    private ListView listView;
    private AquariumBean aquariumBean;
    private RuleListAdapter ruleListAdapter;
    /**
     * Owning fragment; it supplies the AquariumBean and the isModify flag, and the cast in
     * onCreateView requires the parent to be a BoxDetailAutoFragment.
     */
    private BoxDetailAutoFragment parent;
    /**
     * Connection captured once when the view is created; every enable, disable and remove request
     * in this class is sent on this same entity.
     */
    private ConnectionEntity connectionEntity;
    /**
     * Message codes for mHandler: LOADINGOVER only hides the loading dialog, and DATACHANGE
     * reloads the list through onResume.
     */
    private final int LOADINGOVER = 0;
    private final int DATACHANGE = 7;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_auto_example, container, false);
        // The connection and the parent's aquarium are read here, so getParentFragment must
        // already return the BoxDetailAutoFragment when the view is inflated.
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
        parent = (BoxDetailAutoFragment) getParentFragment();
        aquariumBean = parent.getAquariumBean();
        listView = (ListView) view.findViewById(R.id.lv_auto);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_rule_data);
        // The empty view shows the no-rule text whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        ruleListAdapter = new RuleListAdapter(getActivity(), aquariumBean);
        // The adapter attaches this listener to each row's controls, so clicks on them reach
        // onModifyClickListener.
        ruleListAdapter.setOnModifyClickListener(onModifyClickListener);
        listView.setAdapter(ruleListAdapter);
        return view;
    }

    /**
     * Toggles a rule by sending Disable if its enabled flag is 1 and Enable otherwise, with {"id":
     * ruleId} as the request body.
     */
    private void switchRule(View v) {
        showLoadingDialog(getActivity());
        // The adapter stores the row's RuleBean as the clicked view's tag; the callbacks below
        // update this object in place.
        final RuleBean ruleBean = (RuleBean) v.getTag();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("id", ruleBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (ruleBean.getEnabled() == 1) {
            RuleManager.getInstance().Disable(connectionEntity, jsonParams, new RuleManager.DisableCallBack() {
                @Override
                public void onDisableResponseCallBack(int ret, String ruleid) {
                    // A ret of 0 means success, so the rule takes the new state; on any other ret
                    // the flag is set back to its previous value before the list reloads.
                    if (ret == 0) {
                        ruleBean.setEnabled(0);
                        // The callback can arrive after the fragment has left its activity, so the
                        // toast is shown only while getActivity is non-null.
                        if (getActivity() != null) {
                            showToast(getActivity().getString(R.string.rule_disable));
                        }
                        // The reload is posted through mHandler rather than done here, so the list
                        // refresh runs on the handler's thread.
                        mHandler.sendEmptyMessage(DATACHANGE);
                        hideLoadingDialog();
                    } else {
                        ruleBean.setEnabled(1);
                        if (getActivity() != null) {
                            showToast(getActivity().getString(R.string.rule_disable_failed));
                        }
                        mHandler.sendEmptyMessage(DATACHANGE);
                        hideLoadingDialog();
                    }
                }
            });
        } else {
            RuleManager.getInstance().Enable(connectionEntity, jsonParams, new RuleManager.EnableCallBack() {
                @Override
                public void onEnableResponseCallBack(int ret, String ruleid) {
                    if (ret == 0) {
                        ruleBean.setEnabled(1);
                        if (getActivity() != null) {
                            showToast(getActivity().getString(R.string.rule_enable));
                        }
                        mHandler.sendEmptyMessage(DATACHANGE);
                        hideLoadingDialog();
                    } else {
                        ruleBean.setEnabled(0);
                        if (getActivity() != null) {
                            showToast(getActivity().getString(R.string.rule_enable_failed));
                        }
                        mHandler.sendEmptyMessage(DATACHANGE);
                        hideLoadingDialog();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh runs first so the adapter has the parent's latest aquarium data before the
        // modify mode is applied to it.
        refresh();
        // Takes on the parent's isModify flag each time the fragment resumes.
        startModify(parent.isModify);
    }

    @Override
    protected void refresh() {
        // The adapter is created in onCreateView, so a call made before the view exists does
        // nothing.
        if (ruleListAdapter != null) {
            // The aquarium is read from the parent again instead of using the cached field,
            // because the delete path removes rules from the parent's copy.
            this.aquariumBean = parent.getAquariumBean();
            ruleListAdapter.setAquariumBean(aquariumBean);
            ruleListAdapter.refresh();
        }
    }


    @Override
    protected void startModify(boolean startModify) {
        if (ruleListAdapter != null) {
            ruleListAdapter.startModify(startModify);
        }
    }


    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that constructed the fragment.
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
                    // Calling onResume directly repeats its refresh and its startModify call with
                    // the parent's current flag, without running any other lifecycle step.
                    onResume();
                    break;
            }
        }
    };
    /**
     * Indexed by RuleBean.pns_priority, for example 2 maps to priority_important_simple;
     * spellRuleInfo skips a priority of 0, so it only reads indexes 1 to 3.
     */
    int[] priorityStrIds = {R.string.priority_ignore_simple, R.string.priority_normal_simple, R.string.priority_important_simple, R.string.priority_high_important_simple};

    /**
     * Every branch reads the RuleBean from the clicked view's tag, either here or in the method it
     * calls.
     */
    private View.OnClickListener onModifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fcb_control:
                    switchRule(v);
                    break;
                case R.id.tv_modify:
                    modifyRule(v);
                    break;
                case R.id.tv_delete:
                    final RuleBean ruleBean = (RuleBean) v.getTag();
                    showSureDeleteDialog(ruleBean.getTitle(), ruleBean);
                    break;
                case R.id.tv_info:
                    showAutoInfo(v);
                    break;

            }
        }
    };

    /**
     * Asks the user to confirm, then sends a Remove request for the rule; the name parameter fills
     * the placeholder in the confirmation text.
     */
    private void showSureDeleteDialog(String name, Object object) {
        final Object objectDelete = object;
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
                final RuleBean ruleBeanDelete = (RuleBean) objectDelete;
                // The remove request body comes from the bean's own toDeleteParams.
                RuleManager.getInstance().Remove(connectionEntity, ruleBeanDelete.toDeleteParams(), new RuleManager.RemoveCallBack() {
                    @Override
                    public void onRemoveResponseCallBack(int ret, String ruleid) {
                        // Only on success is the rule removed from both the global
                        // SystemConstant.ruleList and the parent's aquarium list; the loading
                        // dialog is hidden whatever the result.
                        if (ret == 0) {
                            SystemConstant.ruleList.remove(ruleBeanDelete);
                            parent.getAquariumBean().getRuleList().remove(ruleBeanDelete);
                            mHandler.sendEmptyMessage(DATACHANGE);
                        }
                        hideLoadingDialog();
                    }
                });
                // The confirmation dialog closes as soon as the request is sent, and the loading
                // dialog covers the wait for the response.
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }

    /**
     * Opens RuleActivity for editing and passes ids, not beans: extra "aquarium" carries the
     * aquarium id and extra "rule" carries the rule id.
     */
    private void modifyRule(View view) {
        RuleBean ruleBean = (RuleBean) view.getTag();
        Intent intent = new Intent(getActivity(), RuleActivity.class);
        intent.putExtra("aquarium", aquariumBean.getId());
        intent.putExtra("rule", ruleBean.getId());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showAutoInfo(View v) {
        final CustomsizeDialog autoInfoDialog = new CustomsizeDialog(getActivity());
        autoInfoDialog.setTitle(getActivity().getString(R.string.auto_info_title));
        RuleBean ruleBean = (RuleBean) v.getTag();
        spellRuleInfo(ruleBean, autoInfoDialog);
        autoInfoDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoInfoDialog.dismiss();
            }
        });
        autoInfoDialog.show();
    }

    /**
     * Fills four dialog sections (condition, command, work time and status) plus push state, and
     * adds priority only when it is non-zero; each list line is numbered "1、", "2、" and so on,
     * with a CRLF before every line after the first.
     */
    private void spellRuleInfo(RuleBean ruleBean, CustomsizeDialog autoInfoDialog) {
        StringBuilder autoInfo = new StringBuilder();
        HashMap<String, TriggerBean> triggers = ruleBean.getTriggers();
        String address;
        Iterator<Map.Entry<String, TriggerBean>> iterator = triggers.entrySet().iterator();
        TriggerBean val;
        DeviceBean deviceBean;
        String deviceName;
        int i = 1;
        ValueConditionBean conditionBean;
        while (iterator.hasNext()) {
            Map.Entry<String, TriggerBean> entry = iterator.next();
            address = entry.getKey();
            // Each trigger key is a device address, and the device name comes from the global
            // device map.
            deviceBean = SystemConstant.deviceBeanHashMap.get(address);
            deviceName = deviceBean.getName();
            val = entry.getValue();
            // Only the first value condition of each trigger is summarised.
            conditionBean = val.getValueConditionBeans().get(0);
            if (i == 1) {
                autoInfo.append(i + "、" + deviceName);
                // Devices of functype 101 show a word instead of a number: threshold 1.0 adds the
                // lower text, 2.0 adds the higher text, and any other threshold adds nothing after
                // the name.
                if (deviceBean.getFunctype() == 101) {
                    if (conditionBean.getThreshold() == 1.0) {
                        autoInfo.append(getActivity().getString(R.string.lower));
                    }
                    if (conditionBean.getThreshold() == 2.0) {
                        autoInfo.append(getActivity().getString(R.string.higher));
                    }
                } else {
                    // Other devices show the operator and a converted threshold, for example " > "
                    // followed by DeviceConstant.caculateValue applied to the sensor unit and the
                    // threshold.
                    autoInfo.append(" " + conditionBean.getOp() + " " + DeviceConstant.caculateValue(deviceBean.getSensorunit(), conditionBean.getThreshold()));
                }
            } else {
                autoInfo.append("\r\n");
                autoInfo.append(i + "、" + deviceName);
                if (deviceBean.getFunctype() == 101) {
                    if (conditionBean.getThreshold() == 1.0) {
                        autoInfo.append(getActivity().getString(R.string.lower));
                    }
                    if (conditionBean.getThreshold() == 2.0) {
                        autoInfo.append(getActivity().getString(R.string.higher));
                    }
                } else {
                    autoInfo.append(" " + conditionBean.getOp() + " " + DeviceConstant.caculateValue(deviceBean.getSensorunit(), conditionBean.getThreshold()));
                }
            }
            i++;
        }
        autoInfoDialog.setConditionContent(getActivity().getString(R.string.condition), autoInfo.toString());
        StringBuilder autoInfo1 = new StringBuilder();
        ArrayList<CommandBean> arrayList = ruleBean.getCommands();
        String command;
        CommandBean commandBean;
        ArrayList<ActionBean> actionBeans;
        ActionBean actionBean;
        DeviceBean tmp;
        String name;
        int j = 1;
        // j runs from 1 to size, so j - 1 indexes the command list and j is the line number shown.
        for (; j < arrayList.size() + 1; j++) {
            commandBean = arrayList.get(j - 1);
            // A command whose type is not sleep, scene or commands keeps this empty text but is
            // still numbered.
            command = "";
            if ("sleep".equals(commandBean.getType())) {
                command = getActivity().getString(R.string.sleep) + commandBean.getValue() + getActivity().getString(R.string.sleep_unit);
            } else if ("scene".equals(commandBean.getType())) {
                String sceneId = commandBean.getScene_id();
                SceneBean sceneBean = SceneBean.queryScene(sceneId);
                command = getActivity().getString(R.string.scene) + sceneBean.getTitle();
            } else if ("commands".equals(commandBean.getType())) {
                actionBeans = commandBean.getCommand();
                actionBean = actionBeans.get(0);
                tmp = SystemConstant.deviceBeanHashMap.get(actionBean.getAddress());
                name = tmp.getName();
                if (actionBean.getValue() == 255) {
                    command = name + getActivity().getString(R.string.open);
                } else {
                    command = name + getActivity().getString(R.string.close);
                }
            }
            if (j == 1) {
                autoInfo1.append(j + "、" + command);
            } else {
                autoInfo1.append("\r\n");
                autoInfo1.append(j + "、" + command);
            }
        }
        autoInfoDialog.setCommandContent(getActivity().getString(R.string.command), autoInfo1.toString());
        StringBuilder autoInfo2 = new StringBuilder();
        // Repeat type 0 shows the always text; any other type shows "start~end" followed on the
        // next line by the weekdays present in the timeline.
        if (ruleBean.getRepeat_type() != 0) {
            autoInfo2.append(ruleBean.getStart() + "~" + ruleBean.getEnd());
        } else {
            autoInfo2.append(getActivity().getString(R.string.always));
        }
        // If the timeline has no key from 0 to 6, there is no trailing comma and nothing is
        // trimmed.
        if (ruleBean.getRepeat_type() != 0) {
            autoInfo2.append("\r\n");
            HashMap<Integer, JSONArray> timeLine = ruleBean.getTimeLine();
            // Timeline keys 0 to 6 map to Sunday through Saturday, each followed by a comma; for
            // example, keys 1 and 3 give "Monday,Wednesday," and then the trim leaves
            // "Monday,Wednesday".
            for (j = 0; j < 7; j++) {
                if (timeLine.get(j) != null) {
                    switch (j) {
                        case 0:
                            autoInfo2.append(getActivity().getString(R.string.sunday));
                            autoInfo2.append(",");
                            break;
                        case 1:
                            autoInfo2.append(getActivity().getString(R.string.monday));
                            autoInfo2.append(",");
                            break;
                        case 2:
                            autoInfo2.append(getActivity().getString(R.string.tuesday));
                            autoInfo2.append(",");
                            break;
                        case 3:
                            autoInfo2.append(getActivity().getString(R.string.wensday));
                            autoInfo2.append(",");
                            break;
                        case 4:
                            autoInfo2.append(getActivity().getString(R.string.thursday));
                            autoInfo2.append(",");
                            break;
                        case 5:
                            autoInfo2.append(getActivity().getString(R.string.friday));
                            autoInfo2.append(",");
                            break;
                        case 6:
                            autoInfo2.append(getActivity().getString(R.string.saturday));
                            autoInfo2.append(",");
                            break;
                    }
                }
            }
            // drop the trailing separator
            if (autoInfo2.charAt(autoInfo2.length() - 1) == ',') {
                autoInfo2.replace(autoInfo2.length() - 1, autoInfo2.length(), "");
            }
        }
        autoInfoDialog.setValidContent(getActivity().getString(R.string.worktime), autoInfo2.toString());
        // Status shows start only when the enabled flag is 1, and close for any other value.
        if (ruleBean.getEnabled() == 1) {
            autoInfoDialog.setStatusContent(getActivity().getString(R.string.status), getActivity().getString(R.string.start));
        } else {
            autoInfoDialog.setStatusContent(getActivity().getString(R.string.status), getActivity().getString(R.string.close));
        }
        // Push counts as on whenever the pns string is non-empty.
        if (TextUtils.isEmpty(ruleBean.getPns())) {
            autoInfoDialog.setPushContent(getActivity().getString(R.string.push_status), getActivity().getString(R.string.close));
        } else {
            autoInfoDialog.setPushContent(getActivity().getString(R.string.push_status), getActivity().getString(R.string.open));
        }
        if (ruleBean.pns_priority != 0) {
            autoInfoDialog.setImportanceContent(getActivity().getString(R.string.alarm_priority_title), getActivity().getString(priorityStrIds[ruleBean.pns_priority]));
        }

    }
}
