/*
 * Shows the devices and cameras of one aquarium in a list and lets the user add, rename, remove or
 * rebind them, sending each request over the connection set by setConnectionEntity. The host
 * BoxDetailActivity supplies the toolbar, the popup anchor and a shared handler. The aquarium
 * comes in through setAquarium, and the list is refreshed from it in onResume and on each
 * DATACHANGE message. List rows pass their tagged DeviceBean or CameraBean to
 * listviewOnClickListener. For a camera it acts at once; for a device it stores the bean in
 * deviceFunction before opening the function popup whose buttons read it. Edit mode is held in
 * isModify and mirrored into the toolbar menu and the adapter.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.DeviceListAdapter;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.camera.models.CameraBean;
import cn.quavonix.aq.customize.AddDevicePopupWindow;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.DeviceFunctionPopupWindow;
import cn.quavonix.aq.customize.InputDialog;
import cn.quavonix.aq.manager.CameraManager;
import cn.quavonix.aq.manager.DeviceManager;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.util.VibratorUtil;
import cn.quavonix.aq.view.activity.AddCameraActivity;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.BindSwitchActivity;

import com.tutk.p2p.ConnectionEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxDetailManagerFragment extends BaseFragment{
    private View view;

    /**
     * The host activity, cast in onCreateView; used for loading dialogs, string lookup and the
     * current camera.
     */
    private BoxDetailActivity activity;

    /**
     * Must be called before any add, rename or remove action, since every DeviceManager and
     * CameraManager call here passes this connection.
     */
    public void setConnectionEntity(ConnectionEntity entity){
        this.connectionEntity = entity;
    }
    private ConnectionEntity connectionEntity;

    //显示设备列表
    private ListView lv_device_item;

    private TextView tv_info;

    /**
     * Set through setAquarium; while it is null, onResume and the menu callbacks skip all list and
     * menu updates.
     */
    private AquariumBean aquariumBean;

    private DeviceListAdapter deviceListAdapter;

    /**
     * Device whose row delete button was last tapped; set before the function popup opens, and
     * read by its delete-fail and replace actions.
     */
    private DeviceBean deviceFunction;

    //点击添加显示的界面
    private AddDevicePopupWindow addDevicePopupWindow;
    //点击具体设备显示的界面
    private DeviceFunctionPopupWindow deviceFunctionPopupWindow;
    /**
     * Request code for the add-camera screen started from the add popup.
     */
    private final  int ADDCAMERA = 1;

    /**
     * Message code posted to the activity's shared handler as a 30-second timeout for a
     * failed-node removal.
     */
    private final int REMOVEFAILED = 18;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       view = inflater.inflate(R.layout.fragment_manager, container, false);
       lv_device_item = (ListView) view.findViewById(R.id.lv_device_item);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
       deviceListAdapter = new DeviceListAdapter(getActivity());


       // Row buttons inside the adapter report to listviewOnClickListener, which reads the bean
       // from the clicked view's tag.
       deviceListAdapter.setOnclickListener(listviewOnClickListener);
       lv_device_item.setAdapter(deviceListAdapter);

       // The cast requires this fragment to be hosted by BoxDetailActivity; any other host throws
       // ClassCastException here.
       activity = (BoxDetailActivity)getActivity();
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true);
        setBar();
        return view;
    }
   
    private void showAddDevicePopupWindow(){
        // Each call builds a new popup and stores it in the field, so the click handler below
        // dismisses the instance that is showing.
        addDevicePopupWindow = new AddDevicePopupWindow(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_add_camera :

                        addDevicePopupWindow.dismiss();

                        Intent addCameraIntent = new Intent(getActivity(),AddCameraActivity.class);
                        // Flag 1 opens the camera screen for adding; the modify path further down
                        // passes flag 2 together with a camera UID.
                        addCameraIntent.putExtra("flag",1);
                        startActivityForResult(addCameraIntent,ADDCAMERA);
                        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                        break;

                    case R.id.btn_add_device :

                        addDevicePopupWindow.dismiss();

                        // When MODE is 1, devices are counted by the fourth '/'-separated segment
                        // of each entry, so entries sharing that segment count once: 'a/b/c/K/1'
                        // and 'a/b/c/K/2' give one key. At ten or more distinct keys the limit
                        // dialog is shown and no request is sent. An entry with fewer than four
                        // segments throws ArrayIndexOutOfBoundsException.
                        if(SystemConstant.MODE == 1){
                            ArrayList<String> devices = aquariumBean.getDeivices();
                            HashMap<String,String > devicesize = new HashMap<>();
                            for(int i=0;i<devices.size();i++){
                                devicesize.put(devices.get(i).split("/")[3], "1");
                            }
                            if(devicesize.size() >= 10){
                                //弹框提示已经达到上限
                                deviceSizeAlert();
                                break;
                            }
                        }

                        // The shared isIncluding flag is set before the request, so taps made
                        // while it stays true send nothing further.
                        if(SystemConstant.isIncluding == false) {
                            SystemConstant.isIncluding = true;
                            DeviceManager.getInstance().StartExclude(connectionEntity);
                        }

                        break;
                }
            }
        });
        // Anchored at the bottom centre of the activity's main view; the activity layout must
        // contain a view with that id.
        addDevicePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    //点击具体设备时候显示的界面
    private void showDevicePopupWindow(){
        // Button clicks in this popup are handled by itemsOnClick.
        deviceFunctionPopupWindow = new DeviceFunctionPopupWindow(getActivity(),itemsOnClick);
        deviceFunctionPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.CENTER,0,0);
    }


    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is closed first for every button, including ids that match no case.
            deviceFunctionPopupWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_delete:
                    showLoadingDialog(getActivity());
                    SystemConstant.isExcluding = true;//用于判定当前是否是移除设备状态
                    // The exclude request carries only the connection and no data about the chosen
                    // device; the loading dialog opened above is not closed in this method.
                    DeviceManager.getInstance().StartExclude(connectionEntity);
                    break;
                case R.id.tv_delete_fail:

                    activity.loadingDialog(getActivity(), activity.getString(R.string.fragment_manager_deleting));

                    // The timeout is queued before the request is sent, so the activity's handler
                    // receives REMOVEFAILED after 30000 ms unless that message is removed from it.
                    BoxDetailActivity.getHandler().sendEmptyMessageDelayed(REMOVEFAILED, 30000);
                    SystemConstant.isRemoveFailedNode = true;
                    JSONObject jsonParams = new JSONObject();
                    try {
                        // If the put throws, the exception is only printed and the request goes
                        // out as the empty object {}.
                        jsonParams.put("address",deviceFunction.getAddress());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DeviceManager.getInstance().RemoveFailedNode(connectionEntity,jsonParams.toString());

                    break;
                case R.id.tv_replace_device:
                    // Another switch of the aquarium takes over this device's function (its user
                    // tag, else its label).
                    Intent bindIntent = new Intent(getActivity(), BindSwitchActivity.class);
                    bindIntent.putExtra("flag", deviceFunction.getUserTag() != null ? deviceFunction.getUserTag() : deviceFunction.getLabel());
                    bindIntent.putExtra("aquarium", aquariumBean.getId());
                    // Started without a request code, so nothing here reacts to its result;
                    // onResume refreshes the list when the fragment returns.
                    startActivity(bindIntent);
                    break;
                default:
                    break;
            }
        }
    };

    private Toolbar toolbar;
    private Menu menus;//后续代码要对menu项进行操作

    //初始化标题栏的逻辑
    private void setBar(){

        // The toolbar belongs to the activity, and setting a listener replaces any one set
        // earlier, so the fragment that ran setBar last handles its menu clicks.
        toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    //决定标题栏初始化显示的内容 等同于selector,在inflate之后运行
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs after onCreateOptionsMenu and again after each invalidateOptionsMenu, such as the
        // one in onResume; the add item is read from menus, the menu saved in onCreateOptionsMenu.
        if(aquariumBean!=null){
            // With no devices and no cameras, edit mode is forced off and the adapter is told so;
            // the checks below then set the 'enter edit' title and show the add item.
            if(aquariumBean.getDeivices().size()==0&&aquariumBean.getCameras().size()==0){//判断是否有设备
                MenuItem action_edit_aquarium = menu.findItem(R.id.action_edit_aquarium);
                action_edit_aquarium.setVisible(false);
                MenuItem action_add_aquarium = menus.findItem(R.id.action_add_aquarium);
                action_add_aquarium.setVisible(true);
                isModify = false;
                deviceListAdapter.startModify(isModify);

            }else{
                 MenuItem action_edit_aquarium = menu.findItem(R.id.action_edit_aquarium);
                action_edit_aquarium.setVisible(true);
            }

            // The edit item's title names the action the next tap will perform.
            if(isModify) {

                MenuItem action_edit_aquarium = menu.findItem(R.id.action_edit_aquarium);
                action_edit_aquarium.setTitle(getActivity().getString(R.string.action_exit_edit));
            }
            else {
                MenuItem action_edit_aquarium = menu.findItem(R.id.action_edit_aquarium);
                action_edit_aquarium.setTitle(getActivity().getString(R.string.action_enter_edit));
            }

            // The add item is hidden while in edit mode, matching the toggle in onMenuItemClick.
            if(isModify){
                MenuItem action_add_aquarium = menus.findItem(R.id.action_add_aquarium);
                action_add_aquarium.setVisible(false);
            }else{
                MenuItem action_add_aquarium = menus.findItem(R.id.action_add_aquarium);
                action_add_aquarium.setVisible(true);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    //初始化标题栏
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates with the activity's inflater rather than the one passed in; the message item is
        // always hidden.
        getActivity().getMenuInflater().inflate(R.menu.menu_boxdetail_all, menu);

        MenuItem action_message = menu.findItem(R.id.action_message);
        action_message.setVisible(false);
        //判断当前是否有设备
        if(aquariumBean!=null)
        if(aquariumBean.getDeivices().size()==0){
            MenuItem action_edit_aquarium = menu.findItem(R.id.action_edit_aquarium);
            action_edit_aquarium.setVisible(false);
        }
        // Kept so the toolbar listener and onPrepareOptionsMenu can reach the add item later.
        menus = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Edit mode, toggled by the edit item and forced off when the aquarium is empty; passed to the
     * adapter on each change.
     */
    private boolean isModify = false;
    /**
     * 监听点击标题栏后的点击事件
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {

                    switch (menuItem.getItemId()) {
                        // Starting from false, one tap sets isModify true, gives the item the
                        // 'exit edit' title, hides add and puts the adapter in edit mode; a second
                        // tap reverses all three.
                        case R.id.action_edit_aquarium:
                            isModify = !isModify;
                            if(isModify)
                                menuItem.setTitle(getActivity().getString(R.string.action_exit_edit));
                            else
                                menuItem.setTitle(getActivity().getString(R.string.action_enter_edit));
                            if(isModify){
                                MenuItem action_add_aquarium = menus.findItem(R.id.action_add_aquarium);
                                action_add_aquarium.setVisible(false);
                            }else{
                                MenuItem action_add_aquarium = menus.findItem(R.id.action_add_aquarium);
                                action_add_aquarium.setVisible(true);
                            }
                            deviceListAdapter.startModify(isModify);
                            break;

                        case R.id.action_add_aquarium:
                            showAddDevicePopupWindow();
                            break;
                    }
                    // Returning true marks every toolbar item click as handled, including ids not
                    // matched above.
                    return true;
                }
            };


    public void setAquarium(AquariumBean aquariumBean){
        this.aquariumBean = aquariumBean;
    }

    //更新设备的刷新
    @Override
    public void onResume() {
        // Rebuilds the menu so that its items follow the current aquarium each time the fragment
        // comes back.
        getActivity().invalidateOptionsMenu();
        if(aquariumBean!=null){

            deviceListAdapter.refreshData(aquariumBean);
           // The empty-state text shows only when the aquarium has neither devices nor cameras.
           if(aquariumBean.getDeivices().size()==0&&aquariumBean.getCameras().size()==0) {
               tv_info.setVisibility(View.VISIBLE);
           }else{
               tv_info.setVisibility(View.GONE);
           }
        }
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


    /**
     * One-button dialog shown when the device limit is reached; its button only closes it.
     */
    private void deviceSizeAlert(){
        //框式提示

        final CustomsizeDialog sizeAlertDialog=new CustomsizeDialog(getActivity());
        sizeAlertDialog.setTitle(getActivity().getString(R.string.dialog_title_alert));
        sizeAlertDialog.setContent(activity.getString(R.string.fragment_manager_device_limit));
        sizeAlertDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeAlertDialog.dismiss();

            }
        });
        sizeAlertDialog.show();
    }

    /**
     * Message code handled by mHandler to reload the list from aquariumBean.
     */
    private final int DATACHANGE = 0;

    /**
     * Opens a rename dialog prefilled with the device name and sends the trimmed input as both
     * name and label, along with the device address. Empty input shows a toast and leaves the
     * dialog open.
     */
    private void showModifyDevice(DeviceBean deviceBean)
    {
        final InputDialog deviceNameModifyDialog = new InputDialog(getActivity());
        final EditText etName = (EditText)deviceNameModifyDialog.findViewById(R.id.et_name);
        etName.setText(deviceBean.getName());
        deviceNameModifyDialog.setHint(getString(R.string.title));
        deviceNameModifyDialog.setPositiveButton(getActivity().getString(R.string.sure),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = etName.getText().toString().trim();
                if(!TextUtils.isEmpty(name)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("name",name);
                        jsonObject.put("label",name);
                        jsonObject.put("address",deviceBean.getAddress());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    showLoadingDialog(getActivity());
                    DeviceManager.getInstance().Update(connectionEntity, jsonObject.toString(), new DeviceManager.UpdateCallBack() {
                        @Override
                        public void onUpdateResponseCallBack(int ret) {
                            // Only result 0 copies the new name into the local bean and posts a
                            // refresh; any other result closes the dialog with a failure toast,
                            // and the bean keeps its old name.
                            if(ret == 0){
                                deviceBean.setName(name);
                                hideLoadingDialog();
                                deviceNameModifyDialog.dismiss();
                                mHandler.sendEmptyMessage(DATACHANGE);
                            }else{
                                hideLoadingDialog();
                                deviceNameModifyDialog.dismiss();
                                showToast(getActivity().getString(R.string.device_name_modify_failed));
                            }
                        }
                    });
                }else{
                    showToast(getActivity().getString(R.string.deviec_name_can_not_empty));
                }


            }
        });
        deviceNameModifyDialog.setNegativeButton(getActivity().getString(R.string.cancel),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceNameModifyDialog.dismiss();
            }
        });
        deviceNameModifyDialog.show();
    }

    /**
     * Created without a Looper argument, so its messages run on the thread that constructed the
     * fragment; DATACHANGE passes the aquarium to the adapter again and redraws the list.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case DATACHANGE:

                    deviceListAdapter.refreshData(aquariumBean);
                    deviceListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Row buttons carry their bean in the view tag, and the bean's type decides whether the camera
     * path or the device path runs.
     */
    private View.OnClickListener listviewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_delete_device:
                    Object object = v.getTag();
                    if (object instanceof CameraBean) {
                        showLoadingDialog(getActivity());
                        final CameraBean cameraBean = (CameraBean)object;
                        // The removal parameters come from the camera's own toRemoveParam.
                        CameraManager.getInstance().Remove(connectionEntity,cameraBean.toRemoveParam(),new CameraManager.RemoveCallBack() {
                            @Override
                            public void onRemoveResponseCallBack(int ret) {
                                hideLoadingDialog();
                                if(ret == 0){
                                    // On success the camera UID is dropped from the shared current
                                    // aquarium's camera list. If it is the activity's current
                                    // camera, it is disconnected and cleared, and its entry is
                                    // removed from the shared cameraBeanHashMap.
                                    for(int i = 0; i < SystemConstant.currentAquariumBean.getCameras().size(); i++) {
                                        if(cameraBean.getUid().equals(SystemConstant.currentAquariumBean.getCameras().get(i))) {
                                            SystemConstant.currentAquariumBean.getCameras().remove(i);
                                        }
                                    }
                                    if(activity.getCurrentCamera() != null && activity.getCurrentCamera().getUid().equals(cameraBean.getUid())) {
                                        cameraBean.disConnect();
                                        activity.setCurrentCamera(null);
                                    }
                                    SystemConstant.cameraBeanHashMap.remove(cameraBean.getUid());
                                    showToast(activity.getString(R.string.delete_success));
                                } else
                                {
                                    showToast(activity.getString(R.string.delete_failed));
                                }
                                // The list is refreshed after both success and failure.
                                mHandler.sendEmptyMessage(DATACHANGE);
                            }
                        });
                    }
                    if (object instanceof DeviceBean) {
                        // Stored before the popup opens because the popup's actions read
                        // deviceFunction, not the clicked view.
                        deviceFunction = (DeviceBean) v.getTag();
                        VibratorUtil.getInstance().vibrator(getActivity().getApplicationContext(),100);
                        showDevicePopupWindow();
                    }
                    break;
                case R.id.iv_modify_device:
                    Object threeObject = v.getTag();
                    if(threeObject instanceof DeviceBean){
                        DeviceBean deviceBean = (DeviceBean)threeObject;
                        showModifyDevice(deviceBean);
                    }else if (threeObject instanceof CameraBean){
                        CameraBean cameraBean = (CameraBean) threeObject;
                        Intent modifyCameraIntent = new Intent(getActivity(),AddCameraActivity.class);
                        // Flag 2 plus the camera UID opens the camera screen for that existing
                        // camera, unlike flag 1, which is used for adding.
                        modifyCameraIntent.putExtra("flag",2);
                        modifyCameraIntent.putExtra("CamUid",cameraBean.getUid());
                        startActivity(modifyCameraIntent);
                    }
                    break;
            }
        }
    };

}
