// Stand-in for the IM kit's base screen com.yuntongxun.kitsdk.ui.ECSuperActivity: a top bar above the
// subclass's layout; not the maker's code.
package com.yuntongxun.kitsdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yuntongxun.eckitsdk.R;
import com.yuntongxun.kitsdk.core.CCPAppManager;

public abstract class ECSuperActivity extends Activity {

    private TopBarView mTopBarView;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CCPAppManager.setContext(getApplicationContext());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTopBarView = new TopBarView(this);
        root.addView(mTopBarView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        getLayoutInflater().inflate(getLayoutId(), root);
        setContentView(root);
    }

    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Back button (R.id.btn_left), title, and a text button on the right (R.id.btn_right).
     */
    public static class TopBarView extends LinearLayout {
        private final ImageView btnLeft;
        private final TextView tvTitle;
        private final TextView btnRight;

        public TopBarView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(Color.rgb(0x02, 0x77, 0xBD));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            setPadding(padding, padding, padding, padding);

            btnLeft = new ImageView(context);
            btnLeft.setId(R.id.btn_left);
            addView(btnLeft);

            tvTitle = new TextView(context);
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvTitle.setPadding(padding, 0, padding, 0);
            addView(tvTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

            btnRight = new TextView(context);
            btnRight.setId(R.id.btn_right);
            btnRight.setTextColor(Color.WHITE);
            btnRight.setVisibility(GONE);
            addView(btnRight);
        }

        /**
         * @param type      the bar's style; this stand-in draws one style
         * @param leftIcon  drawable of the back button
         * @param rightText text of the right button, or null for none
         * @param title     title text
         * @param listener  gets the clicks of both buttons
         */
        public void setTopBarToStatus(int type, int leftIcon, String rightText, String title, View.OnClickListener listener) {
            btnLeft.setImageResource(leftIcon);
            btnLeft.setOnClickListener(listener);
            tvTitle.setText(title);
            btnRight.setText(rightText);
            btnRight.setVisibility(rightText == null ? GONE : VISIBLE);
            btnRight.setOnClickListener(listener);
        }
    }
}
