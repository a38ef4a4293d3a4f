/*
 * Subclass that adds nothing to BaseActivity; onCreate only runs the base setup.
 */
package cn.quavonix.aq.view.activity.base;

import android.os.Bundle;

/**
 * 没有连接信息
 */
public class NoConnectBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
