package cn.quavonix.aq.customize;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.quavonix.aq.R;

/**
 * The download dialog: a question with bt_positive / bt_negative, and the download view
 * (RoundProgressBar rd_pb, rl_cancel with bt_canceldownload), hidden until the caller shows it.
 * The callers find and wire these views themselves.
 */
public class MyDialog extends Dialog {
    private TextView tv_title;

    public MyDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_download);
        tv_title = (TextView) findViewById(R.id.tv_title);
        getWindow().setWindowAnimations(R.style.dialog_alpha_in);
    }

    @Override
    public void setTitle(CharSequence title) {
        tv_title.setText(title);
    }
}
