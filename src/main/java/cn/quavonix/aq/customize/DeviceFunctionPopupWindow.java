/*
 * Builds a full-screen popup holding three text items over a translucent dark backdrop (alpha
 * 0xb0, about 69% opaque black). All three items report clicks to one listener supplied by the
 * caller, which must tell them apart by view id. Nothing here dismisses the window, so the caller
 * has to do it.
 */
package cn.quavonix.aq.customize;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class DeviceFunctionPopupWindow extends PopupWindow{
	private View mMenuView;
	private TextView tvDeleteFail,tvReplaceDevice,tvDelete;
	private ListView lvDeviceFunction;
    /**
     * The Activity is used for the PopupWindow's context and to get the LayoutInflater service.
     */
    public DeviceFunctionPopupWindow(Activity context,View.OnClickListener itemsOnClick) {
            super(context);
		LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the root's own layout params are ignored and the
				// MATCH_PARENT width and height set below decide the size.
				mMenuView = inflater.inflate(R.layout.popupwindow_device_function, null);
				
				tvDeleteFail = (TextView) mMenuView.findViewById(R.id.tv_delete_fail);
				tvReplaceDevice = (TextView) mMenuView.findViewById(R.id.tv_replace_device);
				tvDelete = (TextView) mMenuView.findViewById(R.id.tv_delete);
				// The same listener goes on every item, so its onClick has to switch on v.getId()
				// to act on the right one.
				tvDeleteFail.setOnClickListener(itemsOnClick);
				tvReplaceDevice.setOnClickListener(itemsOnClick);
				tvDelete.setOnClickListener(itemsOnClick);
				
                //设置弹出窗体的View
                this.setContentView(mMenuView);
                //设置弹出窗体的宽
                this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                //设置弹出窗体的高
                this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                //设置弹出窗体可点击
                this.setFocusable(true);
                //实例化一个ColorDrawable颜色为半透明
                ColorDrawable dw = new ColorDrawable(0xb0000000);
                //设置弹出窗体的背景
                this.setBackgroundDrawable(dw);
                //mMenuView添加OnTouchListener监听，消费所有触摸事件，点击选择框外面时不关闭弹出框
                mMenuView.setOnTouchListener(new View.OnTouchListener() {
                    
                    // Returning true consumes any touch that reaches mMenuView itself, so backdrop
                    // taps go nowhere; the three items still get their clicks because children see
                    // touches before their parent's listener.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        
                        int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                        int y=(int) event.getY();
                        if(event.getAction()==MotionEvent.ACTION_UP){
                            if(y<height){
                            }
                        }            
                        return true;
                    }
                });

	}
}
