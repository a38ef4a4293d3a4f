/*
 * Shows a form for one work-log entry built from a template passed as JSON in the launching
 * intent, in either an editable add mode or a read-only mode chosen when the "flag" extra equals
 * "check". initView parses the template and builds one row per TEXT, NUM or DATE column, linking
 * each row's input view and its Property through tags in both directions. In add mode the commit
 * button runs checkProperty, then, once the location text holds a resolved address, packs the
 * property values, location and note into a JSON request sent through NetworkInteractUtil.
 * onNetworkInteractOver closes the screen with result 1 when the "ADDWORKLOG" reply reports
 * success, while the read-only mode fills the same rows from the passed work log and disables
 * them.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.WorkLogImageAdapter;
import cn.quavonix.aq.bean.WorkLog;
import cn.quavonix.aq.bean.WorkLogTemp;
import cn.quavonix.aq.customize.NoScrollGridView;
import cn.quavonix.aq.customize.addview.AddProperty.Property;
import cn.quavonix.aq.customize.datetimepicker.CustomPickerDialog;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.LocationUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkLogAddActivity extends BaseActivity implements INetworkInteractUtil {

    private Toolbar toolbar;
    /**
     * Message code routed through mHandler so exit() runs from the handler's queue rather than
     * directly inside the toolbar click.
     */
    private final int EXIT = 0;
    /**
     * Only EXIT triggers an action; any other message code is ignored.
     */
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
    private TextView tvLocation;
    private EditText etPs;
    private Button btCommit;
    private NetworkInteractUtil interactUtil;
    private WorkLogTemp workLogTemp;
    private LinearLayout llPropertyContent;
    /**
     * One Property per template column, kept in column order; submission sends values as a
     * positional array and the read-only mode matches stored values to columns by the same index.
     */
    private ArrayList<Property> properties = new ArrayList<>();
    private ArrayList<EditText> inputValues = new ArrayList<>();
    /**
     * Copies the trimmed text into the Property found in the field's tag when the field loses
     * focus; checkProperty re-reads every field anyway, since the field still focused at commit
     * time has not lost focus yet.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            Property property = (Property) v.getTag();
            if (!hasFocus) {
                EditText et = (EditText) v;
                String strValue = et.getText().toString().trim();
                property.setValue(strValue);
            }
        }
    };
    private TextView tvTile;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // checkProperty returns true when some required value is empty, so true blocks
            // submission and shows the prompt.
            if (checkProperty()) {
                showToast(getString(R.string.activity_work_log_add_isrequired_need));
            } else {

                JSONObject content = new JSONObject();
                JSONArray contentParams = new JSONArray();
                // Values go in column order without their titles, so columns "Site" and "Hours"
                // holding "A" and "3" become ["A","3"]; the server must know the template to read
                // them.
                for (Property property : properties) {
                    contentParams.put(property.getValue());
                }

                String strLocation = tvLocation.getText().toString().trim();

                // Submission goes ahead only once location has resolved to an address. While it is
                // empty, still locating, or shows the failure text, neither a request nor a message
                // is produced.
                if (TextUtils.isEmpty(strLocation) || strLocation.equals(getString(R.string.activity_worklogadd_location_failed))
                        || strLocation.equals(getString(R.string.activity_worklogadd_locationing))) {
                } else {

                    // The loading dialog is shown only when a request is actually sent; the
                    // "ADDWORKLOG" branch of onNetworkInteractOver hides it.
                    loadingDialog();

                    String strPs = etPs.getText().toString().trim();

                    try {
                        content.put("property", contentParams);
                        content.put("location", strLocation);
                        content.put("ps", strPs);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONObject jsonParams = new JSONObject();

                    try {
                        jsonParams.put("template", workLogTemp.getId());
                        // Time in whole seconds: 1700000000500 ms divides to 1700000000, the
                        // fraction dropped by long division.
                        jsonParams.put("time", (System.currentTimeMillis() / 1000));
                        // content is stored as a string, so the request carries JSON text nested
                        // inside the outer object rather than a nested object.
                        jsonParams.put("content", content.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The reply comes back asynchronously through onNetworkInteractOver.
                    interactUtil.addWorkLog(jsonParams);
                }
            }
        }
    };
    /**
     * Read from the intent in initView; "check" selects the read-only mode and any other value the
     * add mode. setBar also reads it, so initView must run first.
     */
    private String flag = null;
    /**
     * Set only in the read-only mode; it stays null when adding, which lets the property loop skip
     * prefilling values.
     */
    private WorkLog workLog;
    private WorkLogImageAdapter workLogImageAdapter;
    private NoScrollGridView gvImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_log_add);

        initView();
        setBar();

        interactUtil = new NetworkInteractUtil(this);

    }

    /**
     * Reads the intent extras, parses the template, wires either the add-mode or the read-only
     * views, then builds the property rows; setBar depends on the flag and template set here.
     */
    private void initView() {
        Intent intent = getIntent();
        String workLogTempStr = intent.getStringExtra("worklogtemp");
        String workLogStr = intent.getStringExtra("worklog");
        flag = intent.getStringExtra("flag");

        tvLocation = (TextView) findViewById(R.id.tv_location);
        etPs = (EditText) findViewById(R.id.et_ps);
        tvTile = (TextView) findViewById(R.id.tv_title);
        btCommit = (Button) findViewById(R.id.bt_commit);
        gvImage = (NoScrollGridView) findViewById(R.id.gv_image);
        llPropertyContent = (LinearLayout) findViewById(R.id.ll_property_content);


        try {
            // The template arrives as a JSON string under "worklogtemp".
            workLogTemp = new WorkLogTemp(new JSONObject(workLogTempStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String title = getString(R.string.format_work_log_title) + workLogTemp.getTitle();
        tvTile.setText(title);


        // Add mode: wires the commit button and image grid, and starts locating.
        if (!flag.equals("check")) {

            btCommit.setOnClickListener(mOnClickListener);

            workLogImageAdapter = new WorkLogImageAdapter(this);
            // The grid starts hidden but its adapter and click handling are still set up.
            gvImage.setVisibility(View.GONE);
            gvImage.setAdapter(workLogImageAdapter);
            gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    String url = null;

                    // A cell with no URL acts as the add slot and opens image selection with
                    // request 1002; a cell with a URL opens the viewer with request 1003, and
                    // onActivityResult applies either result.
                    if (workLogImageAdapter.getItem(position) != null) {
                        url = (String) workLogImageAdapter.getItem(position);
                    }

                    if (url == null) {
                        Intent intent = new Intent(WorkLogAddActivity.this, ImageSelectActivity.class);
                        intent.putExtra("flag", 2);
                        startActivityForResult(intent, 1002);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    } else {
                        Intent intent = new Intent(WorkLogAddActivity.this, ShowWorkLogImageActivity.class);
                        intent.putExtra("url", url);
                        startActivityForResult(intent, 1003);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });

            // Tapping the location text retries locating, which resets it to the in-progress text.
            tvLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLocation();
                }
            });

            // Locating starts at once so an address is usually ready before the user commits.
            startLocation();
        } else {

            try {
                workLog = new WorkLog(new JSONObject(workLogStr));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The read-only mode shows the stored location and note, disables both, and hides the
            // commit button, so mOnClickListener is never attached.
            tvLocation.setText(workLog.getLocation());
            etPs.setText(workLog.getPs());

            tvLocation.setEnabled(false);
            etPs.setEnabled(false);

            btCommit.setVisibility(View.GONE);
        }

        // 创建 添加属性
        ArrayList<JSONObject> jsonColumns = workLogTemp.getColumns();
        // Rebuilt here so each index i pairs template column i with stored work-log value i.
        properties = new ArrayList<>();
        for (int i = 0; i < jsonColumns.size(); i++) {
            JSONObject jsonObject = jsonColumns.get(i);

            Property property = new Property();
            try {
                // If a column lacks "type", "isRequired" or "name", JSONException skips the
                // remaining setters for that column, but the Property is still added below.
                property.setType(jsonObject.getString("type"));
                property.setIsRequired(jsonObject.getBoolean("isRequired"));
                property.setTitle(jsonObject.getString("name"));
                if (workLog != null) {
                    // When viewing, a missing stored value becomes "" so the row shows empty; when
                    // adding, the value is left unset and the field shows its hint.
                    if (workLog.getProperties().get(i) != null) {
                        property.setValue(workLog.getProperties().get(i));
                    } else {
                        property.setValue("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            properties.add(property);
        }

        // Only TEXT, NUM and DATE columns get a row and a tagged view; a Property of any other
        // type keeps no tag, so checkProperty cannot refresh its value from a view.
        for (Property property : properties) {
            if (property.getType().equals("TEXT")) {
                View view = addTextView(property);
                llPropertyContent.addView(view);
            } else if (property.getType().equals("NUM")) {
                View view = addNumView(property);
                llPropertyContent.addView(view);
            } else if (property.getType().equals("DATE")) {
                View view = addDateView(property);
                llPropertyContent.addView(view);
            }
        }
    }

    /**
     * Both branches require the result code to equal the request code: 1002 adds the picked image
     * URL and 1003 removes the URL returned by the viewer. These requests are launched only from
     * the add-mode grid, where workLogImageAdapter exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1002 && resultCode == 1002) {
            String url = data.getStringExtra("imageurl");
            workLogImageAdapter.addUrl(url);
        } else if (requestCode == 1003 && resultCode == 1003) {

            String url = data.getStringExtra("url");
            workLogImageAdapter.removeUrl(url);
        }
    }


    /**
     * 开始定位
     */
    private void startLocation() {

        // The in-progress text doubles as a marker: the commit handler refuses to submit while it
        // is shown.
        tvLocation.setText(R.string.activity_worklogadd_locationing);
        // A running client is stopped first so each call starts a fresh location request.
        if (LocationUtil.getInstance().mLocationClient.isStarted()) {
            LocationUtil.getInstance().mLocationClient.stop();
        }

        // Both callbacks post to the UI thread before touching the TextView; a success replaces
        // the text with the address and a failure with the failure text, which also blocks
        // submission.
        LocationUtil.getInstance().startLocation(new LocationUtil.LocationCallBack() {
            @Override
            public void onSuccessResultCallBack(final String address) {

                WorkLogAddActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLocation.setText(address);
                    }
                });
            }

            @Override
            public void onFailedCallBack() {

                WorkLogAddActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvLocation.setText(R.string.activity_worklogadd_location_failed);
                    }
                });

            }
        });
    }

    /**
     * 查验属性是否设置isrequired
     *
     * @return
     */
    public boolean checkProperty() {

        // A null list is replaced with an empty one and reported as having no missing required
        // value.
        if (properties == null) {
            properties = new ArrayList<>();
            return false;
        }

        boolean isRequired = false;

        for (Property property : properties) {

            // EditText is tested before TextView because an EditText is also a TextView; the date
            // row's plain TextView is read only when its value is still empty, and its hint text
            // maps to "".
            Object object = property.getTag();
            if (object instanceof EditText) {
                property.setValue(((EditText) object).getText().toString().trim());
            } else if (object instanceof TextView && TextUtils.isEmpty(property.getValue())) {
                String strDate = ((TextView) object).getText().toString().trim();
                property.setValue(strDate.equals(getString(R.string.add_work_log_property_date_hint)) ? "" : strDate);
            }

            // The loop stops at the first required property with an empty value, so later
            // properties are not refreshed; when it returns false every property has been
            // refreshed, and onClick sends the freshly read values.
            if (property.isRequired() && TextUtils.isEmpty(property.getValue())) {
                isRequired = true;
                break;
            }
        }

        return isRequired;
    }

    /**
     * Builds a TEXT row: the Property's tag points at the EditText and the EditText's tag points
     * back at the Property, which the focus listener and checkProperty both rely on.
     */
    private View addTextView(Property property) {

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Inflated without a parent, so the layout params are set explicitly before the row is
        // returned.
        View view = LayoutInflater.from(this).inflate(R.layout.add_text_view, null);
        TextView tvPropertyTitle = (TextView) view.findViewById(R.id.tv_property_title);
        EditText etPropertyValue = (EditText) view.findViewById(R.id.et_property_value);

        tvPropertyTitle.setText(property.getTitle());

        property.setTag(etPropertyValue);
        if (property.isRequired()) {
            etPropertyValue.setHint(R.string.add_work_log_property_text_isrequired_hint);
        } else {
            etPropertyValue.setHint(R.string.add_work_log_property_text_hint);
        }

        // The read-only mode prefills the stored value and disables editing; in add mode the field
        // starts empty under a hint that depends on whether the value is required.
        if (property.getValue() != null && flag.equals("check")) {
            etPropertyValue.setText(property.getValue());

            etPropertyValue.setEnabled(false);
        }

        etPropertyValue.setTag(property);
        inputValues.add(etPropertyValue);

        etPropertyValue.setOnFocusChangeListener(onFocusChangeListener);
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Builds a NUM row the same way as a TEXT row, differing only in layout and hint strings.
     */
    private View addNumView(Property property) {

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(this).inflate(R.layout.add_num_view, null);
        TextView tvPropertyTitle = (TextView) view.findViewById(R.id.tv_property_title);
        EditText etPropertyValue = (EditText) view.findViewById(R.id.et_property_value);

        tvPropertyTitle.setText(property.getTitle());

        property.setTag(etPropertyValue);

        if (property.isRequired()) {
            etPropertyValue.setHint(R.string.add_work_log_property_num_isrequired_hint);
        } else {
            etPropertyValue.setHint(R.string.add_work_log_property_num_hint);
        }

        if (property.getValue() != null && flag.equals("check")) {
            etPropertyValue.setText(property.getValue());

            etPropertyValue.setEnabled(false);
        }

        etPropertyValue.setTag(property);
        inputValues.add(etPropertyValue);

        etPropertyValue.setOnFocusChangeListener(onFocusChangeListener);
        view.setLayoutParams(lp);

        return view;

    }

    /**
     * Builds a DATE row whose value lives in a plain TextView tagged on the Property; the row has
     * no focus listener, so its value is set here, by the picker, or read back in checkProperty.
     */
    private View addDateView(final Property property) {

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(this).inflate(R.layout.add_date_view, null);
        TextView tvPropertyTitle = (TextView) view.findViewById(R.id.tv_property_title);
        tvPropertyTitle.setText(property.getTitle());
        RelativeLayout rlDateTimePick = (RelativeLayout) view.findViewById(R.id.rl_date_time_pick);
        final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);

        property.setTag(tvDate);
        // When adding, a required date defaults to the current time ("yy-MM-dd HH:mm", two-digit
        // year). It is therefore never empty when checkProperty runs. An optional date shows a
        // hint and keeps its value.
        if (property.isRequired() && !flag.equals("check")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm");
            String strTime = sdf.format(new Date());
            tvDate.setText(strTime);
            property.setValue(strTime);
        } else {
            tvDate.setText(R.string.add_work_log_property_date_hint);
        }

        // The read-only mode shows the stored value and disables both the text and the picker row,
        // so taps open no dialog.
        if (property.getValue() != null && flag.equals("check")) {
            tvDate.setText(property.getValue());

            tvDate.setEnabled(false);

            rlDateTimePick.setEnabled(false);
        }


        rlDateTimePick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker dialog is created on each tap and given the date view and its
                // Property.
                CustomPickerDialog dateTimePicKDialog = new CustomPickerDialog(WorkLogAddActivity.this);
                dateTimePicKDialog.dateTimePicKDialog(tvDate, property);
            }
        });
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Sets the toolbar title from the template in the read-only mode or from a fixed string in add
     * mode; it depends on flag and workLogTemp from initView.
     */
    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        TextView tv = (TextView) toolbar.findViewById(R.id.tv_toolbar);
        if (flag.equals("check")) {
            tv.setText(workLogTemp.getTitle());
        } else {
            tv.setText(R.string.activity_work_log_add_title);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 返回
                mHandler.sendEmptyMessage(EXIT);
            }
        });
    }


    @Override
    public void onNetworkInteractAllOver(int ret) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {

        // Only the add reply is handled; the dialog closes whatever ret is, but the screen
        // finishes only when ret is 0 and otherwise stays open with no message.
        if ("ADDWORKLOG".equals(flag)) {
            hideloadingDialog();
            if (ret == 0) {
                JSONObject jsonObject = (JSONObject) object;
                System.out.println("jsonObject=" + jsonObject.toString());

                showToast("添加成功");
                // Result 1 is the code WorkLogListActivity checks, together with its request code
                // 0, to reload its list.
                this.setResult(1);
                finish();
            }
        }
    }
}
