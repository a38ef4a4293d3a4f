/*
 * Base class for fragments that gives them a loading dialog, toasts and short log helpers. Showing
 * the dialog, hiding it and showing a toast each post a message to mHandler, and handleMessage
 * does the UI work. mHandler is built with the no-argument Handler constructor, so messages run on
 * the looper of the thread that created the fragment. hideLoadingDialog does nothing if
 * showLoadingDialog was never called, because the dialog is only created there.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import cn.quavonix.aq.customize.CustomsizeDialog;

public class BaseFragment extends Fragment {

    /**
     * Message codes for mHandler. handleMessage switches on the literals 1, 2 and 3, so these
     * values must stay as they are.
     */
    private final int SHOWDIALOG = 1;
    private final int SHOWTOAST = 3;
    private final int DISMISSDIALOG = 2;
    private CustomsizeDialog loadingDialog;
    private Toast mToast;

    public void loge(String tag,String msg){
        Log.e(tag,msg);
    }

    public void logv(String tag,String msg){
        Log.v(tag,msg);
    }

    /**
     * Show common toast
     *
     * @param Strmsg String
     */
    public void showToast(String Strmsg) {
        Message msg = mHandler.obtainMessage();
        msg.what = 3;
        msg.obj = Strmsg;
        mHandler.sendMessage(msg);
    }

    public void showLoadingDialog(Context context) {
        // The dialog is created once, with the first context passed in, and reused after that.
        if (loadingDialog == null) {
            loadingDialog = new CustomsizeDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Text and background are reset to null on every show.
        loadingDialog.setLoadingText(null);
        loadingDialog.setBackGround(null);
        mHandler.sendEmptyMessage(SHOWDIALOG);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            mHandler.sendEmptyMessage(DISMISSDIALOG);
        }
    }

    public boolean isDialogShowing(){
        return loadingDialog != null ? loadingDialog.isShowing() : false;
    }

    // handle common messages
    private Handler mHandler = new Handler() {



        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingDialog.show();
                    break;
                case 2:
                    loadingDialog.dismiss();
                    break;
                case 3:
                    String message = (String) msg.obj;
                    // The previous toast is cancelled so a new message replaces it instead of
                    // waiting behind it.
                    if (mToast != null) {
                        mToast.cancel();
                        mToast = null;
                    }
                    Context context = getActivity();
                    // By the time the message runs, the fragment may no longer be attached, and
                    // then the toast is dropped.
                    if (context == null) {
                        break;
                    }
                    mToast = Toast.makeText(context, message,
                            Toast.LENGTH_SHORT);
                    mToast.show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Empty hooks that subclasses can override.
     */
    protected void refresh(){

    }

    protected void startModify(boolean startModify){

    }

}
