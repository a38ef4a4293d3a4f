/*
 * First step of building a rule: chooses which sensor readings trigger it and with what values.
 * The candidate triggers are the current aquarium's pH, temperature and water-level entries. The
 * chosen conditions live in a HashMap keyed by device address that is shared with
 * RuleActivity.ruleBean and with the adapter, so every put or remove here edits the rule being
 * built. Checking a row opens a dialog for a value; confirming stores a TriggerBean, cancelling
 * unchecks the row again, and unchecking removes the condition. Confirmed dialogs post a message
 * to mHandler, which redraws the adapter from the map.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.RuleDeviceAdapter;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.RuleActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RuleStep1Fragment extends BaseFragment {
    private View view;
    private ListView lv_trigger;
    private AquariumBean aquariumBean;
    private RuleBean ruleBean;
    private RuleDeviceAdapter ruleDeviceAdapter;
    private ArrayList<String> triggers;
    /**
     * Chosen triggers keyed by device address; the same map object as ruleBean.getTriggers().
     */
    private HashMap<String, TriggerBean> triggerBeanHashMap;

    public RuleStep1Fragment() {
    }

    public static RuleStep1Fragment newInstance(AquariumBean aquariumBean) {
        RuleStep1Fragment f = new RuleStep1Fragment();
        Bundle args = new Bundle();
        args.putParcelable("aquarium", aquariumBean);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_rule_step1, container, false);

        // The aquarium and rule are read from static fields rather than from the fragment
        // arguments, so both must be set before this view is created.
        aquariumBean = SystemConstant.currentAquariumBean;

        triggers = new ArrayList<>();
        // Rows are concatenated in order: pH, then temperature, then water level; an aquarium with
        // 2, 1 and 0 of these yields 3 rows.
        triggers.addAll((ArrayList<String>) aquariumBean.getPhs().clone());
        triggers.addAll((ArrayList<String>) aquariumBean.getTemperatures().clone());
        triggers.addAll((ArrayList<String>) aquariumBean.getWaterLevers().clone());

        ruleBean = RuleActivity.ruleBean;

        triggerBeanHashMap = ruleBean.getTriggers();
        // A rule with no trigger map gets a fresh one attached to it, so later puts reach the rule
        // and not only this fragment.
        if (triggerBeanHashMap == null) {
            triggerBeanHashMap = new HashMap<>();
            ruleBean.setTriggers(triggerBeanHashMap);
        }

        ruleDeviceAdapter = new RuleDeviceAdapter(getActivity(), triggers, triggerBeanHashMap);
        ruleDeviceAdapter.setCheckedChangerListener(onCheckedChangeListener);
        ruleDeviceAdapter.setOnModifyClickListener(onModifyClickListener);
        lv_trigger = ((ListView) view.findViewById(R.id.lv_trigger));
        lv_trigger.setAdapter(ruleDeviceAdapter);
        return view;
    }
    /**
     * Message code asking mHandler to refresh the list after a dialog is confirmed.
     */
    private final int CONDITIONCONFIRM =1;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment; it redraws the adapter from triggerBeanHashMap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONDITIONCONFIRM:
                    ruleDeviceAdapter.update(triggerBeanHashMap);
                    break;
            }
        }
    };

    private View.OnClickListener onModifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_checkbox:
                    // The tag here is the row's CheckBox; flipping it with setChecked notifies any
                    // change listener on that box, just as tapping the box itself would.
                    CheckBox cb = (CheckBox) v.getTag();
                    if (cb.isChecked()) {
                        cb.setChecked(false);
                    } else {
                        cb.setChecked(true);
                    }
                    break;
                case R.id.rl_edit_value:
                    // For an existing condition, the tag holds the TriggerBean being edited.
                    final TriggerBean triggerBean = (TriggerBean) v.getTag();
                    showModfyValueDialog(triggerBean);
                    break;
            }
        }
    };


    private void showModfyValueDialog(final TriggerBean triggerBean) {
        final CustomsizeDialog modifyValueDialog = new CustomsizeDialog(getActivity());
        modifyValueDialog.setTitle(getActivity().getString(R.string.fragment_rule_add_trigger_dialog_title));
        modifyValueDialog.setCanceledOnTouchOutside(false);
        modifyValueDialog.showTriggerValue(triggerBean);
        modifyValueDialog.setPositiveButton(getActivity().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInput validates against the DeviceBean looked up by the trigger's address:
                // null means non-numeric input, "True" means valid, and any other string is an
                // error message shown as a toast while the dialog stays open.
                String result = modifyValueDialog.checkInput(SystemConstant.deviceBeanHashMap.get(triggerBean.getAddress()));
                if (result == null){
                    showToast(getString(R.string.input_need_number));
                }else {
                    if (result.equals("True")) {
                        // The value is written into the TriggerBean already held in the map, so
                        // only a redraw is needed and no put.
                        modifyValueDialog.changeTriggerValue(triggerBean);
                        mHandler.sendEmptyMessage(CONDITIONCONFIRM);
                        modifyValueDialog.dismiss();
                    } else {
                        showToast(result);
                    }
                }
            }
        });
        modifyValueDialog.setNegativeButton(getActivity().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyValueDialog.dismiss();
            }
        });
        modifyValueDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Only some function types (11, 100) take a typed value here
                if (SystemConstant.deviceBeanHashMap.get(triggerBean.getAddress()).getFunctype() == 11 || SystemConstant.deviceBeanHashMap.get(triggerBean.getAddress()).getFunctype() == 100) {
                    showInputMethod();
                }
            }
        });

        modifyValueDialog.show();
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            final DeviceBean deviceBean = (DeviceBean) buttonView.getTag();
            if (isChecked) {
                // Checking alone stores nothing; the trigger is added only when the dialog is
                // confirmed.
                showSetValueDialog(buttonView, isChecked, deviceBean);
            } else {
                // Unchecking drops the condition for this device's address; HashMap.remove is a
                // no-op when the key is absent.
                triggerBeanHashMap.remove(deviceBean.getAddress());
                ruleDeviceAdapter.notifyDataSetChanged();
            }
        }
    };

    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's visibility rather than forcing it open; it is
        // called from the dialogs' show listeners.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void showSetValueDialog(final CompoundButton buttonView, final boolean isChecked, final DeviceBean deviceBean) {
        final CustomsizeDialog setValueDialog = new CustomsizeDialog(getActivity());
        setValueDialog.setTitle(getActivity().getString(R.string.fragment_rule_add_trigger_dialog_title));
        setValueDialog.setCanceledOnTouchOutside(false);
        setValueDialog.setTriggerCondition(deviceBean);

        // The value field takes focus before the dialog is shown, so the keyboard opened in onShow
        // types into it.
        EditText editText = ((EditText) setValueDialog.findViewById(R.id.et_trigger_value));

        editText.requestFocus();

        setValueDialog.setPositiveButton(getActivity().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String result = setValueDialog.checkInput(deviceBean);
                if (result == null){
                    showToast(getString(R.string.input_need_number));
                }else {
                    if (result.equals("True")) {
                        // getTriggerBean builds the condition from the dialog input, and it is
                        // stored under its own address, replacing any earlier entry for that
                        // address.
                        TriggerBean triggerBean = setValueDialog.getTriggerBean(deviceBean);
                        triggerBeanHashMap.put(triggerBean.getAddress(), triggerBean);
                        mHandler.sendEmptyMessage(CONDITIONCONFIRM);
                        setValueDialog.dismiss();
                    } else {
                        showToast(result);
                    }
                }
            }
        });
        setValueDialog.setNegativeButton(getActivity().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reverts the box: setChecked(false) re-enters onCheckedChangeListener with
                // false, which removes this address from the map (nothing was stored) and notifies
                // the adapter.
                buttonView.setChecked(!isChecked);
                setValueDialog.dismiss();
            }
        });
        setValueDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                showInputMethod();
            }
        });
        setValueDialog.show();
    }


    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
