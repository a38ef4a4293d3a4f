/*
 * Lets the user pick a device or scene from a list and turn that pick into one step of a scene, a
 * rule or a schedule, chosen by the "flag" extra. onCreate loads the aquarium, builds the toolbar,
 * fills the list of addresses from the intent (plus the aquarium's scene ids in schedule and rule
 * modes), then wires the list. In scene and rule modes a chosen entry is appended to the command
 * list held by the static SceneActivity.sceneBean or RuleActivity.ruleBean, so that shared state
 * must be set before this screen opens. In schedule mode the pick is forwarded through mHandler to
 * ScheduleActivity. Each completed pick ends with a message to mHandler, which either exits or
 * starts the next screen and finishes.
 */
package cn.quavonix.aq.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.DeviceActionsAdapter;
import cn.quavonix.aq.bean.ActionBean;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.SceneBean;
import cn.quavonix.aq.bean.ScheduleBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.util.ArrayList;

public class AddActionActivity extends BaseActivity{
    private Toolbar toolbar;
    private String flag;
    private ArrayList<String> actions;
    private DeviceActionsAdapter deviceActionsAdapter;
    private ListView lv_actions;
    private SceneBean sceneBean;
    private ArrayList<CommandBean> commandBeans;
    private ArrayList<ActionBean> commands;
    private final int RULE= 2 ;
    private final int SCENE = 3;
    private final int UNKNOWN = -1;
    private final int SCHEDULE = 1;
    /**
     * Message codes for mHandler; EXIT is 0, the same value the toolbar's back button sends as a
     * literal, and SWITCHDEVICESCHEDULE shares the value 1 with SCHEDULE.
     */
    private final int SWITCHDEVICESCHEDULE=1;
    private final int SWITCHSCENESCHEDULE=2;
    private final int EXIT=0;
    private ScheduleBean scheduleBean;
    public AquariumBean aquariumBean;

    /**
     * Created on the activity's thread, so posted messages run there after the current click or
     * dialog callback has returned, which is why dismissing the dialog happens before exit or the
     * screen switch.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SWITCHDEVICESCHEDULE:
                    String address = (String) msg.obj;
                    switchToScheduleActivity(address,SWITCHDEVICESCHEDULE);
                    break;
                case SWITCHSCENESCHEDULE:
                    String newaddress =  (String) msg.obj;
                    switchToScheduleActivity(newaddress,SWITCHSCENESCHEDULE);
                    break;
                case EXIT:
                    exit();
                    break;
            }
        }
    } ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_action);
        // The aquarium extra is optional here, but schedule and rule setup and
        // switchToScheduleActivity all read aquariumBean, so those paths need it.
        String aquarium_id = getIntent().getStringExtra("aquarium");
        if (aquarium_id!=null)
        {
            aquariumBean = AquariumBean.findAquariumById(aquarium_id);
        }
        setBar();
        // flag is read with equals() in initialData, initView and the dialog, so the caller must
        // always supply it.
        flag = getIntent().getStringExtra("flag");
        initialData();
        initView();
    }

    private void initialData(){
        if (flag.equals("scene")){
            actions = getIntent().getStringArrayListExtra("actions");
            if(actions == null){
                actions = new ArrayList<>();
            }
            // Works on a fresh list so the scene ids and the wait entry appended later go into a
            // list owned by this activity.
            actions = new ArrayList<>(actions);
            sceneBean = SceneActivity.sceneBean;
            commands = sceneBean.getCommands();
            // When the scene has no command list yet, an empty one is created and attached to it
            // before any action is added.
            if (commands ==null){
                commands  = new ArrayList<>();
                sceneBean.setCommands(commands);
            }

        }else if (flag.equals("schedule")){
            actions = getIntent().getStringArrayListExtra("actions");
            if(actions == null){
                actions = new ArrayList<>();
            }
            actions = new ArrayList<>(actions);

            scheduleBean = new ScheduleBean();
            // Scene ids go after the intent's device addresses; the click handler tells them apart
            // only by whether the address is a key in SystemConstant.deviceBeanHashMap.
            ArrayList<SceneBean> sceneBeanList = aquariumBean.getSceneList();
            for (SceneBean sceneBean : sceneBeanList)
            {
                actions.add(sceneBean.getId());
            }

        }else {
            // Any flag other than "scene" or "schedule" is handled as rule mode, appending to
            // RuleActivity.ruleBean's command list.
            actions = getIntent().getStringArrayListExtra("actions");
            if(actions == null){
                actions = new ArrayList<>();
            }
            actions = new ArrayList<>(actions);
            commandBeans = RuleActivity.ruleBean.getCommands();
            if (commandBeans==null){
                commandBeans = new ArrayList<>();
                RuleActivity.ruleBean.setCommands(commandBeans);
            }
            ArrayList<SceneBean> sceneBeanList = aquariumBean.getSceneList();
            for (SceneBean sceneBean : sceneBeanList)
            {
                actions.add(sceneBean.getId());
            }

        }
    }

    private void initView(){
        lv_actions = (ListView) findViewById(R.id.lv_actions);
        // The wait entry is added last, and only when the list is not empty, because the click
        // handler treats the final position as the wait item; for example [A, B] becomes [A, B,
        // wait] and a click on position 2 opens the wait dialog.
        if (!flag.equals("schedule")){
            if (actions.size()!=0)
                actions.add(getString(R.string.activity_action_wait));
            deviceActionsAdapter = new DeviceActionsAdapter(AddActionActivity.this,actions,2);
        }else
            deviceActionsAdapter = new DeviceActionsAdapter(AddActionActivity.this,actions,1);

        lv_actions.setAdapter(deviceActionsAdapter);
        lv_actions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String address = actions.get(position);
                // In schedule mode no dialog is shown; an address missing from the device map is
                // treated as a scene id.
                if (flag.equals("schedule")){
                    DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
                    if (deviceBean!=null){
                        Message msg = new Message();
                        msg.what = SWITCHDEVICESCHEDULE;
                        msg.obj =address;
                        mHandler.sendMessage(msg);
                    }else {
                        Message msg = new Message();
                        msg.what = SWITCHSCENESCHEDULE;
                        msg.obj =address;
                        mHandler.sendMessage(msg);
                    }
                } else
                // the last entry is the wait item
                if (position == actions.size()-1){
                    // A blank DeviceBean with type 2 opens the dialog in its wait-time form
                    // instead of a device action.
                    showSetActionDialog(new DeviceBean(),2);
                }else {
                    DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
                    if (deviceBean!=null){
                        showSetActionDialog(deviceBean,1);
                    }else {
                        SceneBean.queryScene(address);
                        // Only rule mode turns a picked scene into a command; its order is one
                        // past the current count, so with 2 existing commands the new one gets
                        // order 3.
                        if (flag.equals("rule")){
                            CommandBean commandBean = new CommandBean();
                            commandBean.setOrder(commandBeans.size()+1);
                            commandBean.setType("scene");
                            commandBean.setScene_id(address);
                            commandBeans.add(commandBean);
                            mHandler.sendEmptyMessage(EXIT);
                        }
                    }
                }
            }
        });
    }

    /**
     * The flag parameter shadows the field and here carries a message code; the device lookup is
     * only used in the device case, while a scene id is passed through as given.
     */
    private void switchToScheduleActivity(String address,int flag){
        DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
        Intent i = new Intent(AddActionActivity.this,ScheduleActivity.class);
        if (flag == SWITCHDEVICESCHEDULE ){
            i.putExtra("device",deviceBean.getAddress());
        }else if (flag == SWITCHSCENESCHEDULE)
            i.putExtra("scene",address);
        i.putExtra("aquarium",aquariumBean.getId());
        startActivity(i);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
        // Finishing after starting ScheduleActivity keeps this picker out of the back stack.
        finish();
    }

    /**
     * type 1 builds an action for the given device, type 2 builds a wait step whose input is
     * validated by checkSleep.
     */
    private void showSetActionDialog(final DeviceBean deviceBean, final int type){
        final CustomsizeDialog dialog = new CustomsizeDialog(AddActionActivity.this);
        dialog.setTitle(getString(R.string.fragment_rule_add_action_dialog_title));
        RadioButton rbt = (RadioButton) dialog.findViewById(R.id.rb_open);
        RadioButton rbf = (RadioButton) dialog.findViewById(R.id.rb_close);
        // For device actions with function type 47 only the open choice is offered.
        if (type==1&&47 == deviceBean.getFunctype()){
            rbf.setVisibility(View.GONE);
        }
        dialog.setActionValue(type);
        dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (flag.equals("scene")){
                    if (2==type){
                        // A null result means no number was entered and any value other than
                        // "True" is an error text shown as-is; in both cases the dialog stays
                        // open.
                        String check = dialog.checkSleep();
                        if (check==null){
                            showToast(getString(R.string.activity_add_action_input_num));
                            return;
                        }else if (!check.equals("True")){
                            showToast(check);
                            return;
                        }
                    }
                    // Scene mode stores an ActionBean in the scene, while rule mode below stores a
                    // CommandBean; schedule mode never opens this dialog.
                    ActionBean actionBean = dialog.getActionValueByScene(deviceBean,type);
                    sceneBean.getCommands().add(actionBean);
                    dialog.dismiss();
                    mHandler.sendEmptyMessage(EXIT);
                }else {
                    if (2==type){
                        String check = dialog.checkSleep();
                        if (check==null){
                            showToast(getString(R.string.activity_add_action_input_num));
                            return;
                        }else if (!check.equals("True")){
                            showToast(check);
                            return;
                        }
                    }
                    // commandBeans is only set up in rule mode, which is the only non-scene mode
                    // that reaches this dialog.
                    CommandBean commandBean = dialog.getActionValue(deviceBean,type);
                    commandBeans.add(commandBean);
                    dialog.dismiss();
                    mHandler.sendEmptyMessage(EXIT);
                }

            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The keyboard is forced only for the wait form, and only once the dialog is shown
                // so its input field exists.
                if (2==type){
                    showInputMethod();
                }
            }
        });
        dialog.show();
    }

    private void showInputMethod(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    private void setBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_add_action_title));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts EXIT through the handler, the same way the completed dialog paths leave
                // the screen.
                mHandler.sendEmptyMessage(0);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        // The base class gets this activity as its dialog context before its own resume logic
        // runs.
        setBaseDialogContext(AddActionActivity.this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The back key calls exit() directly instead of posting EXIT through mHandler.
        exit();
    }


}
