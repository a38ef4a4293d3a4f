/*
 * Shows the find-password layout and sets the host activity's toolbar to a back arrow with the
 * find-password title; the back arrow hands off to the activity's back handling.
 */
package cn.quavonix.aq.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.quavonix.aq.R;

public class CountSurePasswordFragment extends Fragment {
    private View view;
    private Toolbar toolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_findpassword, container,
                false);
        setBar();
        return view;
    }

    private void setBar() {
        // The toolbar is looked up in the host activity, so the host must provide R.id.toolbar; it
        // is not made the support action bar here.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.title_findpd));
        toolbar.setNavigationOnClickListener(onNavigationClickListener);
    }

    private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Pops this fragment's back stack entry if there is one; otherwise the activity's
            // default back behaviour applies.
            getActivity().onBackPressed();

        }
    };
}
