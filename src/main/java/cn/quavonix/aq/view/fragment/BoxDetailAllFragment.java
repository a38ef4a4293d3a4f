/*
 * Shows the aquariums in the shared SystemConstant.aquariumList as a list, with an empty-state
 * layout, an edit toggle in the host toolbar, and rename and delete dialogs for each row. onResume
 * and updateData set each aquarium's alarm flag from its devices' entries in
 * SystemConstant.deviceBeanHashMap, then refresh the adapter. Row clicks come back through the
 * OnClickListener handed to AquariumListAdapter, with the row position in the view tag. Plain taps
 * go to BoxDetailActivity's handler, while the edit actions send requests through the manager
 * singletons over the connectionEntity given by setConnectionEntity. A delete removes the
 * aquarium's rules, schedules and scenes, then the place, and list changes are applied through
 * mHandler.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.AquariumListAdapter;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.InputDialog;
import cn.quavonix.aq.manager.PlaceManager;
import cn.quavonix.aq.manager.RuleManager;
import cn.quavonix.aq.manager.SceneManager;
import cn.quavonix.aq.manager.ScheduleManager;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.FriendActivity;
import cn.quavonix.aq.view.activity.PlaceModifyActivity;

import com.tutk.p2p.ConnectionEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxDetailAllFragment extends BaseFragment{
    private View view;
    /**
     * Empty-state layout: shown only while SystemConstant.aquariumList is empty, and hidden
     * otherwise.
     */
    private RelativeLayout rlAll;
    private ListView lvAquariums;
    private Toolbar toolbar;
    private Menu menus;

    private AquariumListAdapter aquariumListAdapter;
    /**
     * Edit mode flag, toggled from the toolbar. While true, a tap on a row body is ignored so that
     * only the adapter's edit actions respond.
     */
    private boolean isModify = false;
    /**
     * Connection used by every update and remove request and for the UID extra. It must be set
     * before any of these actions runs, because it is dereferenced without a null check.
     */
    private ConnectionEntity connectionEntity;

    public void setConnectionEntity(ConnectionEntity connectionEntity) {
        this.connectionEntity = connectionEntity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all,container,false);

        rlAll = (RelativeLayout)view.findViewById(R.id.rl_all);

        lvAquariums = (ListView)view.findViewById(R.id.lv_aquariums);

        // The fragment's own listener is passed to the adapter, so clicks on the add layout, row
        // bodies and edit buttons inside list items all end up in the switch in OnClickListener.
        aquariumListAdapter = new AquariumListAdapter(getActivity(),OnClickListener);
        lvAquariums.setAdapter(aquariumListAdapter);
        setBar();
        return view;
    }

    @Override
    public void onResume() {

        // Chooses between the empty-state layout and the list each time the page returns, because
        // the shared list may have changed while the fragment was hidden.
        if ( SystemConstant.aquariumList.size() == 0){
            showInfo();
        }else {
            hideInfo();
        }
        /**显示metu*/
        getActivity().invalidateOptionsMenu();

        for ( int i=0;i<SystemConstant.aquariumList.size();i++){
            AquariumBean aquariumBean = SystemConstant.aquariumList.get(i);
            ArrayList<String> devices = aquariumBean.getDeivices();
            // The flag is cleared before the scan so that an alarm that has since stopped no
            // longer shows. For example, devices [a, b] with only b alarming end as true, and with
            // neither alarming they end as false.
            aquariumBean.setIsAlarm(false);
            for ( int j=0;j<devices.size();j++){
                // Every device id of an aquarium must have an entry in deviceBeanHashMap, because
                // the lookup result is dereferenced directly.
                if ( SystemConstant.deviceBeanHashMap.get(devices.get(j)).isAlarm()){
                    aquariumBean.setIsAlarm(true);
                }
            }
        }

        aquariumListAdapter.notifyDataSetChanged();

        super.onResume();
    }

    private void showInfo(){
        rlAll.setVisibility(View.VISIBLE);
    }

    private void hideInfo(){
        rlAll.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the host activity's inflater. The edit item is hidden right away when
        // there is nothing to edit.
        getActivity().getMenuInflater().inflate(R.menu.menu_boxdetail_all, menu);
        if ( SystemConstant.aquariumList.size() == 0 ){
            menu.findItem(R.id.action_edit_aquarium).setVisible(false);
        }
        menus = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, so the edit item appears once the first aquarium
        // exists and disappears when the last one is deleted.
        if ( SystemConstant.aquariumList.size() != 0 ){
            menu.findItem(R.id.action_edit_aquarium).setVisible(true);
        }else{
            menu.findItem(R.id.action_edit_aquarium).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    private void setBar() {
        // The toolbar belongs to the host activity, so its layout must already contain
        // R.id.toolbar when onCreateView runs. Menu clicks are then handled here instead of in
        // onOptionsItemSelected.
        toolbar = (Toolbar) this.getActivity().findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_edit_aquarium:
                    // Each press flips the mode. The item title shows the action the next press
                    // will take, and the adapter is told to switch its rows into or out of edit
                    // mode.
                    isModify = !isModify;
                    if ( isModify ){
                        menuItem.setTitle(getString(R.string.action_exit_edit));

                    }else{
                        menuItem.setTitle(getString(R.string.edit));
                    }
                    aquariumListAdapter.startModify(isModify);


                    break;
                case R.id.action_message:
                    Intent intent = new Intent(getActivity(), FriendActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
            }
            return true;
        }
    };



    /**
     * Shared click handler for views created by the adapter. For the row cases, the view tag must
     * hold an Integer index into SystemConstant.aquariumList.
     */
    public View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch ( v.getId() ){
                case R.id.rl_addlayout:
                    Intent intent = new Intent(getActivity(), PlaceModifyActivity.class);
                    // The add screen receives the connection's UID under the key "UID".
                    intent.putExtra("UID",connectionEntity.getUid());

                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.ll_aquarium:
                    int position = (int)v.getTag();
                    AquariumBean aquariumBean = SystemConstant.aquariumList.get(position);

                    if ( !isModify ){
                        // Outside edit mode, a row tap hands the aquarium and its position to
                        // BoxDetailActivity's handler as message 1. In edit mode the tap does
                        // nothing.
                        Message msg0 = BoxDetailActivity.getHandler().obtainMessage();
                        msg0.what = 1;
                        msg0.obj = aquariumBean;
                        msg0.arg1 = position;
                        BoxDetailActivity.getHandler().sendMessage(msg0);
                    }

                    break;

                case R.id.modify_setting:
                    int position1 = (int)v.getTag();
                    AquariumBean aquariumBean2 = SystemConstant.aquariumList.get(position1);
                    showModifyDevice(aquariumBean2);
                    break;

                case R.id.modify_delete:
                    int position2 = (int)v.getTag();
                    AquariumBean aquariumBean3 = SystemConstant.aquariumList.get(position2);
                    removeAlertDialog(aquariumBean3);
                    break;
            }

        }
    };

    /**修改水族箱*/
    private void showModifyDevice(final AquariumBean aquariumBean){
        final InputDialog deviceNameModifyDialog = new InputDialog(getActivity());

        // The name field is prefilled with the current title, so confirming without editing
        // resends the same name.
        final EditText etName = (EditText) deviceNameModifyDialog.findViewById(R.id.et_name);
        etName.setText(aquariumBean.getTitle());

        deviceNameModifyDialog.setHint(getString(R.string.title));
        deviceNameModifyDialog.setTitle(getActivity().getString(R.string.fragment_all_modify_device_title));
        deviceNameModifyDialog.setPositiveButton(getActivity().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a name made only of spaces counts as empty and is
                // rejected with a toast before any request is sent.
                final String name = etName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast(getActivity().getString(R.string.fragment_all_aquarium_name_can_not_empty));
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",aquariumBean.getId());
                        jsonObject.put("title", name);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    showLoadingDialog(getActivity());

                    PlaceManager.getInstance().Update(connectionEntity, jsonObject.toString(), new PlaceManager.UpdateCallBack() {
                        @Override
                        public void onUpdateResponseCallBack(int ret) {
                            // On ret 0 the bean's title is changed locally with no reload. The
                            // refresh goes through mHandler so that notifyDataSetChanged runs on
                            // the handler's thread, whatever thread delivers this callback. On any
                            // other ret the dialog still closes and the local title stays
                            // unchanged.
                            if (ret == 0) {
                                aquariumBean.setTitle(name);
                                hideLoadingDialog();
                                deviceNameModifyDialog.dismiss();
                                mHandler.sendEmptyMessage(DATACHANGE);
                            } else {
                                hideLoadingDialog();
                                deviceNameModifyDialog.dismiss();
                                // By the time the reply arrives the fragment may be detached, so
                                // getActivity can be null here.
                                if (getActivity() != null) {
                                    showToast(getActivity().getString(R.string.fragment_all_modify_aquarium_failed));
                                }
                            }
                        }
                    });
                }
            }
        });
        deviceNameModifyDialog.setNegativeButton(getActivity().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceNameModifyDialog.dismiss();
            }
        });

        deviceNameModifyDialog.show();
    }

    /**删除水族箱*/
    private void removeAlertDialog(final AquariumBean aquariumBean){
        final CustomsizeDialog infoDialog = new CustomsizeDialog(getActivity());

        infoDialog.setTitle(getActivity().getString(R.string.dialog_title_alert));
        // The confirmation text is the dialog_content_delete_sure format string filled with the
        // aquarium's title.
        infoDialog.setContent(String.format(getString(R.string.dialog_content_delete_sure), aquariumBean.getTitle()));
        infoDialog.setNegativeButton(getActivity().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        infoDialog.setPositiveButton(getActivity().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
                Message msg;
                msg = BoxDetailActivity.getHandler().obtainMessage();
                // Message 11 carries the loading text to the activity handler before the removal
                // requests start. The same handler later receives message 2 on every outcome of
                // removePlace.
                msg.obj = getActivity().getString(R.string.dialog_progress_loading);
                msg.what = 11;
                BoxDetailActivity.getHandler().sendMessage(msg);
                removeAquarium(aquariumBean);
            }
        });
        infoDialog.show();
    }

    private boolean isRemove;
    /**删除水族箱*/
    private void removeAquarium(final AquariumBean aquariumBean){
        // Reset to true for each delete; any failed rule, schedule or scene removal sets it to
        // false, and that blocks the place removal.
        isRemove = true;
        // These flags are taken before any request is sent. Because they are final, each callback
        // can tell whether another request still follows it, even after a list has been cleared.
        final boolean noSchedules = aquariumBean.getScheduleList().size() == 0;
        final boolean noScenes = aquariumBean.getSceneList().size() == 0;

        JSONObject ruleRoot = new JSONObject();
		JSONArray ruleParams = new JSONArray();
		// Collects every rule id into a single "ids" array, so all of the rules are removed in one
		// request. When there are no rules, no request is sent.
		for ( int i=0;i<aquariumBean.getRuleList().size();i++){
            ruleParams.put(((RuleBean) aquariumBean.getRuleList().get(i)).getId());
		}
		if ( ruleParams.length() != 0 ) {
            try {
                ruleRoot.put("ids",ruleParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RuleManager.getInstance().Remove(connectionEntity, ruleRoot.toString(), new RuleManager.RemoveCallBack() {
                @Override
                public void onRemoveResponseCallBack(int ret, String ruleid) {
                    if ( ret == 0 ){
                        // The local list is cleared only on success. A failure leaves it intact
                        // and makes removePlace refuse to delete the place.
                        aquariumBean.getRuleList().clear();
                    }else{
                        isRemove = false;
                    }
                    // The rule callback finishes the delete only when it is the sole request. For
                    // example, with 2 rules, 0 schedules and 3 scenes, both the rule and scene
                    // requests are sent, and only the scene callback calls removePlace.
                    if ( noSchedules && noScenes ){
                        removePlace(aquariumBean);
                    }
                }
            });
        }


        JSONObject scheduleRoot = new JSONObject();
        JSONArray scheduleParams = new JSONArray();
        for ( int i=0;i<aquariumBean.getScheduleList().size();i++){
            scheduleParams.put(((ScheduleBean) aquariumBean.getScheduleList().get(i)).getId());
        }

        if ( scheduleParams.length() != 0 ) {
            try {
                scheduleRoot.put("ids",scheduleParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ScheduleManager.getInstance().Remove(connectionEntity, scheduleRoot.toString(), new ScheduleManager.RemoveCallBack() {
                @Override
                public void onRemoveResponseCallBack(int ret, String ruleid) {
                    if (ret == 0) {
                        aquariumBean.getScheduleList().clear();
                    } else {
                        isRemove = false;
                    }
                    // The schedule request finishes the delete when no scene request follows it,
                    // whether or not a rule request was sent.
                    if ( noScenes ){
                        removePlace(aquariumBean);
                    }
                }
            });
        }


        JSONObject sceneRoot = new JSONObject();
        JSONArray sceneParams = new JSONArray();
        for ( int i=0;i<aquariumBean.getSceneList().size();i++){
            sceneParams.put(((SceneBean) aquariumBean.getSceneList().get(i)).getId());
        }

        // The place itself is removed from the callback of the last request sent (scenes, else
        // schedules, else rules), after the replies to the earlier ones, or directly when there
        // are none.
        if ( sceneParams.length() != 0 ) {
            try {
                sceneRoot.put("ids",sceneParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SceneManager.getInstance().Remove(connectionEntity, sceneRoot.toString(), new SceneManager.RemoveCallBack() {
                @Override
                public void onRemoveResponseCallBack(int ret, String ruleid) {
                    if (ret == 0) {
                        aquariumBean.getSceneList().clear();
                    } else {
                        isRemove = false;
                    }

                    // The scene request is always the last one sent, so its reply always leads to
                    // removePlace, with isRemove reflecting whatever earlier replies had set it
                    // to.
                    removePlace(aquariumBean);
                }
            });
        }else if ( ruleParams.length() == 0 && scheduleParams.length() == 0 ){
            // With no rules, schedules or scenes, nothing is sent, and the place removal is tried
            // directly with isRemove still true.
            removePlace(aquariumBean);
        }
    }

    /** Removes the place once the replies for its rules, schedules and scenes have come, unless one failed. */
    private void removePlace(final AquariumBean aquariumBean){
        // A false flag means at least one child removal reported a non-zero ret. In that case the
        // place is kept, a failure toast is shown and the list is refreshed.
        if ( isRemove ){
            // When all removals succeeded, the place removal is started on a new
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jParams = new JSONObject();
                    try {
                        // The request body holds only the place id.
                        jParams.put("id",aquariumBean.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PlaceManager.getInstance().Remove(connectionEntity, jParams.toString(), new PlaceManager.RemoveCallBack() {
                        @Override
                        public void onRemoveResponseCallBack(int ret) {
                            if ( ret == 0 ){
                                // The id is read before posting, so the posted removal matches by
                                // id rather than by position, and positions may have shifted since
                                // the dialog opened.
                                final String id = aquariumBean.getId();
                                // The removal is posted to mHandler before UPDATEAQUARIUMLIST is
                                // sent to the same handler. Both wait in one queue in that order,
                                // so the refresh sees the list without the deleted aquarium.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for ( int i=0;i<SystemConstant.aquariumList.size();i++){
                                            if ( id.equals( SystemConstant.aquariumList.get(i).getId())){
                                                SystemConstant.aquariumList.remove(i);
                                            }
                                        }
                                    }
                                });
                                mHandler.sendEmptyMessage(UPDATEAQUARIUMLIST);

                                Message msg;
                                msg = BoxDetailActivity.getHandler().obtainMessage();
                                // Message 2 goes to the activity on success, on server failure and
                                // when a child removal failed, so the activity hears back from
                                // every delete attempt.
                                msg.what = 2;
                                BoxDetailActivity.getHandler().sendMessage(msg);
                            }else{
                                if (getActivity() != null) {
                                    showToast( getActivity().getString(R.string.delete_failed));
                                }
                                mHandler.sendEmptyMessage(UPDATEAQUARIUMLIST);

                                Message msg;
                                msg = BoxDetailActivity.getHandler().obtainMessage();
                                msg.what = 2;
                                BoxDetailActivity.getHandler().sendMessage(msg);

                            }
                        }
                    });
                }
            }).start();


        }else{
            if (getActivity() != null) {
                showToast( getActivity().getString(R.string.delete_failed));
            }
            mHandler.sendEmptyMessage(UPDATEAQUARIUMLIST);

            Message msg;
            msg = BoxDetailActivity.getHandler().obtainMessage();
            msg.what = 2;
            BoxDetailActivity.getHandler().sendMessage(msg);
        }
    }

    /**
     * Codes for mHandler only. They are separate from the what values sent to BoxDetailActivity's
     * handler.
     */
    private final int DATACHANGE = 1;
    private final int UPDATEAQUARIUMLIST = 0;
    /**
     * Created with no explicit Looper, so messages and posted Runnables run on the thread that
     * created the fragment. This is where the shared list and the adapter are changed after
     * network replies.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch ( msg.what ){
                // After a delete, the empty-state layout is chosen again, because the removed
                // aquarium may have been the last one.
                case UPDATEAQUARIUMLIST:
                    aquariumListAdapter.notifyDataSetChanged();
                    if ( SystemConstant.aquariumList.size() == 0 ){
                        showInfo();
                    }else{
                        hideInfo();
                    }
                    break;

                // A rename changes only a title, so a plain adapter refresh is enough.
                case DATACHANGE:
                    aquariumListAdapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    /**数据改变监听*/
    public void updateData(){

        for ( int i=0;i<SystemConstant.aquariumList.size();i++){
            AquariumBean aquariumBean = SystemConstant.aquariumList.get(i);
            ArrayList<String> devices = aquariumBean.getDeivices();
            aquariumBean.setIsAlarm(false);
            for ( int j=0;j<devices.size();j++){
                if ( SystemConstant.deviceBeanHashMap.get(devices.get(j)).isAlarm()){
                    aquariumBean.setIsAlarm(true);
                }
            }
        }
        aquariumListAdapter.notifyDataSetChanged();
    }
}
