/*
 * Lists the work logs recorded for one template, passed as JSON in the launching intent, newest
 * first. onCreate parses the template and sets up the list and toolbar, then requests the logs
 * through NetworkInteractUtil. The "GETWORKLOG" reply refills worklogs, sorts them by time in
 * descending order and refreshes the adapter. A row tap opens WorkLogAddActivity read-only with
 * that log, and the add menu item opens it in add mode, reloading the list when it returns result
 * 1.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.WorkLogListAdapter;
import cn.quavonix.aq.bean.WorkLog;
import cn.quavonix.aq.bean.WorkLogTemp;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkLogListActivity extends BaseActivity implements INetworkInteractUtil {

    private Toolbar toolbar;

    private final int EXIT = 0;
    private final int LOADINGDATA = 1;
    private Menu menu;
    private WorkLogTemp workLogTemp;
    private NetworkInteractUtil interactUtil;
    private ListView lvWorkLog;
    private WorkLogListAdapter workLogListAdapter;
    /**
     * Refreshed into the adapter in this same sorted order, so a row position indexes it directly.
     */
    private ArrayList<WorkLog> worklogs = new ArrayList<>();
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case EXIT:
                    exit();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log);

        initView();
        setBar();

        // Created after initView, which parses the template that getData reads, and before
        // getData, which sends the request through it.
        interactUtil = new NetworkInteractUtil(this);
        getData();
    }

    /**
     * Shows the loading dialog and asks for the logs of the current template; the reply arrives in
     * onNetworkInteractOver under "GETWORKLOG".
     */
    private void getData() {

        loadingDialog();

        interactUtil.getWorkLog(workLogTemp.getId());
    }

    private void initView() {
        lvWorkLog = (ListView) findViewById(R.id.ll_work_log);

        workLogListAdapter = new WorkLogListAdapter(this);
        lvWorkLog.setOnItemClickListener(onItemClickListener);
        lvWorkLog.setAdapter(workLogListAdapter);
        TextView tv = ((TextView) findViewById(R.id.tv_empty));
        tv.setText(R.string.no_work_log_data);
        // The empty view shows the no-data text whenever the adapter has no rows.
        lvWorkLog.setEmptyView(tv);

        // The template JSON arrives under the extra named "worklog".
        String workLogStr = getIntent().getStringExtra("worklog");

        try {
            workLogTemp = new WorkLogTemp(new JSONObject(workLogStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position matches the worklogs index because the adapter was last refreshed with this
            // list.
            WorkLog worklog = worklogs.get(position);

            Intent intent = new Intent(WorkLogListActivity.this, WorkLogAddActivity.class);
            intent.putExtra("flag", "check");
            intent.putExtra("worklogtemp", workLogTemp.toJSonObject().toString());
            intent.putExtra("worklog", worklog.toJsonObject().toString());
            // Request code 1 is not handled in onActivityResult, so returning from the read-only
            // view does not reload.
            startActivityForResult(intent, 1);
        }
    };

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        TextView tv = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        tv.setText(workLogTemp.getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 返回
                mHandler.sendEmptyMessage(EXIT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();

        getMenuInflater().inflate(R.menu.menu_work_log_add, menu);

        this.menu = menu;

        return super.onCreateOptionsMenu(menu);

    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Only action_add is acted on; true is returned for every item.
            switch (menuItem.getItemId()) {

                case R.id.action_add:// 添加

                    Intent intent = new Intent(WorkLogListActivity.this, WorkLogAddActivity.class);
                    intent.putExtra("worklogtemp", workLogTemp.toJSonObject().toString());
                    intent.putExtra("flag", "add");
                    // Request code 0 pairs with result 1 from WorkLogAddActivity to trigger a
                    // reload.
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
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

        // The dialog closes whatever ret is; a nonzero ret leaves the list as it was.
        if ("GETWORKLOG".equals(flag)) {
            hideloadingDialog();
            if (ret == 0) {
                JSONArray jsonResult = (JSONArray) object;

                WorkLog worklog = null;
                // Cleared before refilling so a reload replaces the list instead of appending.
                worklogs.clear();
                for (int i = 0; i < jsonResult.length(); i++) {

                    JSONObject jsonParams;
                    try {
                        // Each array element is read back as a string and parsed again into a
                        // JSONObject.
                        jsonParams = new JSONObject(jsonResult.getString(i));

                        worklog = new WorkLog(jsonParams);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    worklogs.add(worklog);
                }

                //排序
                Collections.sort(worklogs, new Comparator<WorkLog>() {

                    @Override
                    public int compare(WorkLog lhs, WorkLog rhs) {

                        // Descending order by time: with times 200 and 100, compare returns -1 and
                        // 200 comes first; comparing rather than subtracting avoids narrowing a
                        // long difference to int.
                        return lhs.getTime() > rhs.getTime() ? -1 : (lhs.getTime() < rhs.getTime() ? 1 : 0);
                    }

                });

                workLogListAdapter.refresh(worklogs);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when an add finished successfully, which WorkLogAddActivity signals with
        // result 1.
        if (requestCode == 0 && resultCode == 1) {
            getData();
        }
    }
}
