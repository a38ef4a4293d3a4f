/*
 * Fragment that lists employee accounts, lets the user add one by username, remove one, or open
 * one's detail view. The list comes from the shared cache in SystemConstant, or is parsed from
 * stored user info on first use, and this fragment changes that same list object. Add and remove
 * requests go through NetworkInteractUtil with this fragment as the callback. Each request shows a
 * loading dialog first. onNetworkInteractOver hides it and handles the result by its flag string
 * and return code. The toolbar's edit item toggles a modify mode that hides the add item.
 */
package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.EmployeeAdapter;
import cn.quavonix.aq.bean.Employee;
import cn.quavonix.aq.customize.InputDialog;
import cn.quavonix.aq.util.FragmentManagerTool;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.util.SystemConstant;

import com.alibaba.fastjson.JSON;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignEmployeeFragment extends BaseFragment implements INetworkInteractUtil {

    private ListView lvEmployee;
    private Toolbar toolbar;
    private Menu menus;
    private ArrayList<Employee> employees;
    private TextView tvEmpty;
    private EmployeeAdapter employeeAdapter;
    private NetworkInteractUtil networkInteractUtil;

    private Employee preRemoveEmployee;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //这个fragment也有自己的menu和 actionbar，单独与activity来管理
        setHasOptionsMenu(true);

        // The layout is inflated without a parent, so its root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_assign_employee, null);
    }

    private void setBar() {
        // The toolbar lives in the host activity's layout. Setting it as the support action bar
        // lets this fragment's options menu appear on it.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.employee_list));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

    }

    /**
     * This is the edit-mode flag, flipped on each edit-item click and passed to the adapter.
     */
    private boolean isModify;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBar();
        // getData must run before the adapter is built so the adapter receives a non-null list.
        getData();//获取所有的子账号
        lvEmployee = (ListView) view.findViewById(R.id.lv_employee);
        employeeAdapter = new EmployeeAdapter(getActivity(), employees);
        employeeAdapter.setOnDeleteClickListener(onDeleteClickListener);//设置删除按钮的监听
        lvEmployee.setAdapter(employeeAdapter);
        tvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        lvEmployee.setEmptyView(tvEmpty);
        lvEmployee.setOnItemClickListener(onItemClickListener);
        // The network helper is created last. Its only callers are click handlers that run after
        // setup finishes.
        networkInteractUtil = new NetworkInteractUtil(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.menu_assign, menu);
        // The menu is kept so the item-click listener can hide the add item and rename the edit
        // item.
        menus = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_edit:
                    // Toggling works like this: first click means editing, add hidden, edit titled
                    // as exit. A second click restores both items.
                    isModify = !isModify;
                    employeeAdapter.startModify(isModify);
                    if (isModify) {
                        menus.findItem(R.id.action_add).setVisible(false);
                        menus.findItem(R.id.action_edit).setTitle(R.string.action_exit_edit);
                    } else {
                        menus.findItem(R.id.action_add).setVisible(true);
                        menus.findItem(R.id.action_edit).setTitle(R.string.edit);
                    }
                    break;
                case R.id.action_add:
                    showInputDialog();
                    break;
            }
            // Returning true marks every toolbar item click as handled.
            return true;
        }
    };

    InputDialog inputUidDialog;

    private void showInputDialog() {
        // The dialog and its listeners are built once. Later calls only clear the previous input
        // before showing it again.
        if (null == inputUidDialog) {
            inputUidDialog = new InputDialog(getActivity());
            inputUidDialog.setHint(getActivity().getString(R.string.employee_count));
            inputUidDialog.setTitle(getActivity().getString(R.string.add_employeee));
            final EditText etUserCount = (EditText) inputUidDialog.findViewById(R.id.et_name);
            // The username input is limited to 15 characters.
            InputFilter filter1 = new InputFilter.LengthFilter(15);
            InputFilter[] filters = {filter1};
            etUserCount.setFilters(filters);
            inputUidDialog.setPositiveButton(getActivity().getString(R.string.sure), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userCount = etUserCount.getText().toString().trim();
                    // Input is trimmed first, so blank input shows a toast and the dialog stays
                    // open.
                    if (TextUtils.isEmpty(userCount)) {
                        showToast(getActivity().getString(R.string.count_can_not_empty));
                    } else {
                        JSONObject userCountJSon = new JSONObject();
                        try {
                            userCountJSon.put("username", userCount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showLoadingDialog(getActivity());
                        // The dialog is not dismissed here. It closes only when the add succeeds
                        // in onNetworkInteractOver, so the user can retry after an error.
                        networkInteractUtil.addEmployee(userCountJSon);
                    }
                }
            });
            inputUidDialog.setNegativeButton(getActivity().getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputUidDialog.dismiss();
                }
            });
        } else {
            ((EditText) inputUidDialog.findViewById(R.id.et_name)).setText("");
        }
        inputUidDialog.show();
    }

    private void getData() {

        // The parsed list is stored in SystemConstant.employees by reference. Later adds and
        // removes on employees change the cache that other fragment instances read.
        if (SystemConstant.employees == null) {
            if (employees == null) employees = new ArrayList<>();

            JSONObject object = SharedUtil.getInstance().readUserInfo();
            try {
                // For example, stored info like {"employee":[{...},{...}]} yields two Employee
                // objects, each mapped by fastjson. A JSONException stops the loop but keeps the
                // entries already added.
                JSONArray jsonEmpoyees = object.getJSONArray("employee");
                for (int i = 0; i < jsonEmpoyees.length(); i++) {
                    JSONObject jsonObject = jsonEmpoyees.getJSONObject(i);
                    Employee employee = JSON.parseObject(jsonObject.toString(), Employee.class);
                    employees.add(employee);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SystemConstant.employees = employees;
        } else {
            employees = SystemConstant.employees;
        }
    }

    /**
     * 删除按钮事件响应
     */
    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked delete button's tag holds the Employee to remove.
            Employee employee = (Employee) v.getTag();
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("username", employee.username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The employee is remembered for the success callback. Only the latest pending removal
            // is held, so a second delete before the first reply overwrites it.
            preRemoveEmployee = employee;
            showLoadingDialog(getActivity());
           networkInteractUtil.removeEmployee(jsonParams);
        }
    };

    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        // The loading dialog is hidden before any flag is checked, so every reply closes it.
        hideLoadingDialog();
        if (flag.equals("ADDEMPLOYEE")) {
            switch (ret) {
                // Return code 0 means the server accepted the add. The new Employee is built from
                // the "userinfo" object in the reply.
                case 0: {
                    JSONObject jsonResponse = (JSONObject) object;
                    JSONObject jsonUserInfo = null;
                    try {
                        jsonUserInfo = jsonResponse.getJSONObject("userinfo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Employee employee = new Employee();
                    try {
                        employee.nickName = jsonUserInfo.getString("nickname");
                        employee.username = jsonUserInfo.getString("username");
                        // If a field is missing, the exception is caught and the Employee is added
                        // with the fields read so far.
                        employee.id = jsonUserInfo.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    employees.add(employee);
                    employeeAdapter.refresh(employees);
                    showToast(getActivity().getString(R.string.add_success));
                    inputUidDialog.dismiss();
                    break;
                }
                // Code 1 means the account does not exist. The input shakes and the dialog stays
                // open for correction.
                case 1:
                    YoYo.with(Techniques.Shake)//Techniques.Shake  动画效果
                            .playOn(inputUidDialog.findViewById(R.id.et_name));
                    showToast(getActivity().getString(R.string.count_is_not_exist));
                    break;
                // Code 3 means the account is already an employee. It is handled like code 1.
                case 3:
                    YoYo.with(Techniques.Shake)//Techniques.Shake  动画效果
                            .playOn(inputUidDialog.findViewById(R.id.et_name));
                    showToast(getActivity().getString(R.string.count_had_been_added));
                    break;
                default:
                    showToast(getActivity().getString(R.string.add_failed));
                    break;
            }
        } else if (flag.equals("REMOVEEMPLOYEE")) {
            System.out.println("object="+object.toString());
            switch (ret) {
                case 0://删除成功
                    showToast(getActivity().getString(R.string.delete_success));
                    // remove(Object) finds the first element equal to the remembered employee.
                    // After that, the shared cache and the adapter are updated.
                    employees.remove(preRemoveEmployee);//从数组中删除该用户
                    SystemConstant.employees = employees;
                    employeeAdapter.refresh( employees);//刷新删除后的数组数据
                    break;
                case 1:
                    showToast(getActivity().getString(R.string.count_is_not_exist));
                    break;
                case 3:
                    showToast(getActivity().getString(R.string.count_had_been_added));
                    break;
                default:
                    showToast(getActivity().getString(R.string.add_failed));
                    break;
            }
        } else if (flag.equals("GETEMPLOYEEASSIGNED")) {
            System.out.println("object="+object.toString());
        }
    }

    /**
     * listview点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list position indexes employees directly, the same list the adapter displays.
            Employee employee = employees.get(position);
            AssignedBoxFragment assignedBoxFragment = new AssignedBoxFragment();
            assignedBoxFragment.setEmployee(employee);
            // The detail fragment replaces the content of boxdetail_content and is added to the
            // back stack, so pressing back returns to this list.
            FragmentManagerTool.addToBackStackFragment( getActivity().getSupportFragmentManager(), assignedBoxFragment, R.id.boxdetail_content);
        }
    };
}
