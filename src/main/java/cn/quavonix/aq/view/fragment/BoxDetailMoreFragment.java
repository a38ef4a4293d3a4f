/*
 * Shows a grid of extra options for the aquarium box and dispatches taps by grid position. The
 * options switch the host activity to its manager view, confirm and send a reboot command, or open
 * the work log or the reminder list. The reboot goes over the connection set by
 * setConnectionEntity, with the host BoxDetailActivity showing and hiding a loading dialog around
 * it. The menu hooks add nothing to the toolbar menu, and the toolbar listener consumes clicks
 * without acting on them.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.BoxDetailMoreAdapter;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.manager.SystemManager;
import cn.quavonix.aq.view.activity.BoxDetailActivity;
import cn.quavonix.aq.view.activity.ReminderListActivity;
import cn.quavonix.aq.view.activity.WorkLogActivity;

import com.tutk.p2p.ConnectionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxDetailMoreFragment extends BaseFragment{

    private View view;
    private GridView gvMore;
    private BoxDetailMoreAdapter boxDetailMoreAdapter;
    private AquariumBean aquariumBean;
    private BoxDetailActivity activity;
    /**
     * Set through setConnectionEntity; it must be in place before a reboot is confirmed, since the
     * shell command is sent over it.
     */
    private ConnectionEntity connectionEntity;

    public void setConnectionEntity(ConnectionEntity entity){
        this.connectionEntity = entity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       view = inflater.inflate(R.layout.fragment_more, container, false);
        gvMore = (GridView) view.findViewById(R.id.gv_more);
        boxDetailMoreAdapter = new BoxDetailMoreAdapter(getActivity());
        gvMore.setAdapter(boxDetailMoreAdapter);
        gvMore.setOnItemClickListener(onItemClickListener);
        // The cast requires BoxDetailActivity as host, which provides switchManagerFragment and
        // the loading dialog.
        activity = (BoxDetailActivity) getActivity();
        // Without this the options menu callbacks below are never called for this fragment.
        setHasOptionsMenu(true);
        setBar();
        return view;

    }

    /**
     * Positions must follow the adapter's item order: 0 manager view, 1 reboot, 2 work log, 3
     * reminders. Position 4 and any higher one do nothing.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // Hands control back to the host, which shows the manager fragment in place of
                    // this one.
                    activity.switchManagerFragment();
                    break;
                case 1:
                    showReboot();
                    break;
                case 2:
                    Intent intents = new Intent(getActivity(), WorkLogActivity.class);
                    getActivity().startActivity(intents);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                case 3:
                    Intent intent = new Intent(getActivity(),ReminderListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                case 4:
                    break;
            }
        }
    };

    private void showReboot(){
        final CustomsizeDialog customsizeDialog = new CustomsizeDialog(getActivity());
        customsizeDialog.setTitle(R.string.dialog_title_alert);
        // Not cancelable, so only the two buttons can close the dialog.
        customsizeDialog.setCancelable(false);
        customsizeDialog.setContent(getString(R.string.reboot_sure));

        customsizeDialog.setPositiveButton(R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes before the command is sent, and the activity's loading
                // dialog takes its place until the callback runs.
                customsizeDialog.dismiss();
                JSONObject jsonParams = new JSONObject();
                try {
                    // The request body becomes {"cmdline":"reboot"}; if the put throws, the
                    // exception is only printed and {} is sent.
                    jsonParams.put("cmdline","reboot");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.loadingDialog();

                // The callback hides the loading dialog for every result; only -1 shows an error
                // toast, while 0 and any other value show nothing.
                SystemManager.getInstance().ExecuteShellScript(connectionEntity, jsonParams.toString(), new SystemManager.onReboot() {
                    @Override
                    public void onRebootCallBack(int ret) {
                        activity.hideloadingDialog();

                        switch (ret){
                            case -1 :
                                showToast(getString(R.string.dialog_action_error));
                                break;
                            case 0 :
                                break;
                        }
                    }
                });
            }
        });
        customsizeDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customsizeDialog.dismiss();
            }
        });
        customsizeDialog.show();
    }

    private Toolbar toolbar;
    private Menu menus;

    //初始化标题栏的逻辑
    private void setBar(){
        // Same activity toolbar as the manager fragment; the listener set here replaces any
        // earlier one.
        toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private boolean isModify = false;
    /**
     * 监听点击标题栏后的点击事件
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick =
            new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // While this listener is installed, every toolbar item click is consumed with
                    // no action.
                    return true;
                }
            };

    public void setAquarium(AquariumBean aquariumBean){
        this.aquariumBean = aquariumBean;
    }

    @Override
    public void onResume() {
        // Makes the activity rebuild its options menu, so that each fragment's
        // onPrepareOptionsMenu runs again once this fragment is showing.
        getActivity().invalidateOptionsMenu();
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

}
