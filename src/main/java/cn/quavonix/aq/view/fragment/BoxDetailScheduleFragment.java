/*
 * Shows the current aquarium's schedules in a list inside a parent BoxDetailAutoFragment, and lets
 * the user view, enable or disable, edit and delete each one. Row clicks from the adapter arrive
 * in onModifyClickListener, which reads the ScheduleBean from the clicked view's tag and
 * dispatches on the view id. Enable, disable and delete requests go through ScheduleManager on the
 * current connection. Their callbacks post DATACHANGE to mHandler, which calls onResume so the
 * list is rebuilt from the parent's aquarium and the parent's modify state is applied again. The
 * info dialog is filled by spellScheduleInfo from the schedule's first command, timeline, enabled
 * flag and push settings.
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
import cn.quavonix.aq.adapter.ScheduleListAdapter;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.manager.ScheduleManager;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.ScheduleActivity;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import org.json.JSONArray;
import org.json.JSONException;

public class BoxDetailScheduleFragment extends BaseFragment {

    private ListView listView;
    private AquariumBean aquariumBean;
    private ConnectionEntity connectionEntity;//当前连接
    private ScheduleListAdapter scheduleListAdapter;
    private View view;
    private final int LOADINGOVER = 0;
    /**
     * Message code posted after a schedule change; handling it re-runs onResume to redraw the
     * list.
     */
    private final int DATACHANGE = 7;
    /**
     * Source of aquariumBean and isModify; this fragment must be hosted by a
     * BoxDetailAutoFragment, or the cast in onCreateView throws ClassCastException.
     */
    private BoxDetailAutoFragment parent;

    /**
     * 优先级名字
     */
    int[] priorityStrIds = new int[]{
            R.string.priority_ignore_simple,
            R.string.priority_normal_simple,
            R.string.priority_important_simple,
            R.string.priority_high_important_simple
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_auto_example, container, false);
        connectionEntity = ConnectionManager.getInstance().getCurrentConnectionEntity();
        // Needs the parent here because the adapter below is built from the parent's current
        // aquarium.
        parent = (BoxDetailAutoFragment) getParentFragment();
        aquariumBean = parent.getAquariumBean();
        listView = (ListView) view.findViewById(R.id.lv_auto);
        TextView emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_schedule_data);
        // The list shows the no-schedule text instead of rows whenever the adapter is empty.
        listView.setEmptyView(emptyView);
        scheduleListAdapter = new ScheduleListAdapter(getActivity(), aquariumBean);
        scheduleListAdapter.setOnModifyClickListener(onModifyClickListener);
        listView.setAdapter(scheduleListAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and again on each DATACHANGE, so the list and the edit mode always
        // follow the parent's latest state.
        refresh();
        startModify(parent.isModify);
    }

    @Override
    protected void refresh() {
        // The adapter is null until onCreateView has run, so a call before that does nothing.
        if (scheduleListAdapter != null) {
            // Re-reads the bean from the parent instead of keeping the one from onCreateView, so
            // the adapter shows whatever the parent holds now.
            aquariumBean = parent.getAquariumBean();
            scheduleListAdapter.setAquariumBean(aquariumBean);
            scheduleListAdapter.refresh();
        }
    }

    @Override
    protected void startModify(boolean startModify) {
        if (scheduleListAdapter != null) {
            scheduleListAdapter.startModify(startModify);
        }
    }

    private View.OnClickListener onModifyClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every clickable view in a row carries its ScheduleBean in its tag, which the
            // handlers below read.
            switch (v.getId()) {
                case R.id.tv_info:
                    showAutoInfo(v);
                    break;
                case R.id.fcb_control:
                    switchSchedule(v);
                    break;
                case R.id.tv_modify:
                    modifySchedule(v);
                    break;
                case R.id.tv_delete:
                    ScheduleBean scheduleBean = (ScheduleBean) v.getTag();
                    showSureDeleteDialog(scheduleBean.getTitle(),scheduleBean);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so network
     * callbacks that post here have their UI work run on that thread.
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
                    onResume();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Flips the enabled flag on the bean before sending, so toParams carries the new state, and
     * flips it back if the reply fails. For example, with enabled 1 the bean is set to 0 and sent;
     * if ret is not 0 it is set back to 1. Both outcomes post DATACHANGE so the row redraws with
     * the final flag.
     */
    private void switchSchedule(View v) {
            final ScheduleBean scheduleBean = (ScheduleBean) v.getTag();
            showLoadingDialog(getActivity());
            // Only 1 counts as enabled; any other value takes the enable branch.
            if (scheduleBean.getEnabled() == 1) {
                scheduleBean.setEnabled(0);
                ScheduleManager.getInstance().Update(connectionEntity, scheduleBean.toParams(), new ScheduleManager.UpdateCallBack() {
                    @Override
                    public void onUpdateResponseCallBack(int ret, String ruleid) {
                        if (ret == 0) {
                            // The reply can arrive after the fragment has been detached, when
                            // getActivity returns null, so the toast is skipped then.
                            if (getActivity() != null) {
                                showToast(getActivity().getString(R.string.schedule_disable));
                            }
                            // The list is redrawn through mHandler rather than here, so that work
                            // runs on the handler's thread.
                            mHandler.sendEmptyMessage(DATACHANGE);
                            hideLoadingDialog();
                        } else {
                            scheduleBean.setEnabled(1);
                            if (getActivity() != null) {
                                showToast(getActivity().getString(R.string.schedule_disable_failed));
                            }
                            mHandler.sendEmptyMessage(DATACHANGE);
                            hideLoadingDialog();
                        }
                    }
                });
            } else {
                scheduleBean.setEnabled(1);
                ScheduleManager.getInstance().Update(connectionEntity, scheduleBean.toParams(), new ScheduleManager.UpdateCallBack() {
                    @Override
                    public void onUpdateResponseCallBack(int ret, String ruleid) {
                        if (ret == 0) {
                            if (getActivity() != null) {
                                showToast(getActivity().getString(R.string.schedule_enable));
                            }
                            mHandler.sendEmptyMessage(DATACHANGE);
                            hideLoadingDialog();
                        } else {
                            scheduleBean.setEnabled(0);
                            if (getActivity() != null) {
                                showToast(getActivity().getString(R.string.schedule_enable_failed));
                            }
                            mHandler.sendEmptyMessage(DATACHANGE);
                            hideLoadingDialog();
                        }
                    }
                });
            }
    }


    /**
     * object must be a ScheduleBean, because the confirm handler casts it.
     */
    private void showSureDeleteDialog(String name,final Object object) {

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
                final ScheduleBean scheduleBeanDelete = (ScheduleBean) object;
                // The bean is removed from the aquarium's local list only when ret is 0; on
                // failure the list is left unchanged and only the loading dialog is closed.
                ScheduleManager.getInstance().Remove(connectionEntity, scheduleBeanDelete.toDeleteParams(), new ScheduleManager.RemoveCallBack() {
                    @Override
                    public void onRemoveResponseCallBack(int ret, String ruleid) {
                        if (ret == 0) {
                            aquariumBean.getScheduleList().remove(scheduleBeanDelete);
                            mHandler.sendEmptyMessage(DATACHANGE);
                            hideLoadingDialog();
                        } else {
                            hideLoadingDialog();
                        }
                    }
                });
                // The confirmation closes as soon as the request is sent, not when the reply comes
                // back.
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }

    /**
     * Passes only the aquarium and schedule ids under the keys "aquarium" and "schedule";
     * ScheduleActivity gets no bean object.
     */
    private void modifySchedule(View v) {
        ScheduleBean scheduleBean = (ScheduleBean) v.getTag();
        Intent intentSchedule = new Intent(getActivity(), ScheduleActivity.class);
        intentSchedule.putExtra("aquarium", aquariumBean.getId());
        intentSchedule.putExtra("schedule", scheduleBean.getId());
        startActivity(intentSchedule);
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void showAutoInfo(View v) {
        final CustomsizeDialog autoInfoDialog = new CustomsizeDialog(getActivity());
        autoInfoDialog.setTitle(getString(R.string.auto_info_title));
        ScheduleBean scheduleBean = (ScheduleBean) v.getTag();
        spellScheduleInfo(scheduleBean, autoInfoDialog);
        autoInfoDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoInfoDialog.dismiss();
            }
        });
        autoInfoDialog.show();

    }

    /**
     * 拼接某任务信息包括命令，有效时间段，状态（启用，禁用），推送等
     * @param scheduleBean 当前要展示的任务
     * @param autoInfoDialog  自定义dialog
     */
    private void spellScheduleInfo(ScheduleBean scheduleBean, CustomsizeDialog autoInfoDialog) {
        StringBuilder autoInfo = new StringBuilder();
        // Only the first command is shown, so the schedule must hold at least one command or
        // get(0) throws.
        CommandBean commandBean = scheduleBean.getScheduleCommands().get(0);
        //先把命令拿到手并存储
        if (commandBean.getType().equals("scene")) {
            //由scene_id拿到指定的scene
            SceneBean sceneBean = SceneBean.queryScene(commandBean.getScene_id());
            // Scene commands are shown by the title of the scene found from scene_id.
            autoInfo.append(getActivity().getString(R.string.formatScheduleinfo_scene) + sceneBean.getTitle());
        } else if (commandBean.getType().equals("commands")) {
            // Only the first action of a commands entry is described, using the device found by
            // its address in SystemConstant.deviceBeanHashMap.
            ActionBean actionBean = commandBean.getCommand().get(0);
            DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(actionBean.getAddress());
            double value = actionBean.getValue();
            //根据value 显示字符串
            if (value == 255) {
                autoInfo.append(String.format(getActivity().getString(R.string.format_schedule_info_device_open),deviceBean.getName()));
            } else if (value == 0) {
                autoInfo.append(String.format(getActivity().getString(R.string.format_schedule_info_device_close),deviceBean.getName()));
            }
        }
        // The command text is handed to the dialog first; a fresh builder is then used for the
        // valid-time text.
        autoInfoDialog.setCommandContent(getString(R.string.command), autoInfo.toString());
        autoInfo.append("\r\n");
        autoInfo = new StringBuilder();
        autoInfo.append(scheduleBean.getTime());
        autoInfo.append("\r\n");
        JSONArray jsonTimeLine = scheduleBean.getTimeline();
        for (int j = 0; j < jsonTimeLine.length(); j++) {
            try {
                // Each timeline entry is an array whose first element is its start; the (int) cast
                // needs that element to be an Integer.
                int startIndex = (int)jsonTimeLine.getJSONArray(j).get(0);
                    // Starts in steps of 1440 map to Sunday through Saturday, one per day. For
                    // example, an entry beginning with 2880 appends the Tuesday string and a
                    // comma. Any other start adds nothing.
                    switch (startIndex){
                        case 0 :
                            autoInfo.append(getString(R.string.sunday));
                            autoInfo.append(",");
                            break;
                        case 1440 :
                            autoInfo.append(getString(R.string.monday));
                            autoInfo.append(",");
                            break;
                        case 2880 :
                            autoInfo.append(getString(R.string.tuesday));
                            autoInfo.append(",");
                            break;
                        case 4320 :
                            autoInfo.append(getString(R.string.wensday));
                            autoInfo.append(",");
                            break;
                        case 5760 :
                            autoInfo.append(getString(R.string.thursday));
                            autoInfo.append(",");
                            break;
                        case 7200 :
                            autoInfo.append(getString(R.string.friday));
                            autoInfo.append(",");
                            break;
                        case 8640 :
                            autoInfo.append(getString(R.string.saturday));
                            autoInfo.append(",");
                            break;
                        default:break;

                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Drops the last character, which is the comma after the last day name when any day
        // matched, e.g. "Monday,Tuesday," becomes "Monday,Tuesday".
        autoInfo.replace(autoInfo.length() -1,autoInfo.length(),"");
        autoInfoDialog.setValidContent(getString(R.string.worktime), autoInfo.toString());

        // Status reads start only for enabled 1 and close for any other value.
        if (scheduleBean.getEnabled() == 1) {
            autoInfoDialog.setStatusContent(getString(R.string.status), getString(R.string.start));
        } else {
            autoInfoDialog.setStatusContent(getString(R.string.status), getString(R.string.close));
        }
        // Push is shown as open whenever pns holds any text, and as closed for null or empty.
        if (TextUtils.isEmpty(scheduleBean.getPns())) {
            autoInfoDialog.setPushContent(getActivity().getString(R.string.push_status), getActivity().getString(R.string.close));
        } else {
            autoInfoDialog.setPushContent(getActivity().getString(R.string.push_status), getActivity().getString(R.string.open));
        }
        // Priority 0 adds no importance row; other values index priorityStrIds, which has four
        // entries, so pns_priority must be 1 to 3.
        if (scheduleBean.pns_priority != 0) {
            autoInfoDialog.setImportanceContent(getActivity().getString(R.string.alarm_priority_title),
                    getActivity().getString(priorityStrIds[scheduleBean.pns_priority]));
        }
    }

}
