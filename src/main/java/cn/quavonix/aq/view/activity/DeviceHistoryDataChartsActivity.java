/*
 * Shows a device's history in one of two layouts, chosen by its function type: types 23, 101 and
 * 47 get a day-by-day list of value changes, and every other type gets a three-line chart of
 * maximum, average and minimum. List requests use a day offset that caculateTime turns into the
 * shared start and end fields, and the previous and next menu items step that offset. Chart
 * requests are driven by the time seek bar, which snaps to one of four stops. Replies arrive in
 * onNetworkInteractOver, which parses the JSON by flag, fills the list rows or builds the chart,
 * then posts a code to mHandler so it can update the views and close the loading dialog. The
 * chart's y bounds pass through the maxValue and minValue fields, which analysizeData fills before
 * it calls setYAxis.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.HistorySwitchListAdapter;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.bean.SwitchHistoryData;
import cn.quavonix.aq.chart.MyMarkerView;
import cn.quavonix.aq.customize.calendar.DateUtil;
import cn.quavonix.aq.util.INetworkInteractUtil;
import cn.quavonix.aq.util.NetworkInteractUtil;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own network callback and its own chart gesture and value-selection listener;
 * assignLineChart and the NetworkInteractUtil constructor each receive this.
 */
public class DeviceHistoryDataChartsActivity extends BaseActivity implements INetworkInteractUtil, OnChartGestureListener, OnChartValueSelectedListener {
    /**
     * Seek bar stops that onStopTrackingTouch snaps to and that initialData switches on. They sit
     * at 0, 34, 68 and 100, so the snapping boundaries fall at the midpoints 17, 51 and 84.
     */
    private final int THIRTYMINUTE = 0;
    private final int SIXHOURE = 34;
    private final int ONEDAY = 68;
    private final int ONEWEEK = 100;
    /**
     * Message codes for mHandler. EXIT has the same value as THIRTYMINUTE, but the two sets are
     * only compared in separate switches.
     */
    private final int EXIT = 0;
    private final int LOADINGSTART = 1;
    private final int LOADINGOVER = 2;
    private final int SWITCHLOADINGOVER = 3;
    private final int PULLUPOVER = 4;

    private Toolbar toolbar;
    private LineChart lineChart;
    private SeekBar seekbarTimeChooser;
    private ListView logListView;
    private DeviceBean deviceBean = null;
    private String uid;
    private NetworkInteractUtil interactUtil;
    /**
     * Gates the one-week stop. When it is false, releasing the bar at or past 84 snaps it back to
     * the one-day stop, shows a toast and sends no request.
     */
    private boolean isPayed = true;

    /**
     * Rows for the list layouts, rebuilt from scratch on each reply, ordered newest first, with
     * runs of equal values collapsed.
     */
    private ArrayList<SwitchHistoryData> switchHistoryDatas;
    private HistorySwitchListAdapter historySwitchListAdapter;
    private MyMarkerView mv;
    private LinearLayout llSwitch;
    private LinearLayout llOthers;
    private double oldValue;

    private String day = "7d";

    /**
     * Called only on the chart branch of onCreate, before assignListener, which needs
     * seekbarTimeChooser to be set.
     */
    private void assignViews() {
        seekbarTimeChooser = (SeekBar) findViewById(R.id.seekbar_time_chooser);
        lineChart = (LineChart) findViewById(R.id.line_chart);
    }

    /**
     * Network replies hand UI work to this handler as message codes, so view changes run on the
     * looper the handler bound to when the activity was built, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
                case LOADINGSTART:
                    loadingDialog();
                    break;
                case LOADINGOVER:
                    hideloadingDialog();
                    // lineChart is only assigned on the chart branch of onCreate, so on the list
                    // layouts it is still null here.
                    if (lineChart != null)
                        lineChart.invalidate();
                    break;
                case SWITCHLOADINGOVER:
                    // The empty view is the TextView registered in onCreate. Its text is rebuilt
                    // from the start field, so it names the day that caculateTime last selected,
                    // formatted as yyyy-MM-dd from the start milliseconds, followed by the no-data
                    // string.
                    historySwitchListAdapter.refreshData(switchHistoryDatas);
                    if (switchHistoryDatas.size() == 0) {
                        TextView text = (TextView) logListView.getEmptyView();
                        Date date = new Date(Long.valueOf(start).longValue());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        text.setText(simpleDateFormat.format(date) + " " + getString(R.string.no_history_data));

                    }
                    // Every list reply ends here, whether it succeeded, failed or was empty, so
                    // the dialog opened in onCreate is closed in all three cases.
                    hideloadingDialog();
                    break;
                case PULLUPOVER:
                    showToast(getString(R.string.activity_history_unpayed_limit));
                    break;

            }

        }
    };
    /**
     * Millisecond bounds, held as strings, for the list requests. caculateTime writes them, and
     * the empty-view text reads start. initialData declares locals with the same names and leaves
     * these fields alone.
     */
    private String start;
    private String end;
    /**
     * Direction that onCreate passes to caculateTime. At 0 it neither adds nor subtracts, so the
     * first request uses the current offset.
     */
    private int type = 0;

    /**
     * Day offset from today: 0 is today, -1 is yesterday, and so on. caculateTime only increments
     * it while it is negative, so it never rises above 0.
     */
    private int num = 0;

    /**
     * 计算显示数据的时间段
     *
     * @param num
     * @return 计算结果是否正确
     */
    public boolean caculateTime(int type, int num) {
        // Returns false only when a forward step is refused because the offset is already today.
        // Every other call recomputes start and end and returns true.
        boolean flag = false;

        // The new offset is derived from the num argument, which the callers pass as the current
        // field value. The forward guard, however, reads the field itself.
        if (type == -1) {
            // 减
            this.num = num - 1;
        } else if (type == 1) {
            // 加
            if (this.num >= 0) {
                return flag;
            }
            this.num = num + 1;
        }
        System.out.println("num=" + this.num);
        // Today runs from the value DateUtil.getTimesmorning() returns up to the present moment,
        // not over a full day.
        if (this.num == 0) {
            end = String.valueOf(System.currentTimeMillis());
            start = String.valueOf(DateUtil.getTimesmorning());
        } else {
            // A past day spans midnight to the next midnight. For num = -2 the calendar moves two
            // days back and is cleared to 00:00:00.000 for start. Setting HOUR_OF_DAY to 24 on the
            // lenient calendar then rolls it to 00:00 of the following day for end.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, this.num);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            start = String.valueOf(cal.getTimeInMillis());
            cal.set(Calendar.HOUR_OF_DAY, 24);
            end = String.valueOf(cal.getTimeInMillis());
        }
        System.out.println("startTime=" + start + ",endTime=" + end);
        flag = true;
        return flag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_chart);

        Intent intent = getIntent();
        // deviceBean is dereferenced here and in most later methods, so the launching intent must
        // carry a "device" parcelable.
        deviceBean = intent.getParcelableExtra("device");
        uid = intent.getStringExtra("uid");


        // The activity is passed in as the INetworkInteractUtil it implements; the replies come
        // back through onNetworkInteractOver.
        interactUtil = new NetworkInteractUtil(this);


        setBar();

        llSwitch = (LinearLayout) findViewById(R.id.ll_switch);
        logListView = (ListView) findViewById(R.id.log_listView);
        logListView.setSelector(android.R.color.transparent);

        llOthers = (LinearLayout) findViewById(R.id.ll_others);
        // Types 23, 101 and 47 share the list layout and differ only in which history request they
        // send. Each asks for the loading dialog first; SWITCHLOADINGOVER closes it once the reply
        // has been handled.
        if (deviceBean.getFunctype() == 23) {
            llSwitch.setVisibility(View.VISIBLE);
            llOthers.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(LOADINGSTART);
            // This must run before the request, because the request reads the start and end fields
            // that it sets.
            caculateTime(type, 0);
            interactUtil.getSwitchHistoryData(deviceBean.getDeviceid(), uid, start, end);
            // The adapter is created after the request is sent. The reply reaches the adapter only
            // through a handler message, and that message is processed after onCreate returns on
            // the main thread.
            historySwitchListAdapter = new HistorySwitchListAdapter(deviceBean, this);
            logListView.setAdapter(historySwitchListAdapter);
            logListView.setEmptyView(findViewById(R.id.myText));
        } else if (deviceBean.getFunctype() == 101) {
            llSwitch.setVisibility(View.VISIBLE);
            llOthers.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(LOADINGSTART);
            caculateTime(type, 0);
            interactUtil.getWaterLeverHistoryData(deviceBean.getDeviceid(), uid, start, end);
            historySwitchListAdapter = new HistorySwitchListAdapter(deviceBean, this);
            logListView.setAdapter(historySwitchListAdapter);
            logListView.setEmptyView(findViewById(R.id.myText));

        } else if (deviceBean.getFunctype() == 47) {
            llSwitch.setVisibility(View.VISIBLE);
            llOthers.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(LOADINGSTART);
            caculateTime(type, 0);
            interactUtil.getFeederHistoryData(deviceBean.getDeviceid(), uid, start, end);
            historySwitchListAdapter = new HistorySwitchListAdapter(deviceBean, this);
            logListView.setAdapter(historySwitchListAdapter);
            logListView.setEmptyView(findViewById(R.id.myText));

        } else {
            llSwitch.setVisibility(View.GONE);
            llOthers.setVisibility(View.VISIBLE);

            assignViews();
            assignListener();

            assignLineChart();
            initialData(THIRTYMINUTE);
        }
    }

    private void assignLineChart() {

        lineChart = (LineChart) findViewById(R.id.line_chart);
        // Registering the activity ties the empty gesture and selection callbacks at the end of
        // the class to this chart.
        lineChart.setOnChartGestureListener(this);
        lineChart.setOnChartValueSelectedListener(this);
        lineChart.setDrawGridBackground(false);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription(getString(R.string.activity_history_no_data));

        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(true);

        // One marker view is kept in mv so that analysizeData can give it the x labels each time
        // the data is replaced.
        mv = new MyMarkerView(this, R.layout.custom_marker_view);
        lineChart.setMarkerView(mv);

        // Placeholder bounds. analysizeData replaces them with the data's own padded range,
        // through setYAxis, on each successful load.
        setYAxisAndLimit(30f, 20f);
        setXAxis();
        // Only the left axis is drawn, and all three series are plotted against it.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);

        // A custom legend replaces the per-dataset entries. Its three colours and labels follow
        // the same max, average, min order and colours as the datasets that analysizeData builds.
        Legend l = lineChart.getLegend();
        String title = switchInfoText();
        // Each legend label fills the series title from switchInfoText into its own max, average
        // or min template.
        String[] strings = {String.format(getString(R.string.linechart_max_legend), title), String.format(getString(R.string.linechart_avg_legend), title), String.format(getString(R.string.linechart_min_legend), title)};
        l.setCustom(new int[]{getResources().getColor(R.color.red), getResources().getColor(R.color.font_lightblue), getResources().getColor(R.color.green)}, strings);
        l.setTextColor(getResources().getColor(R.color.font_lightwhite));
        l.setForm(Legend.LegendForm.LINE);
    }

    private void setXAxis() {
        XAxis bottomAxis = lineChart.getXAxis();
        bottomAxis.setTextColor(getResources().getColor(R.color.font_lightwhite));
        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
    }

    private void setXAxisLimit() {
        LimitLine llXAxis = new LimitLine(10f, "Index 10");
        llXAxis.setLineWidth(4f);
        llXAxis.enableDashedLine(10f, 10f, 0f);
        llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        llXAxis.setTextSize(10f);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.addLimitLine(llXAxis);
    }

    private void setYAxisAndLimit(float minValue, float maxleftyValue) {
        setYAxis(minValue, maxleftyValue);
        setYAxisLimit();
    }

    private void setYAxis(float minValue, float maxleftyValue) {
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(getResources().getColor(R.color.font_lightwhite));//轴文字颜色
        leftAxis.setAxisMaxValue(maxleftyValue);//y轴最大值
        leftAxis.setAxisMinValue(minValue); //y轴最小值
        // Labels depend on the function type. Temperature rounds half-up to one decimal, so 25.46
        // shows as 25.5. pH rounds to hundredths and prints with the pattern ".00", so 7.456 shows
        // as 7.46 and 0.5 shows as .50. Water level and all other types print the raw float.
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                String strvalue;
                switch (deviceBean.getFunctype()) {
                    case 11: // 温度
                        strvalue = String.valueOf(new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());// 温度保留1位小数
                        break;
                    case 100: // PH
                        float pfxValue = (float) (Math.round(value * 100)) / 100;
                        DecimalFormat decimalFormat = new DecimalFormat(".00");
                        strvalue = decimalFormat.format(pfxValue);
                        break;
                    case 101: // 水位
                        strvalue = String.valueOf(value);
                        break;
                    default:
                        strvalue = String.valueOf(value);
                        break;
                }

                return strvalue;
            }
        });

        /**
         * 是否从y值开始，不进行显示多余的值。
         */
        leftAxis.setStartAtZero(false);
        // Dashes and gaps both have length 10, with phase 0.
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawLimitLinesBehindData(true);
    }

    @NonNull
    private void setYAxisLimit() {
        // Fixed limit lines at 130 and -30, built by the two helpers below.
        LimitLine ll1 = setYAxisUpperLimit(130f, "Upper Limit");
        LimitLine ll2 = setYAxisLowerLimit(-30f, "Lower Limit");
        YAxis leftAxis = lineChart.getAxisLeft();
        // Existing limit lines are cleared first, so repeated calls do not stack duplicates.
        leftAxis.removeAllLimitLines();
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
    }

    /**
     * Builds a dashed limit line of width 4 with its label at the top right. The upper and lower
     * builders produce the same style and differ only in their value and label.
     */
    private LimitLine setYAxisLowerLimit(float minYLimit, String label) {
        LimitLine ll2 = new LimitLine(minYLimit, label);
        ll2.setLineWidth(4f);
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll2.setTextSize(10f);
        return ll2;
    }

    private LimitLine setYAxisUpperLimit(float uperYLimit, String label) {
        LimitLine ll1 = new LimitLine(uperYLimit, label);
        ll1.setLineWidth(4f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        return ll1;
    }

    private void assignListener() {
        // 时间控制条监听器
        seekbarTimeChooser.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only releasing the thumb triggers a load. The raw progress is snapped to the
                // nearest stop before initialData runs: 40 becomes 34 (six hours), 60 becomes 68
                // (one day), and 90 becomes 100 (one week) when isPayed holds.
                int seekProgress = seekbarTimeChooser.getProgress();

                if (seekProgress < 17) {
                    seekProgress = 0;
                    seekbarTimeChooser.setProgress(seekProgress);

                } else if (seekProgress >= 17 && seekProgress < 51) {
                    seekProgress = 34;
                    seekbarTimeChooser.setProgress(34);

                } else if (seekProgress >= 51 && seekProgress < 84) {
                    seekProgress = 68;
                    seekbarTimeChooser.setProgress(seekProgress);

                } else if (seekProgress >= 84) {
                    // Returning here skips initialData, so the chart keeps whatever range it
                    // showed before.
                    if (!isPayed) {
                        seekProgress = 68;
                        seekbarTimeChooser.setProgress(seekProgress);
                        showToast(getString(R.string.activity_history_unpayed_limit));
                        return;
                    } else {
                        seekProgress = 100;
                        seekbarTimeChooser.setProgress(seekProgress);
                    }
                }

                // seekProgress is always one of the four stops here, so initialData's switch lands
                // on a stop case.
                initialData(seekProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    private void initialData(int seekProgress) {
        // These locals shadow the start and end fields, so chart requests leave the list's day
        // window untouched.
        String start = "30m";
        String sum = "1m";
        String end = null;


        // The calendar is used only by the one-day and one-week cases. The other two send relative
        // strings.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(System.currentTimeMillis());

        //创建一个日期格式
        SimpleDateFormat 格式 = new SimpleDateFormat("y年M月d日 E H时m分s秒", Locale.CHINA);

        switch (seekProgress) {
            // The two short ranges send a relative start string with end set to now. sum is passed
            // unchanged as the last request argument.
            case THIRTYMINUTE:
                start = "30m-ago";
                sum = "1m";
                end = String.valueOf(System.currentTimeMillis());
                break;
            case SIXHOURE:
                start = "6h-ago";
                sum = "12m";
                end = String.valueOf(System.currentTimeMillis());
                break;
            // One day means the whole previous calendar day, not the last 24 hours: yesterday from
            // 00:00:00.000 to 23:59:59.999.
            case ONEDAY:
                sum = "48m";
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                start = String.valueOf(calendar.getTimeInMillis());
                // The Chinese-pattern formatter is used only for these log lines.
                System.out.println("当前Start时间:" + 格式.format(calendar.getTime()));

                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                end = String.valueOf(calendar.getTimeInMillis());
                System.out.println("当前End时间:" + 格式.format(calendar.getTime()));

                break;
            case ONEWEEK:
                // Starts at Monday 00:00:00 of the current week and ends now. The week is made to
                // start on Monday: Locale.CHINA's starts on Sunday, whose Monday is the next day.
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                // On a Sunday this resolves to the Monday six days earlier, because Sunday is the
                // last day of a Monday-first week.
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                start = String.valueOf(calendar.getTimeInMillis());
                System.out.println("当前Start时间:" + 格式.format(calendar.getTime()));

                end = String.valueOf(System.currentTimeMillis());
                System.out.println("当前End时间:" + 格式.format(System.currentTimeMillis()));

                sum = "336m";
                break;
            // A value that is not a stop falls through with the "30m" start, the "1m" sum and a
            // null end.
            default:
                break;
        }
        interactUtil.getOtherHistoryData(deviceBean.getDeviceid(), uid, start, end, sum);
    }

    private void setBar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_histoty_data));
        setSupportActionBar(toolbar);

        // Back navigation goes through mHandler's EXIT code instead of calling exit() directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(EXIT);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private Menu menus;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The previous-day item is shown only for the three list types. The menu is kept in menus
        // so that onOptionsItemSelected can toggle the next-day item later.
        getMenuInflater().inflate(R.menu.menu_history, menu);
        if (deviceBean.getFunctype() == 23) {
            menu.findItem(R.id.action_previous).setVisible(true);
        } else if (deviceBean.getFunctype() == 101) {
            menu.findItem(R.id.action_previous).setVisible(true);
        } else if (deviceBean.getFunctype() == 47) {
            menu.findItem(R.id.action_previous).setVisible(true);
        } else {
            menu.findItem(R.id.action_previous).setVisible(false);
        }
        menus=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_next_day:
                // next day
                if (caculateTime(1, num)) {

                    if (deviceBean.getFunctype() == 23) {
                        interactUtil.getSwitchHistoryData(deviceBean.getDeviceid(), uid, start, end);

                    } else if (deviceBean.getFunctype() == 101) {
                        interactUtil.getWaterLeverHistoryData(deviceBean.getDeviceid(), uid, start, end);

                    } else if (deviceBean.getFunctype() == 47) {
                        interactUtil.getFeederHistoryData(deviceBean.getDeviceid(), uid, start, end);

                    }
                }
                // Once today is reached the next-day item is hidden, so it cannot be pressed in
                // the state where caculateTime would refuse it.
                if(num == 0)
                    menus.findItem(R.id.action_next_day).setVisible(false);// next day

                break;
            // When leaving today the next-day item is shown again. This check runs before the
            // offset drops below 0, so it sees today's value.
            case R.id.action_previous:
                // previous
                if(num == 0)
                    menus.findItem(R.id.action_next_day).setVisible(true);// next day

                // Going back always succeeds, so each press moves one more day into the past and
                // refetches it.
                if (caculateTime(-1, num)) {

                    if (deviceBean.getFunctype() == 23) {
                        interactUtil.getSwitchHistoryData(deviceBean.getDeviceid(), uid, start, end);

                    } else if (deviceBean.getFunctype() == 101) {
                        interactUtil.getWaterLeverHistoryData(deviceBean.getDeviceid(), uid, start, end);

                    } else if (deviceBean.getFunctype() == 47) {
                        interactUtil.getFeederHistoryData(deviceBean.getDeviceid(), uid, start, end);

                    }
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        setBaseDialogContext(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNetworkInteractAllOver(int flag) {

    }

    @Override
    public void onNetworkInteractOver(int ret, String flag, Object object) {
        // Dispatches on the request flag. Each branch leaves view changes to the handler message
        // it posts.
        if (flag.equals("OTHERHISTORYDATA")) {
            if (ret == 0) {
                try {
                    // Expected shape: data holds the arrays max, avg and min. Only the first
                    // element of each is read, and its dps object maps timestamp keys to raw
                    // values that are divided by 100 later.
                    JSONObject obj = (JSONObject) object;
                    JSONObject historyData = obj.getJSONObject("data");
                    JSONArray maxArray = historyData.getJSONArray("max");
                    JSONObject maxJsonObject = null;
                    if (maxArray.length() != 0) {
                        JSONObject logs = (JSONObject) maxArray.get(0);
                        maxJsonObject = logs.getJSONObject("dps");
                    }
                    JSONArray avgArray = historyData.getJSONArray("avg");
                    JSONObject avgJsonObject = null;
                    if (avgArray.length() != 0) {
                        JSONObject logs = (JSONObject) avgArray.get(0);
                        avgJsonObject = logs.getJSONObject("dps");
                    }
                    JSONArray minArray = historyData.getJSONArray("min");
                    JSONObject minJsonObject = null;
                    if (minArray.length() != 0) {
                        JSONObject logs = (JSONObject) minArray.get(0);
                        minJsonObject = logs.getJSONObject("dps");
                    }

                    // The keys of the max series set the x order. When max is missing, an empty
                    // object gives an empty list, and analysizeData then clears the chart. The avg
                    // and min maps are looked up by the same keys.
                    ArrayList<Long> xVals = sortJsonArrayByDate(maxJsonObject != null ? maxJsonObject : new JSONObject());

                    analysizeData(xVals, maxJsonObject, avgJsonObject, minJsonObject);

                    mHandler.sendEmptyMessage(LOADINGOVER);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // A failed reply still closes the dialog but leaves the chart's previous data
                    // in place.
                    mHandler.sendEmptyMessage(LOADINGOVER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (flag.equals("SWITCHHISTORYDATA")) {

            if (ret == 0) {
                try {
                    // An empty reply array leaves an empty list, which SWITCHLOADINGOVER turns
                    // into the dated no-data text.
                    JSONArray resultArray = (JSONArray) object;
                    switchHistoryDatas = new ArrayList<SwitchHistoryData>();
                    if (resultArray.length() != 0) {
                        oldValue = -1d;
                        JSONObject allJsonObject = (JSONObject) resultArray.get(0);
                        JSONObject dpsJsonObject = allJsonObject.getJSONObject("dps");
                        Iterator<String> iterator = dpsJsonObject.keys();

                        while (iterator.hasNext()) {
                            SwitchHistoryData switchHistoryData = new SwitchHistoryData();
                            String key = iterator.next();
                            // Each dps entry becomes one row: the key is kept as the timestamp
                            // string, and the value is divided by 100, so 100 becomes 1.0.
                            double value = dpsJsonObject.getDouble(key) / 100;
                            switchHistoryData.setTimeStamp(key);
                            switchHistoryData.setValue(value);
                            switchHistoryDatas.add(switchHistoryData);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sorts newest first. Timestamps are parsed as longs, so every key must be
                // numeric. Any rows parsed before an exception are still sorted and shown.
                Collections.sort(switchHistoryDatas, new Comparator<SwitchHistoryData>() {
                    @Override
                    public int compare(SwitchHistoryData lhs, SwitchHistoryData rhs) {
                        return Long.valueOf(lhs.getTimeStamp()) < Long.valueOf(rhs.getTimeStamp()) ? 1 : (Long.valueOf(lhs.getTimeStamp()) > Long.valueOf(rhs.getTimeStamp())) ? -1 : 0;
                    }
                });

                // Collapses runs of equal values, keeping the oldest row of each run, which is
                // when that value took effect. Newest-first values 1, 1, 0, 0, 1 become 1, 0, 1:
                // each match removes the newer neighbour at i-1 and steps i back, so the shifted
                // pair is compared next.
                for (int i = 1; i < switchHistoryDatas.size(); i++) {

                    if (switchHistoryDatas.get(i).getValue() == switchHistoryDatas.get(i - 1).getValue()) {
                        switchHistoryDatas.remove(i - 1);
                        i--;
                    }
                }
                mHandler.sendEmptyMessage(SWITCHLOADINGOVER);
            } else {
                // A failed request shows an empty list, and with it the no-data text for the
                // selected day.
                switchHistoryDatas = new ArrayList<SwitchHistoryData>();
                mHandler.sendEmptyMessage(SWITCHLOADINGOVER);
            }

        } else if (flag.equals("WATERLEVERHISTORYDATA")) {
            // Water-level replies go through the same parsing, divide-by-100 scaling, newest-first
            // sort and run collapsing as the switch branch.
            if (ret == 0) {
                try {
                    JSONArray resultArray = (JSONArray) object;
                    switchHistoryDatas = new ArrayList<SwitchHistoryData>();
                    if (resultArray.length() != 0) {
                        oldValue = -1d;
                        JSONObject allJsonObject = (JSONObject) resultArray.get(0);
                        JSONObject dpsJsonObject = allJsonObject.getJSONObject("dps");
                        Iterator<String> iterator = dpsJsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            double value = dpsJsonObject.getDouble(key) / 100;
                            SwitchHistoryData switchHistoryData = new SwitchHistoryData();
                            switchHistoryData.setTimeStamp(key);
                            switchHistoryData.setValue(value);
                            switchHistoryDatas.add(switchHistoryData);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Collections.sort(switchHistoryDatas, new Comparator<SwitchHistoryData>() {
                    @Override
                    public int compare(SwitchHistoryData lhs, SwitchHistoryData rhs) {
                        return Long.valueOf(lhs.getTimeStamp()) < Long.valueOf(rhs.getTimeStamp()) ? 1 : (Long.valueOf(lhs.getTimeStamp()) > Long.valueOf(rhs.getTimeStamp())) ? -1 : 0;
                    }
                });

                for (int i = 1; i < switchHistoryDatas.size(); i++) {

                    if (switchHistoryDatas.get(i).getValue() == switchHistoryDatas.get(i - 1).getValue()) {
                        switchHistoryDatas.remove(i - 1);
                        i--;
                    }
                }
                mHandler.sendEmptyMessage(SWITCHLOADINGOVER);
            } else {
                switchHistoryDatas = new ArrayList<SwitchHistoryData>();
                mHandler.sendEmptyMessage(SWITCHLOADINGOVER);
            }

        } else if (flag.equals("FEEDERHISTORYDATA")) {
            // Feeder replies are handled the same way as the switch branch, including the run
            // collapsing, which keeps only value changes.
            if (ret == 0) {
                try {
                    JSONArray resultArray = (JSONArray) object;
                    switchHistoryDatas = new ArrayList<SwitchHistoryData>();
                    if (resultArray.length() != 0) {
                        oldValue = -1d;
                        JSONObject allJsonObject = (JSONObject) resultArray.get(0);
                        JSONObject dpsJsonObject = allJsonObject.getJSONObject("dps");
                        Iterator<String> iterator = dpsJsonObject.keys();

                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            double value = dpsJsonObject.getDouble(key) / 100;
                            SwitchHistoryData switchHistoryData = new SwitchHistoryData();
                            switchHistoryData.setTimeStamp(key);
                            switchHistoryData.setValue(value);
                            switchHistoryDatas.add(switchHistoryData);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Collections.sort(switchHistoryDatas, new Comparator<SwitchHistoryData>() {
                    @Override
                    public int compare(SwitchHistoryData lhs, SwitchHistoryData rhs) {
                        return Long.valueOf(lhs.getTimeStamp()) < Long.valueOf(rhs.getTimeStamp()) ? 1 : (Long.valueOf(lhs.getTimeStamp()) > Long.valueOf(rhs.getTimeStamp())) ? -1 : 0;
                    }
                });

                for (int i = 1; i < switchHistoryDatas.size(); i++) {

                    if (switchHistoryDatas.get(i).getValue() == switchHistoryDatas.get(i - 1).getValue()) {
                        switchHistoryDatas.remove(i - 1);
                        i--;
                    }
                }
                mHandler.sendEmptyMessage(SWITCHLOADINGOVER);
            } else {
                switchHistoryDatas = new ArrayList<SwitchHistoryData>();
                mHandler.sendEmptyMessage(SWITCHLOADINGOVER);
            }

        } else {
            // Any other flag resets the list to empty and still posts SWITCHLOADINGOVER, so the
            // list shows its no-data text.
            try {
                JSONArray resultArray = (JSONArray) object;
                switchHistoryDatas = new ArrayList<SwitchHistoryData>();

            } catch (Exception e) {
                e.printStackTrace();
            }

            mHandler.sendEmptyMessage(SWITCHLOADINGOVER);

        }
    }

    /**
     * Collects the object's keys as longs and sorts them ascending, oldest first, which is the
     * reverse of the list layouts' order. A non-numeric key throws NumberFormatException, which
     * onNetworkInteractOver's catch receives.
     */
    private ArrayList<Long> sortJsonArrayByDate(JSONObject jsonObject) {
        ArrayList<Long> xVals = new ArrayList<Long>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            long value = Long.valueOf(key);
            xVals.add(value);
        }
        Collections.sort(xVals, new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return lhs < rhs ? -1 : (lhs > rhs) ? 1 : 0;
            }
        });
        return xVals;
    }

    /**
     * Builds three index-aligned series from the sorted keys: point i of max, avg and min, and
     * label i, all come from key xVals[i]. A key missing from the avg or min map throws
     * JSONException, which is caught and logged before setData, so the chart keeps its previous
     * data.
     */
    private void analysizeData(ArrayList<Long> xVals, JSONObject maxJsonObject, JSONObject avgJsonObject, JSONObject minJsonObject) throws JSONException {
        try {


            ArrayList<String> xValues = new ArrayList<String>();

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            ArrayList<Entry> yVals2 = new ArrayList<Entry>();
            ArrayList<Entry> yVals3 = new ArrayList<Entry>();

            for (int i = 0; i < xVals.size(); i++) {
                String key = String.valueOf(xVals.get(i));

                // Every raw value is divided by 100 here. Temperature is divided by 10 more in
                // switchValueType.
                double yMin = minJsonObject.getDouble(key) / 100;
                double yMax = maxJsonObject.getDouble(key) / 100;
                double yAvg = avgJsonObject.getDouble(key) / 100;

                System.out.println("yMax=" + yMax + "yMin=" + yMin + "yAvg=" + yAvg);

                // Converting through the decimal string gives the float nearest to the printed
                // double.
                float yMinValue = Float.parseFloat(String.valueOf(yMin));
                float yMaxValue = Float.parseFloat(String.valueOf(yMax));
                float yAvgValue = Float.parseFloat(String.valueOf(yAvg));

                // The first point seeds maxValue and minValue from all three series; later points
                // widen them only by the max and min series. These extremes are taken before
                // switchValueType, so for temperature they are still ten times the plotted values
                // until switchValuePadding rescales them.
                if (i == 0) {
                    maxValue = Math.max(yMaxValue, yAvgValue);
                    maxValue = Math.max(maxValue, yMinValue);

                    minValue = Math.min(yMaxValue, yAvgValue);
                    minValue = Math.min(minValue, yMinValue);

                } else {
                    if (maxValue < yMaxValue)
                        maxValue = yMaxValue;
                    if (minValue > yMinValue)
                        minValue = yMinValue;
                }

                DateFormat dateFormat = null;

                // Progress between stops, as while the bar is being dragged, uses the same format.
                switch (seekbarTimeChooser.getProgress()) {
                    case THIRTYMINUTE:
                        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        break;
                    case SIXHOURE:
                        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        break;
                    case ONEDAY:
                        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        break;
                    case ONEWEEK:
                        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        break;
                    default:
                        dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                        break;
                }

                // Keys are in seconds, and multiplying by 1000 gives the milliseconds that Date
                // expects.
                String timer = dateFormat.format(new Date(xVals.get(i) * 1000));
                xValues.add(timer);

                // Scaling is applied after the extremes are updated, so the plotted values and the
                // axis range are converted separately.
                yMinValue = switchValueType(deviceBean.getFunctype(), yMinValue);
                yMaxValue = switchValueType(deviceBean.getFunctype(), yMaxValue);
                yAvgValue = switchValueType(deviceBean.getFunctype(), yAvgValue);

                // Entry takes the value and the x index i, which ties each point to label i in
                // xValues.
                yVals1.add(new Entry(yMinValue, i));
                yVals2.add(new Entry(yMaxValue, i));
                yVals3.add(new Entry(yAvgValue, i));
            }
            // Padding must follow the loop because it rescales the final extremes. setYAxis then
            // fixes the axis to that padded range.
            switchValuePadding(deviceBean.getFunctype());
            setYAxis(minValue, maxValue);

            LineDataSet maxLineDataSet = setLineDataSet(yVals2);
            maxLineDataSet.setColor(getResources().getColor(R.color.red));

            LineDataSet avgLineDataSet = setLineDataSet(yVals3);
            avgLineDataSet.setColor(getResources().getColor(R.color.font_lightblue));

            LineDataSet minLineDataSet = setLineDataSet(yVals1);
            minLineDataSet.setColor(getResources().getColor(R.color.green));

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

            dataSets.add(maxLineDataSet);
            dataSets.add(avgLineDataSet);
            dataSets.add(minLineDataSet);

            LineData data = new LineData(xValues, dataSets);
            // The marker gets the same label list, index-aligned with the entries.
            mv.setXValues(xValues);
            data.setDrawValues(false);

            // With no keys the chart is cleared, so its no-data text shows instead of empty lines.
            if (xValues.size() == 0) {
                lineChart.clear();
            } else {
                System.out.println("data=" + data.toString());
                lineChart.setData(data);
                lineChart.invalidate();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a value already divided by 100 to its plotted form. pH rounds half-up to two decimals.
     * Temperature divides by 10 and rounds to one decimal, so 253.46 becomes 25.3. Water level and
     * all other types pass through unchanged.
     */
    private float switchValueType(int functype, float yVal) {
        float returnValue;
        switch (functype) {
            case 100: // PH
                returnValue = new BigDecimal(yVal).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();// PH保留两位小数
                break;
            case 101: // 水位
                returnValue = yVal;
                break;
            case 11: // 温度
                returnValue = new BigDecimal(yVal / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();// 温度保留1位小数
                break;
            default:
                returnValue = yVal;
                break;
        }
        return returnValue;
    }

    /**
     * Turns the raw extremes into axis bounds. Temperature divides by 10, rounds to one decimal
     * and widens by 0.5 on each side, so extremes of 241.2 and 253.4 give 23.6 and 25.8. pH widens
     * by 2, water level by 1, and other types get no margin.
     */
    private void switchValuePadding(int functype) {
        switch (functype) {
            case 11: // 温度
                minValue = new BigDecimal(minValue / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() - 0.5f;
                maxValue = new BigDecimal(maxValue / 10).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + 0.5f;
                break;
            case 100: // PH
                minValue = minValue - 2;
                maxValue = maxValue + 2;
                break;
            case 101: // 水位
                minValue = minValue - 1;
                maxValue = maxValue + 1;
                break;
            default:
                break;
        }
    }

    @NonNull
    private LineDataSet setLineDataSet(ArrayList<Entry> yVals1) {
        String title = switchInfoText();

        LineDataSet set1 = new LineDataSet(yVals1, title);
        set1.enableDashedLine(10f, 0f, 0f);
        set1.setCircleColor(getResources().getColor(R.color.font_lightwhite));
        set1.setLineWidth(1f);
        set1.setCircleSize(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setFillAlpha(65);
        set1.setFillColor(getResources().getColor(R.color.font_lightwhite));
        return set1;
    }

    /**
     * Returns null for every function type other than 100, 101 and 11.
     */
    private String switchInfoText() {
        String title = null;
        switch (deviceBean.getFunctype()) {
            case 100:
                title = getString(R.string.activity_history_ph);
                break;
            case 101:
                title = getString(R.string.activity_history_water_lever);
                break;
            case 11:
                title = getString(R.string.activity_history_temperature);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Written by analysizeData, which finds and pads them, and passed to setYAxis, which applies
     * them. They hold only the latest load's range.
     */
    private float maxValue, minValue; // 定义当前折线图的最大值，最小值

    /**
     * None of the gesture callbacks act on the event. They exist because the activity is
     * registered as the chart's gesture listener.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        float yVal = e.getVal();
    }

    @Override
    public void onNothingSelected() {

    }

}
