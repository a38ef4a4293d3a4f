/*
 * Activity with no content of its own; onCreate only runs the BaseActivity setup.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;

import cn.quavonix.aq.view.activity.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
