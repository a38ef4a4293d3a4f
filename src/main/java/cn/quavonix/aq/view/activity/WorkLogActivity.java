/*
 * Shows the work log templates for the user id stored in SharedUtil. onCreate first shows the
 * cached JSON list, then requests the server list, and every server reply arrives in
 * onNetworkInteractOver, routed by a flag string. The lists temps and titles are kept
 * index-aligned, so a list position picks the matching WorkLogTemp. The add form and the list
 * share one screen and showAddForm switches between them. A successful add reloads the list from
 * the server, while a successful delete rebuilds it locally from temps without the removed entry
 * and rewrites the cache.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.WorkLogTemp;
import cn.quavonix.aq.customize.CustomsizeDialog;
import cn.quavonix.aq.customize.addview.AddProperty.AddPropertyAdapter;
import cn.quavonix.aq.customize.addview.AddProperty.Property;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.util.SharedUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user's work log templates from the cloud (the last list is kept with
 * SharedUtil.writeTemp). The add item opens a form of property rows to create one, a long press
 * deletes one, and a tap opens its logs in WorkLogListActivity.
 */
public class WorkLogActivity extends BaseActivity implements INetworkInteractUtil {

    private Toolbar toolbar;
    private LinearLayout llTempList, llAddTemp;
    private ListView lvWorkLogTemp, lvProperty;
    private EditText etTempTitle;
    private NetworkInteractUtil interactUtil;
    private AddPropertyAdapter addPropertyAdapter;
    private ArrayAdapter<String> tempAdapter;
    /**
     * Parallel to titles: showTemps fills both in the same order, and the click listeners index
     * temps with the ListView position.
     */
    private ArrayList<WorkLogTemp> temps = new ArrayList<>();
    /**
     * The ArrayAdapter's backing list. It is cleared and refilled in place, so the adapter keeps
     * its reference and only needs notifyDataSetChanged.
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Set when a delete is confirmed and read when the delete reply arrives. A second confirm
     * before that reply overwrites it.
     */
    private WorkLogTemp preRemoveTemp;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log_temp);
        setBar();

        llTempList = (LinearLayout) findViewById(R.id.ll_temp_list);
        llAddTemp = (LinearLayout) findViewById(R.id.ll_add_temp);
        lvWorkLogTemp = (ListView) findViewById(R.id.lv_work_log_temp);
        lvProperty = (ListView) findViewById(R.id.lv_property);
        etTempTitle = (EditText) findViewById(R.id.et_temp_title);
        tempAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        lvWorkLogTemp.setAdapter(tempAdapter);
        lvWorkLogTemp.setEmptyView(findViewById(R.id.tv_empty));
        lvWorkLogTemp.setOnItemClickListener(onItemClickListener);
        lvWorkLogTemp.setOnItemLongClickListener(onItemLongClickListener);
        findViewById(R.id.bt_commit).setOnClickListener(onCommitClickListener);

        interactUtil = new NetworkInteractUtil(this);
        uid = SharedUtil.getInstance().readUserId();
        // A cached list shows at once, before the network reply. Malformed cache JSON is only
        // logged, and the list stays empty until the reply.
        String cached = SharedUtil.getInstance().readTemp(uid);
        if (cached != null) {
            try {
                showTemps(new JSONArray(cached));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The request is sent whether or not a cache was found, and each successful reply replaces
        // the cache.
        getData();
    }

    private void getData() {
        // onNetworkInteractOver hides this dialog for the GETWORKLOGTEMP flag on both success and
        // failure.
        loadingDialog();
        interactUtil.getWorkLogTemp(uid);
    }

    /**
     * Rebuilds both lists from the JSON array. optJSONObject gives null for an entry that is not
     * an object, and that null is passed to the WorkLogTemp constructor as is.
     */
    private void showTemps(JSONArray jsonTemps) {
        temps.clear();
        titles.clear();
        for (int i = 0; i < jsonTemps.length(); i++) {
            WorkLogTemp temp = new WorkLogTemp(jsonTemps.optJSONObject(i));
            temps.add(temp);
            titles.add(temp.getTitle());
        }
        tempAdapter.notifyDataSetChanged();
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_work_log_title));
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the form returns to the list.
                if (llAddTemp.getVisibility() == View.VISIBLE) {
                    showAddForm(false);
                } else {
                    exit();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_work_log_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Each add starts a fresh form: the title is cleared and a new adapter with an empty
            // property list replaces the earlier one, dropping unsaved rows.
            if (menuItem.getItemId() == R.id.action_add) {
                etTempTitle.setText("");
                addPropertyAdapter = new AddPropertyAdapter(WorkLogActivity.this, new ArrayList<Property>());
                lvProperty.setAdapter(addPropertyAdapter);
                showAddForm(true);
            }
            return true;
        }
    };

    private void showAddForm(boolean show) {
        // Exactly one of the two panels is visible at a time.
        llAddTemp.setVisibility(show ? View.VISIBLE : View.GONE);
        llTempList.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener onCommitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checks run in order, first the trimmed title and then checkProperty, and a
            // request is built only when both pass.
            String title = etTempTitle.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                showToast(getString(R.string.work_log_temp_title_empty));
            } else if (addPropertyAdapter.checkProperty()) {
                showToast(getString(R.string.work_log_temp_property_empty));
            } else {
                // Example body: {"title": "Daily", "creator": uid, "columns": [{"name", "type",
                // "isRequired"}, ...]}, with one column object per property row in adapter order
                // and each name trimmed.
                JSONObject jsonParams = new JSONObject();
                JSONArray columns = new JSONArray();
                try {
                    for (Property property : addPropertyAdapter.getProperties()) {
                        JSONObject column = new JSONObject();
                        column.put("name", property.getTitle().trim());
                        column.put("type", property.getType());
                        column.put("isRequired", property.isRequired());
                        columns.put(column);
                    }
                    jsonParams.put("title", title);
                    jsonParams.put("creator", uid);
                    jsonParams.put("columns", columns);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog();
                // The form stays open until the ADDWORKLOGTEMP reply; on success it closes and the
                // list reloads.
                interactUtil.addWorkLogTemp(jsonParams);
            }
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(WorkLogActivity.this, WorkLogListActivity.class);
            // WorkLogListActivity reads the template from the "worklog" extra.
            intent.putExtra("worklog", temps.get(position).toJSonObject().toString());
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            removeDialog(temps.get(position));
            // Returning true consumes the long press, so no item click follows it.
            return true;
        }
    };

    private void removeDialog(final WorkLogTemp temp) {
        final CustomsizeDialog removeDialog = new CustomsizeDialog(this);
        removeDialog.setTitle(getString(R.string.dialog_title_alert));
        removeDialog.setContent(String.format(getString(R.string.work_log_temp_delete_confirm), temp.getTitle()));
        removeDialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes before the request, so the loading dialog takes its
                // place.
                removeDialog.dismiss();
                // Kept so the reply handler knows which entry to drop; the request itself carries
                // only the template id.
                preRemoveTemp = temp;
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("id", temp.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingDialog();
                interactUtil.deleteWorkLogTemp(jsonParams);
            }
        });
        removeDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDialog.dismiss();
            }
        });
        removeDialog.show();
    }

    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        if ("GETWORKLOGTEMP".equals(flag)) {
            hideloadingDialog();
            if (ret == 0) {
                JSONArray jsonTemps = (JSONArray) object;
                // The fresh list is cached under the uid before it is shown, so the next onCreate
                // starts from it.
                SharedUtil.getInstance().writeTemp(jsonTemps.toString(), uid);
                showTemps(jsonTemps);
            } else {
                showToast((String) object);
            }
        } else if ("ADDWORKLOGTEMP".equals(flag)) {
            hideloadingDialog();
            if (ret == 0) {
                showAddForm(false);
                // The reply's object is not read, so the full list is fetched again to show the
                // new template.
                getData();
            } else {
                showToast((String) object);
            }
        } else if ("DELETEWORKLOGTEMP".equals(flag)) {
            hideloadingDialog();
            if (ret == 0) {
                JSONArray jsonTemps = new JSONArray();
                // remove matches by WorkLogTemp.equals. The remaining entries are serialised with
                // toJSonObject, so the cache and showTemps get JSON in the shape that showTemps
                // reads.
                temps.remove(preRemoveTemp);
                for (WorkLogTemp temp : temps) {
                    jsonTemps.put(temp.toJSonObject());
                }
                SharedUtil.getInstance().writeTemp(jsonTemps.toString(), uid);
                showTemps(jsonTemps);
            } else {
                showToast((String) object);
            }
        }
    }
}
