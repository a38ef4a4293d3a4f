/*
 * Shows the devices and cameras of one aquarium as grid tiles and turns tile taps into box
 * commands over the ConnectionEntity that the activity passes in. The owning activity hands over
 * the connection, the aquarium and the remembered camera through the setters. onResume then builds
 * or refreshes DeviceGridViewAdapter and reopens that camera. Tile listeners send a Control
 * command, open an alarm condition dialog that saves a rule through RuleManager, or start another
 * activity. Box replies update the beans and post DATACHANGE to mHandler, which redraws the grid.
 * Alarm rules and thresholds are shared through SystemConstant.conditionRuleList and
 * DeviceConstant.alarmConditionBeanHashMap.
 */
package cn.quavonix.aq.view.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.DeviceGridViewAdapter;
import cn.quavonix.aq.bean.AlarmConditionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.bean.ValueConditionBean;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.manager.DeviceManager;
import cn.quavonix.aq.manager.RuleManager;
import cn.quavonix.aq.util.DeviceConstant;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.CameraSetActivity;
import cn.quavonix.aq.view.activity.DeviceHistoryDataChartsActivity;

import com.tutk.p2p.ConnectionEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current aquarium: a tile per device and camera with live values. Switch tiles turn the
 * switch on and off, the feeder tile feeds, sensor tiles set the alarm range (kept on the box as a
 * rule whose user_tag is the device address), camera tiles open the live view and the camera
 * settings, and a device icon opens its history.
 */
public class BoxDetailCurrentFragment extends BaseFragment {
    /**
     * The only message mHandler handles; it leads to update().
     */
    private final int DATACHANGE = 0;

    private View view;
    private GridView gvDevice;
    private TextView tvInfo;
    private FrameLayout flCamera;
    /**
     * Cast from getActivity in onCreateView, so this fragment expects to sit in BoxDetailActivity;
     * it records the current camera there.
     */
    private BoxDetailActivity activity;
    /**
     * Used for every Control and rule request, and its uid goes with each history request.
     */
    private ConnectionEntity connectionEntity;
    private AquariumBean aquariumBean;
    private DeviceGridViewAdapter deviceGridViewAdapter;
    /**
     * The aquarium the adapter was built for; a new aquarium gets a new adapter, which also sets up
     * its cameras.
     */
    private AquariumBean adapterAquarium;
    /**
     * Kept in step with BoxDetailActivity's copy through activity.setCurrentCamera, so the choice
     * outlives this fragment's view.
     */
    private CameraBean currentCamera;
    /**
     * Non-null only while a live view is attached to fl_camera; onResume uses null to decide
     * whether the remembered camera must be reopened.
     */
    private Fragment cameraFragment;

    public void setConnectionEntity(ConnectionEntity entity) {
        this.connectionEntity = entity;
    }

    /**
     * May be null when the box has no default aquarium; the grid then stays empty.
     */
    public void setAquarium(AquariumBean aquariumBean) {
        this.aquariumBean = aquariumBean;
    }

    /**
     * The camera whose live view was open when this page was last left; it is opened again.
     */
    public void setCurrentCamera(CameraBean cameraBean) {
        this.currentCamera = cameraBean;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_current, container, false);
        gvDevice = (GridView) view.findViewById(R.id.gv_device);
        tvInfo = (TextView) view.findViewById(R.id.tv_info);
        flCamera = (FrameLayout) view.findViewById(R.id.fl_camera);
        activity = (BoxDetailActivity) getActivity();
        setHasOptionsMenu(true);
        // The toolbar is looked up in the activity, so the activity's layout must already be set
        // when this view is created.
        setBar();
        return view;
    }

    @Override
    public void onResume() {
        // Together with setHasOptionsMenu, this makes the toolbar menu rebuild each time this page
        // is shown.
        getActivity().invalidateOptionsMenu();
        if (aquariumBean != null) {
            // The aquariums are compared by reference, so an equal but distinct AquariumBean also
            // causes a rebuild. Any open live view is closed first and reopened below if
            // currentCamera is still set.
            if (deviceGridViewAdapter == null || adapterAquarium != aquariumBean) {
                closeCamera();
                deviceGridViewAdapter = new DeviceGridViewAdapter(getActivity(), aquariumBean);
                deviceGridViewAdapter.setOnControlClickListener(onControlClickListener);
                deviceGridViewAdapter.setOnIconClickListener(onIconClickListener);
                gvDevice.setAdapter(deviceGridViewAdapter);
                adapterAquarium = aquariumBean;
            } else {
                // After onDestroyView the inflated GridView is a new instance with no adapter, so
                // the kept adapter is attached again before refreshData.
                if (gvDevice.getAdapter() != deviceGridViewAdapter) {
                    gvDevice.setAdapter(deviceGridViewAdapter);
                }
                deviceGridViewAdapter.refreshData(aquariumBean);
            }
            if (currentCamera != null && cameraFragment == null) {
                // getCameras holds camera uids. The remembered camera is reopened only if its uid
                // is still in this aquarium; otherwise it is marked not shown and cleared here and
                // in the activity.
                if (aquariumBean.getCameras().contains(currentCamera.getUid())) {
                    showCamera(currentCamera);
                } else {
                    currentCamera.setShown(false);
                    currentCamera = null;
                    activity.setCurrentCamera(null);
                }
            }
        }
        if (aquariumBean == null || (aquariumBean.getDeivices().size() == 0 && aquariumBean.getCameras().size() == 0)) {
            tvInfo.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Redraws the tiles after a sensor event changed a value or an alarm flag.
     */
    public void update() {
        // Null until the first onResume with an aquarium, and DATACHANGE messages that arrive
        // before then do nothing.
        if (deviceGridViewAdapter != null) {
            deviceGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // The live view lives in the activity's fragment manager, inside this page's layout, so it
        // is taken out with the page. The camera stays current and opens again on return.
        if (cameraFragment != null) {
            getActivity().getFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
            cameraFragment = null;
        }
        super.onDestroyView();
    }

    private void showCamera(CameraBean cameraBean) {
        // Each CameraBean supplies its own Fragment, and replace removes whatever fragment
        // fl_camera held before adding this one.
        cameraFragment = cameraBean.getView();
        flCamera.setVisibility(View.VISIBLE);
        // commitAllowingStateLoss lets this run from onResume or a click without an exception when
        // the activity state has already been saved.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.fl_camera, cameraFragment).commitAllowingStateLoss();
        // The shown flag, currentCamera and the activity's copy are set together, so the tile,
        // onResume and the activity agree on which camera is live.
        cameraBean.setShown(true);
        currentCamera = cameraBean;
        activity.setCurrentCamera(cameraBean);
    }

    private void closeCamera() {
        // currentCamera is left set here. Callers that want to forget the camera clear it
        // themselves, and onResume's rebuild path relies on it staying set so it can reopen it.
        if (cameraFragment != null) {
            getActivity().getFragmentManager().beginTransaction().remove(cameraFragment).commitAllowingStateLoss();
            cameraFragment = null;
        }
        flCamera.setVisibility(View.GONE);
        if (currentCamera != null) {
            currentCamera.setShown(false);
        }
    }

    private View.OnClickListener onControlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            // The adapter tags each control view with its bean, and the view id tells which button
            // was pressed.
            if (object instanceof CameraBean) {
                CameraBean cameraBean = (CameraBean) object;
                switch (v.getId()) {
                    case R.id.rl_left:
                        // rl_left toggles. On a shown camera it closes and forgets it; on any
                        // other camera it closes the open one, so only one live view exists, and
                        // shows this one.
                        if (cameraBean.isShown()) {
                            closeCamera();
                            currentCamera = null;
                            activity.setCurrentCamera(null);
                        } else {
                            closeCamera();
                            showCamera(cameraBean);
                        }
                        // Redraws the tiles so the shown flags of both the old and the new camera
                        // are reflected.
                        deviceGridViewAdapter.notifyDataSetChanged();
                        break;
                    case R.id.rl_right:
                        Intent intent = new Intent(getActivity(), CameraSetActivity.class);
                        // The extra named CameraBean carries only the camera's uid string.
                        intent.putExtra("CameraBean", cameraBean.getUid());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        break;
                }
            } else if (object instanceof DeviceBean) {
                DeviceBean deviceBean = (DeviceBean) object;
                switch (v.getId()) {
                    case R.id.rl_left:
                        // On a device tile, rl_left sends 255 and rl_right sends 0.
                        control(deviceBean, 255);
                        break;
                    case R.id.rl_right:
                        control(deviceBean, 0);
                        break;
                    case R.id.detech_bottom:
                        // On a functype 47 tile the bottom control sends 255; on every other
                        // device it opens the alarm condition dialog.
                        if (deviceBean.getFunctype() == 47) {
                            control(deviceBean, 255);
                        } else {
                            showAlarmConditionDialog(deviceBean);
                        }
                        break;
                }
            }
        }
    };

    private View.OnClickListener onIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof DeviceBean) {
                Intent intent = new Intent(getActivity(), DeviceHistoryDataChartsActivity.class);
                intent.putExtra("device", (DeviceBean) object);
                // connectionEntity must already be set, since its uid is read on each icon tap.
                intent.putExtra("uid", connectionEntity.getUid());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    };

    /**
     * Sets the device to value (255 on or feed, 0 off), written to its sensorvalue field like the
     * switch actions of rules and scenes. The tile shows the value once the box accepts it.
     */
    private void control(final DeviceBean deviceBean, final int value) {
        // Example body: {"address": <device address>, "field": "sensorvalue", "value": 255}.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("address", deviceBean.getAddress());
            jsonParams.put("field", "sensorvalue");
            jsonParams.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceManager.getInstance().Control(connectionEntity, jsonParams.toString(), new DeviceManager.ControlCallBack() {
            @Override
            public void onControlResponseCallBack(int result) {
                if (result == 0) {
                    // Both values take the sent value, so the tile shows the new state without
                    // waiting for a sensor event.
                    deviceBean.setBasicvalue(value);
                    deviceBean.setSensorvalue(value);
                    mHandler.sendEmptyMessage(DATACHANGE);
                } else {
                    showToast(getString(R.string.dialog_action_error));
                }
            }
        });
    }

    /**
     * Asks for one side of the alarm range: above a value (the upper limit) or below a value (the
     * lower limit); for the water level, high or low.
     */
    private void showAlarmConditionDialog(final DeviceBean deviceBean) {
        final CustomsizeDialog conditionDialog = new CustomsizeDialog(getActivity());
        conditionDialog.setTitle(getString(R.string.alarm_condition));
        // Taps outside do not close the dialog, so input is dropped only through cancel.
        conditionDialog.setCanceledOnTouchOutside(false);
        conditionDialog.setTriggerCondition(deviceBean);
        conditionDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInput returns null for a non-number, "True" for valid input, or any other
                // string as an error message; in both error cases the dialog stays open.
                String result = conditionDialog.checkInput(deviceBean);
                if (result == null) {
                    showToast(getString(R.string.input_need_number));
                } else if (result.equals("True")) {
                    TriggerBean triggerBean = conditionDialog.getTriggerBean(deviceBean);
                    // A trigger with no value conditions leaves the dialog open and saves nothing.
                    if (triggerBean.getValueConditionBeans().size() != 0) {
                        saveAlarmCondition(deviceBean, triggerBean);
                        conditionDialog.dismiss();
                    }
                } else {
                    showToast(result);
                }
            }
        });
        conditionDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conditionDialog.dismiss();
            }
        });
        conditionDialog.show();
    }

    /**
     * One rule per device and side: a rule already tagged with this device and comparing the same
     * way is updated, otherwise a new one is added. RuleManager.List reads these rules back into
     * DeviceConstant.alarmConditionBeanHashMap; the map is updated here the same way once the box
     * accepts the rule.
     */
    private void saveAlarmCondition(final DeviceBean deviceBean, TriggerBean triggerBean) {
        // Only the first value condition is used, both to match an existing rule and to update the
        // local alarm map.
        final ValueConditionBean condition = triggerBean.getValueConditionBeans().get(0);
        RuleBean ruleBean = null;
        if (SystemConstant.conditionRuleList != null) {
            // A rule matches when its user_tag is this device's address, it has a trigger under
            // that address, and that trigger's first condition uses the same op. When several
            // match, the last one in the list wins.
            for (RuleBean rule : SystemConstant.conditionRuleList) {
                TriggerBean trigger = rule.getTriggers() == null ? null : rule.getTriggers().get(deviceBean.getAddress());
                if (deviceBean.getAddress().equals(rule.getUserTag()) && trigger != null
                        && trigger.getValueConditionBeans().size() != 0
                        && condition.getOp().equals(trigger.getValueConditionBeans().get(0).getOp())) {
                    ruleBean = rule;
                }
            }
        }
        // isNew picks Add or Update, and it also decides whether the rule is appended to
        // conditionRuleList on success.
        final boolean isNew = ruleBean == null;
        if (isNew) {
            ruleBean = new RuleBean();
            // A new rule takes the device name as its title, is placed in the current aquarium, is
            // enabled and has an empty command list.
            ruleBean.setTitle(deviceBean.getName());
            ruleBean.setPlace(aquariumBean.getId());
            ruleBean.setUserTag(deviceBean.getAddress());
            ruleBean.setEnabled(1);
            ruleBean.setPns("pns");
            ruleBean.setCommands(new ArrayList<>());
        }
        // The triggers map is replaced rather than merged, so an updated rule keeps only this
        // device's new trigger.
        HashMap<String, TriggerBean> triggers = new HashMap<>();
        triggers.put(deviceBean.getAddress(), triggerBean);
        ruleBean.setTriggers(triggers);
        // A final copy for the callbacks, since ruleBean is reassigned above.
        final RuleBean savedRule = ruleBean;
        if (isNew) {
            RuleManager.getInstance().Add(connectionEntity, ruleBean.toParams().toString(), new RuleManager.AddCallBack() {
                @Override
                public void onAddResponseCallBack(int code, String id) {
                    if (code != 0) {
                        showToast(getString(R.string.dialog_action_error));
                        return;
                    }
                    // The shared list keeps the id the box assigned to the new rule.
                    savedRule.setId(id);
                    // The shared list is created here when it is still null.
                    if (SystemConstant.conditionRuleList == null) {
                        SystemConstant.conditionRuleList = new ArrayList<>();
                    }
                    SystemConstant.conditionRuleList.add(savedRule);
                    applyAlarmCondition(deviceBean, condition);
                }
            });
        } else {
            RuleManager.getInstance().Update(connectionEntity, ruleBean.toParams().toString(), new RuleManager.UpdateCallBack() {
                @Override
                public void onUpdateResponseCallBack(int code, String msg) {
                    if (code != 0) {
                        showToast(getString(R.string.dialog_action_error));
                        return;
                    }
                    // On update, the rule already in conditionRuleList was changed in place by
                    // setTriggers above, so only the alarm map needs changing.
                    applyAlarmCondition(deviceBean, condition);
                }
            });
        }
    }

    private void applyAlarmCondition(DeviceBean deviceBean, ValueConditionBean condition) {
        // The shared map and this device's entry are created on demand, and enable is set to 1
        // each time a side is saved.
        if (DeviceConstant.alarmConditionBeanHashMap == null) {
            DeviceConstant.alarmConditionBeanHashMap = new HashMap<String, AlarmConditionBean>();
        }
        AlarmConditionBean alarmConditionBean = DeviceConstant.alarmConditionBeanHashMap.get(deviceBean.getAddress());
        if (alarmConditionBean == null) {
            alarmConditionBean = new AlarmConditionBean();
            DeviceConstant.alarmConditionBeanHashMap.put(deviceBean.getAddress(), alarmConditionBean);
        }
        alarmConditionBean.setEnable(1);
        // Op ">" stores the threshold through setBelowValue and "<" through setAboveValue, and the
        // other side keeps its earlier value. Any other op changes neither side.
        if (condition.getOp().equals(">")) {
            alarmConditionBean.setBelowValue(condition.getThreshold());
        } else if (condition.getOp().equals("<")) {
            alarmConditionBean.setAboveValue(condition.getThreshold());
        }
        showToast(getString(R.string.modify_success));
        // The redraw goes through mHandler because this runs inside the box reply callback.
        mHandler.sendEmptyMessage(DATACHANGE);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; box replies arrive on other
     * threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DATACHANGE:
                    update();
                    break;
            }
        }
    };

    private Toolbar toolbar;

    private void setBar() {
        // The toolbar belongs to the activity and is shared with sibling pages, so it is looked up
        // there rather than in this fragment's view.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * This page adds no toolbar items; the listener replaces the one a sibling page left.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Every click is reported as consumed, and nothing is done with it.
            return true;
        }
    };
}
