/*
 * Compound view that inflates a two-label layout into itself and highlights one side at a time.
 * setLeftOpen or setRightOpen colours the chosen label light blue and the other light white. The
 * one- and two-argument constructors pass through to the three-argument one, which inflates the
 * layout and then looks up both labels, so the label fields are ready once construction finishes.
 */
package cn.quavonix.aq.customize.fontcheckbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;

public class FontCheckBox extends LinearLayout {

    private Context mContext;
    private TextView leftButton;
    private TextView rightButton;

    private boolean isCheck;

    public FontCheckBox(Context context) {
        this(context,null,0);
    }

    public FontCheckBox(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FontCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Attaching the inflated layout to this view is what lets initView find both labels by id
        // among its own children.
        LayoutInflater.from(context).inflate(R.layout.font_button, this,true);
        initView(context);

    }

    private void initView(Context context){
        leftButton = (TextView) findViewById(R.id.left_button);
        rightButton = (TextView) findViewById(R.id.right_button);


    }

    public boolean isCheck() {
        return isCheck;
    }



    /**
     * Each call sets both colours, so switching sides never leaves both labels highlighted.
     */
    public void setLeftOpen(){
        leftButton.setTextColor(mContext.getResources().getColor(R.color.font_lightblue));
        rightButton.setTextColor(mContext.getResources().getColor(R.color.font_lightwhite));
    }

    public void setRightOpen(){
        rightButton.setTextColor(mContext.getResources().getColor(R.color.font_lightblue));
        leftButton.setTextColor(mContext.getResources().getColor(R.color.font_lightwhite));
    }



}
