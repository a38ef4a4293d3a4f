/*
 * Lets the user name a new aquarium place and register it over the device connection whose id
 * arrives as the "UID" intent extra. onCreate binds the views, wires the toolbar and listeners,
 * then resolves connectionEntity. The toolbar's confirm item shows a loading dialog and calls
 * addPlace. addPlace checks the trimmed name, builds a JSON request and a matching AquariumBean,
 * and sends the request through PlaceManager.Add. When the callback reports return code 0, the
 * bean receives the returned id, is appended to SystemConstant.aquariumList, and the screen closes
 * with a fade.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.manager.PlaceManager;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceModifyActivity extends BaseActivity {
    private EditText etAqname;
    private ImageView ivChoosedevice;
    private DrawerLayout mDrawer;
    private Toolbar toolbar;
    /**
     * Kept as a field so the asynchronous add callback can set the server-assigned id on the same
     * bean that was filled from the form.
     */
    private AquariumBean aquariumBean;
    /**
     * Resolved in getData and handed to PlaceManager.Add; the confirm action relies on it being
     * set during onCreate.
     */
    private ConnectionEntity connectionEntity;

    private void assignViews() {
        etAqname = (EditText) findViewById(R.id.et_aqname);
        ivChoosedevice = (ImageView) findViewById(R.id.iv_choosedevice);
    }

    private void initListener() {
        ivChoosedevice.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_placemodify);
        assignViews();
        initListener();
        setBar();
        getData();
    }

    private void getData() {
        // The "UID" extra selects which ConnectionManager entry the new place is sent through.
        String UID = getIntent().getStringExtra("UID");
        connectionEntity = ConnectionManager.getInstance().getConnectionEntityFromUID(UID);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        // The inflated menu supplies action_sure_aquarium, which is handled by the toolbar
        // listener set in setBar rather than by onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_toolbar_modify_place, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 监听事件
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_choosedevice:
                    // The device picker only shows a placeholder toast.
                    showToast("功能正在开发！");
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        // The base dialog context is pointed at this activity before super.onResume runs.
        setBaseDialogContext(this);
        super.onResume();
    }

    /**
     * 设置标题栏
     */
    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_placemodify_modify));
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 返回事件
     */
    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
            overridePendingTransition(R.anim.abc_fade_in,
                    R.anim.abc_fade_out);
        }
    };

    /**
     * menu点击事件
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_sure_aquarium:
                    // The dialog shown here is hidden by addPlace, either when the name is
                    // rejected or when the add callback returns.
                    showLoadingDialog(PlaceModifyActivity.this, getString(R.string.dialog_progress_loading));
                    addPlace();
                    break;
            }
            return true;
        }
    };

    private void addPlace() {
        String name = etAqname.getText().toString().trim();
        // A rejected name has already been reported by checkAquariumName, so the else branch only
        // needs to hide the dialog.
        if (checkAquariumName(name)) {
            aquariumBean = new AquariumBean();
            // The request fields mirror the bean: title, fixed icon_type and icon_data values,
            // order 1, and an empty addresses array, which matches the empty device list.
            JSONObject jParams = new JSONObject();
            try {
                jParams.put("title", name);
                jParams.put("icon_type", "icon_type_2");
                jParams.put("icon_data", "icon_data_2");
                jParams.put("order", 1);
                JSONArray jAddr = new JSONArray();
                jParams.put("addresses", jAddr);
                aquariumBean.setTitle(name);
                aquariumBean.setIcon_type("icon_type_2");
                aquariumBean.setIcon_data("icon_data_2");
                aquariumBean.setOrder(1);
                aquariumBean.setDeivices(new ArrayList<>());
            } catch ( JSONException e ) {
                e.printStackTrace();
            }
            PlaceManager.getInstance().Add(connectionEntity, jParams.toString(), new PlaceManager.AddCallBack() {
                @Override
                public void onAddResponseCallBack(int ret, String uid) {
                    // With ret 0 the place is recorded locally and the screen closes. Any other
                    // code only hides the dialog, so the typed name stays in place for a retry and
                    // the shared list is left unchanged.
                    if (ret == 0) {
                        aquariumBean.setId(uid);
                        hideLoadingDialog();
                        SystemConstant.aquariumList.add(aquariumBean);
                        PlaceModifyActivity.this.finish();
                        overridePendingTransition(R.anim.fade_in,
                                R.anim.fade_out);
                    } else {
                        hideLoadingDialog();
                    }
                }
            });
        } else {
            hideLoadingDialog();
        }
    }
    /**
     * Returns true only for a non-empty name that AquariumBean does not already report as
     * existing; because the caller trims first, an input of "  " becomes "" and takes the
     * empty-name branch.
     */
    private boolean checkAquariumName(String name){
        boolean result=false;
        if(name.equals("")){
            showToast(getString(R.string.activity_placemodify_error_none_name));
            // Each failure case shakes the name field as well as showing its toast.
            YoYo.with(Techniques.Shake).playOn(findViewById(R.id.et_aqname));
        }else if(AquariumBean.checkAquariumNameExist(name)){
            showToast(getString(R.string.activity_placemodify_error_exist_name));
            YoYo.with(Techniques.Shake).playOn(findViewById(R.id.et_aqname));
       }else{
            result=true;
        }
        return result;
    }
}
