package cn.quavonix.aq.customize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.quavonix.aq.R;

/**
 * Full-screen popup offering the three ways to add a box: by hand, by QR code and by LAN search.
 * All three buttons share one click listener, which tells them apart by view id. A tap above the
 * panel closes the popup.
 */
public class AddBoxPopupWindow extends PopupWindow {
    private View mMenuView;
    private Button btnInput, btnQrcode, btnLanSearch;

    public AddBoxPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow_add_box, null);

        btnInput = (Button) mMenuView.findViewById(R.id.btn_input);
        btnQrcode = (Button) mMenuView.findViewById(R.id.btn_qrcode);
        btnLanSearch = (Button) mMenuView.findViewById(R.id.btn_lan_search);
        btnInput.setOnClickListener(itemsOnClick);
        btnQrcode.setOnClickListener(itemsOnClick);
        btnLanSearch.setOnClickListener(itemsOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                    dismiss();
                }
                return true;
            }
        });
    }
}
