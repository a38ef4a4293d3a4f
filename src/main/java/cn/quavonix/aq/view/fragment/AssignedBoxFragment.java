/*
 * Lets the user pick which of their own boxes are assigned to one employee. When the view is
 * created, getData copies the boxes the current user owns from the shared box list into a
 * checkable list. It also requests the employee's current assignments. The reply fills
 * assignedBoxs and refreshes the adapter so the right boxes show as checked. Checking or
 * unchecking a box edits assignedBoxs, and the toolbar save item sends the whole list with the
 * employee id, going back to the previous screen on success. setEmployee has to be called before
 * the view is created, because getData reads employee.id.
 */
package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.AssignBoxAdapter;
import cn.quavonix.aq.bean.BoxBean;
import cn.quavonix.aq.bean.Employee;
import cn.quavonix.aq.util.FragmentManagerTool;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 为员工分配盒子界面
 */
public class AssignedBoxFragment extends BaseFragment implements INetworkInteractUtil {
    private Employee employee;
    private Toolbar toolbar;
    private ListView lvAssignBox;

    private AssignBoxAdapter assignBoxAdapter;
    /**
     * Hub ids of the boxes assigned to the employee. The server reply fills it, check toggles edit
     * it, and the save item sends it as "did".
     */
    private ArrayList<String> assignedBoxs;
    /**
     * The boxes shown in the list. getData builds it before the adapter is created, so the adapter
     * is given this same list.
     */
    private ArrayList<BoxBean> boxBeans;
    private NetworkInteractUtil networkInteractUtil;
    private Menu menus;
    private TextView tvEmpty;



    public Employee getEmployee() {
        return employee;
    }

    public void setEmployee(Employee employee) {
        this.employee = employee;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);
        View v =  inflater.inflate(R.layout.fragment_assign_box, null);

        return v;
    }

    private void setBar(){
        // Uses the toolbar from the activity's layout, not this fragment's, so the title, back
        // icon and listeners set here replace the activity's action bar settings.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getActivity().getString(R.string.box_list_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before getData, which sends a request through it; this fragment receives the
        // callbacks.
        networkInteractUtil=new NetworkInteractUtil(this);
        setBar();


        // Runs before the adapter is built so boxBeans is not null when handed over; the
        // assignments arrive later in onNetworkInteractOver.
        getData();
        lvAssignBox=(ListView)view.findViewById(R.id.lv_assign_box);
        assignBoxAdapter=new AssignBoxAdapter(getActivity(),boxBeans);
        lvAssignBox.setAdapter(assignBoxAdapter);
        tvEmpty=(TextView)view.findViewById(R.id.tv_empty);
        lvAssignBox.setEmptyView(tvEmpty);
        assignBoxAdapter.setOnCheckedChangeListener(onCheckedChangeListener);



    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_assign_box, menu);
        menus=menu;
        super.onCreateOptionsMenu(menu, inflater);
    }



    private void getData(){
        if (boxBeans==null){
            boxBeans=new ArrayList<BoxBean>();
        }
        if (SystemConstant.boxBeanList!=null){
            for (BoxBean bean:SystemConstant.boxBeanList){
                // Keeps only boxes whose owner equals the stored user id, so boxes owned by other
                // users cannot be assigned here.
                if (bean.getOwner().equals(SharedUtil.getInstance().readUserId())){//找到是自己的盒子就添加
                    boxBeans.add(bean);
                }
            }
        }

        if (assignedBoxs==null){
            assignedBoxs=new ArrayList<String>();
        }

        JSONObject jsonParams = new JSONObject();
        try {
            // employee must already be set; its id selects whose assignments the server returns.
            jsonParams.put("employeeid",employee.id);
        }catch (JSONException e){
            e.printStackTrace();
        }
        networkInteractUtil.getEmployeeAssigned(jsonParams);

    }

    private View.OnClickListener onNavigationClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            FragmentManagerTool.popBackStackFragment(getActivity().getSupportFragmentManager());
        }
    };

    private Toolbar.OnMenuItemClickListener onMenuItemClick=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_save:
                    JSONObject jsonParams = new JSONObject();
                    try {
                        jsonParams.put("assignTo",employee.id);
                        // assignedBoxs is turned into a JSON string by fastjson and parsed back as
                        // an org.json array, so ids a1 and b2 are sent as ["a1","b2"] and an empty
                        // list as [].
                        jsonParams.put("did",new JSONArray(JSON.toJSONString(assignedBoxs, true)));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    networkInteractUtil.updateAssignTo(jsonParams);
                    break;
            }
            return true;
        }
    };

    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        hideLoadingDialog();
        // Both requests end up here, told apart by flag; the loading dialog is hidden first
        // whichever one finished.
        if(flag.equals("UPDATEASSIGNTO")){
            switch (ret){
                case 0:
                    showToast(getActivity().getString(R.string.assign_success));
                    FragmentManagerTool.popBackStackFragment(getActivity().getSupportFragmentManager());
                    break;
                default:
                    showToast(getActivity().getString(R.string.assign_failed));
                    break;
            }
        }else if(flag.equals("GETEMPLOYEEASSIGNED")){
            JSONObject jsonResponse=(JSONObject)object;
            // Cleared first so the list matches the server. If parsing fails partway, the list
            // keeps only the ids read before the error.
            assignedBoxs.clear();
            try {
                JSONObject jsonInfo=jsonResponse.getJSONObject("userinfo");
                JSONArray jsonAssigedInfo=jsonInfo.getJSONArray("assigned");
                for (int i=0;i<jsonAssigedInfo.length();i++){
                    JSONObject jsonAssigned=jsonAssigedInfo.getJSONObject(i);
                    assignedBoxs.add(jsonAssigned.getString("id"));
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            // The ids are copied whatever ret is, but the checks are redrawn only when ret is 0.
            switch (ret){
                case 0:
                    assignBoxAdapter.refresh(assignedBoxs);
                    break;
            }
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The check box's tag is cast to BoxBean, and that box's hub id is the value kept in
            // assignedBoxs.
            BoxBean boxBean=(BoxBean)buttonView.getTag();

            if (isChecked){
                // The contains checks keep ids unique: checking a box that is already assigned
                // adds nothing, and unchecking one that is not assigned removes nothing.
                if (!assignedBoxs.contains(boxBean.getHubId())){
                    assignedBoxs.add(boxBean.getHubId());
                }
            }else{
                if(assignedBoxs.contains(boxBean.getHubId())){
                    assignedBoxs.remove(boxBean.getHubId());
                }
            }
        }
    };
}
