/*
 * Hosts the account login screen: reads an integer "flag" extra, which defaults to -1, and places
 * a CountLoginFragment into ll_content when the activity is created.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.quavonix.aq.R;
import cn.quavonix.aq.view.activity.base.BaseActivity;
import cn.quavonix.aq.view.fragment.CountLoginFragment;

public class CountActivity extends BaseActivity {
    /**
     * Holds the "flag" intent extra, or -1 when the extra is absent.
     */
    private int flag = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count);
        flag = getIntent().getIntExtra("flag", -1);
        swichCountLoginFragment();
    }

    /**
     * swich CountLoginFragment
     */
    public void swichCountLoginFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses the fragment already registered under the "countlogin" tag if there is one, for
        // example after the activity is recreated. Otherwise it creates a new one, and replace
        // keeps the same tag so the next lookup finds it.
        CountLoginFragment fragment = (CountLoginFragment) fm.findFragmentByTag("countlogin");
        if (fragment == null) {
            fragment = new CountLoginFragment();
        }
        FragmentTransaction tx = fm.beginTransaction();
        tx.replace(R.id.ll_content, fragment, "countlogin");
        tx.commit();
    }



    @Override
    protected void onResume() {
        // Hands this activity to the base class as the dialog context before super.onResume runs.
        setBaseDialogContext(this);
        super.onResume();
    }




}
