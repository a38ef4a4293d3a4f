package cn.quavonix.aq.chart;

import android.content.Context;
import android.widget.TextView;

import cn.quavonix.aq.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    private ArrayList<String> xValues;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // set the entry-value as the display text
        if (xValues != null) {
            // Each entry's x index must be a valid position in xValues. The markview format
            // receives the x label first, then the value.
            tvContent.setText(String.format(
                    getContext().getString(R.string.markview),
                    xValues.get(e.getXIndex()), e.getVal()));
        } else {
            tvContent.setText("" + e.getVal()); // set the entry-value as the
                                                // display text
        }
    }

    @Override
    public int getXOffset(float xpos) {
        return 20;
    }

    @Override
    public int getYOffset(float ypos) {
        // The negative offset places the marker its own height plus 20 px above the touched point.
        return -getHeight() - 20;
    }

    public void setXValues(ArrayList<String> xValues) {
        // A null argument is ignored, so once labels are set the marker never falls back to
        // showing only the raw value.
        if(xValues!=null){
            this.xValues=xValues;
        }
    }
}
