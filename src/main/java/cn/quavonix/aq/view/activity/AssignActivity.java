package cn.quavonix.aq.view.activity;

import android.os.Bundle;

import cn.quavonix.aq.R;
import cn.quavonix.aq.view.activity.base.BaseActivity;
import cn.quavonix.aq.view.fragment.AssignEmployeeFragment;

/**
 * Company mode: the employees (AssignEmployeeFragment) and, for a tapped employee, the boxes assigned
 * to them (AssignedBoxFragment), both in boxdetail_content under the shared toolbar.
 */
public class AssignActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.boxdetail_content, new AssignEmployeeFragment())
                .commit();
    }
}
