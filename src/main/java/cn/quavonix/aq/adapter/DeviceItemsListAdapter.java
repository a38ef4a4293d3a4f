/*
 * Builds the rows of a list of an aquarium's other devices, one row per device key, using a reused
 * ViewHolder for each row. refreshData takes the key list from an AquariumBean, and getView
 * resolves each key through SystemConstant.deviceBeanHashMap. It then chooses a layout from the
 * bean's functype: a water-level reading (101), an on/off switch (23) or a feeder with a feed
 * button (47). Every interactive view carries its DeviceBean as its tag and shares the one
 * listener given to setClickListener, so that listener tells rows apart by the tag.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.util.SystemConstant;

import java.util.ArrayList;

/**
 * 设备主页的listview其他设备类适配器
 */
public class DeviceItemsListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Device keys in display order; each one is looked up in SystemConstant.deviceBeanHashMap when
     * its row is bound.
     */
    private ArrayList<String> items;
    /**
     * The single listener for every toggle, feed button and history icon; it is read during
     * getView, so it reaches only rows bound after it is set.
     */
    private View.OnClickListener onClickListener;

    private AquariumBean aquariumBean;

    /**
     * Starts with an empty key list, so the list shows no rows until refreshData is called.
     */
    public DeviceItemsListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<String>();
        mInflater = LayoutInflater.from(context);
    }


    public int getCount() {
        return items.size();
    }


    public Object getItem(int position) {
        return items.get(position);
    }


    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a device when refreshData reorders the
        // keys.
        return position;
    }


    /**
     * Reuses or inflates a row, clears it, finds the device bean for the key at this position and
     * fills the row according to the bean's functype and label.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            // Inflating with a null root means the layout's own root parameters are not resolved
            // against the ListView parent.
            convertView = mInflater.inflate(R.layout.listview_other_items, null);
            holder.tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
            holder.tv_last_flag = (TextView) convertView.findViewById(R.id.tv_last_flag);
            holder.tv_top_content = (TextView) convertView.findViewById(R.id.tv_top_content);
            holder.tv_next_flag = (TextView) convertView.findViewById(R.id.tv_next_flag);
            holder.tv_bottom_content = (TextView) convertView.findViewById(R.id.tv_bottom_content);
            holder.iv_history_list = (ImageView) convertView.findViewById(R.id.iv_history_list);
            holder.mTogBtn = (ToggleButton) convertView.findViewById(R.id.mTogBtn);
            holder.tv_button = (TextView) convertView.findViewById(R.id.tv_button);

            // Keeping the holder in the view's tag lets recycled rows skip the findViewById
            // lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row is cleared first, so it shows and controls no earlier device when the
        // binding below leaves parts of it unset.
        holder.tv_device_name.setText("");
        holder.tv_last_flag.setText("");
        holder.tv_top_content.setText("");
        holder.tv_next_flag.setText("");
        holder.tv_bottom_content.setText("");
        holder.mTogBtn.setVisibility(View.INVISIBLE);
        holder.tv_button.setVisibility(View.INVISIBLE);
        holder.iv_history_list.setTag(null);
        // A key with no bean in the map gives null, and the row then keeps only the cleared state
        // set just above.
        DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(items.get(position));
        if (deviceBean != null) {
            // These three fields are made visible again because several branches below hide them
            // with GONE, and a recycled row may still carry that.
            holder.tv_top_content.setVisibility(View.VISIBLE);
            holder.tv_next_flag.setVisibility(View.VISIBLE);
            holder.tv_bottom_content.setVisibility(View.VISIBLE);
            if (deviceBean.getFunctype() == 101) {
                holder.tv_device_name.setText(context.getString(R.string.listview_devicelist_water_level_title));
                holder.tv_last_flag.setText("水位显示:");
                holder.tv_next_flag.setVisibility(View.GONE);
                holder.tv_bottom_content.setVisibility(View.GONE);
                holder.mTogBtn.setVisibility(View.INVISIBLE);
                holder.tv_button.setVisibility(View.INVISIBLE);

                // The cast truncates toward zero, so a reading of 1.9 becomes 1 and shows "偏低". A
                // value outside 0 to 2 matches no case and leaves the top text empty from the
                // reset.
                double sensor = deviceBean.getSensorvalue();
                switch ((int) sensor) {
                    case 0:
                        //正常
                        holder.tv_top_content.setText("正常");
                        break;
                    case 1:
                        //偏低
                        holder.tv_top_content.setText("偏低");
                        break;
                    case 2:
                        //偏高
                        holder.tv_top_content.setText("偏高");
                        break;
                }
            } else if (deviceBean.getFunctype() == 23) {
                double battery = deviceBean.getBasicvalue();
                // TextUtils.isEmpty is true for both null and "", so a switch with no label is
                // shown as a plain socket.
                if (TextUtils.isEmpty(deviceBean.getLabel())) {
                    //插座控制开关
                    holder.tv_device_name.setText("插座");
                    holder.tv_last_flag.setText("开关");
                    holder.tv_next_flag.setVisibility(View.GONE);
                    holder.tv_bottom_content.setVisibility(View.GONE);
                    holder.tv_top_content.setVisibility(View.GONE);
                    holder.tv_bottom_content.setVisibility(View.GONE);
                    holder.mTogBtn.setVisibility(View.VISIBLE);
                    holder.tv_button.setVisibility(View.INVISIBLE);
                    // Any value other than 0 or 255 leaves the toggle's checked state as the view
                    // already had it.
                    if (battery == 0) {
                        holder.mTogBtn.setChecked(false);
                    } else if (battery == 255) {
                        holder.mTogBtn.setChecked(true);
                    }
                    // The bean in the tag is how the shared listener knows which device the toggle
                    // belongs to.
                    holder.mTogBtn.setTag(deviceBean);
                    holder.mTogBtn.setOnClickListener(onClickListener);
                } else {
                    // The label is non-empty at this point, so calling equals on it cannot throw.
                    String value = deviceBean.getLabel();
                    if (value.equals("Switch")) {
                        // For a "Switch" label, the user tag picks one of four named layouts. A
                        // null tag falls through to the socket layout below. A non-null tag that
                        // matches none of the four leaves the row with only its cleared texts and
                        // a hidden toggle.
                        String usertag = deviceBean.getUserTag();
                        if (usertag != null) {
                            if (usertag.equals("Feed Switch")) {
                                holder.tv_device_name.setText("喂食");
                                holder.tv_last_flag.setText("上次喂食:");
                                holder.tv_next_flag.setText("下次喂食:");
                                // Both time fields show the "unset" string resource, because this
                                // adapter fills in no actual times.
                                holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                                holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                                holder.mTogBtn.setVisibility(View.VISIBLE);
                                holder.tv_button.setVisibility(View.INVISIBLE);
                                if (battery == 0) {
                                    holder.mTogBtn.setChecked(false);
                                } else if (battery == 255) {
                                    holder.mTogBtn.setChecked(true);
                                }
                                holder.mTogBtn.setTag(deviceBean);
                                holder.mTogBtn.setOnClickListener(onClickListener);
                            } else if (usertag.equals("Water Switch")) {
                                holder.tv_device_name.setText("换水");
                                holder.tv_last_flag.setText("上次换水:");
                                holder.tv_next_flag.setText("下次换水:");
                                holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                                holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                                holder.mTogBtn.setVisibility(View.VISIBLE);
                                holder.tv_button.setVisibility(View.INVISIBLE);
                                if (battery == 0) {
                                    holder.mTogBtn.setChecked(false);
                                } else if (battery == 255) {
                                    holder.mTogBtn.setChecked(true);
                                }
                                holder.mTogBtn.setTag(deviceBean);
                                holder.mTogBtn.setOnClickListener(onClickListener);
                            } else if (usertag.equals("O2 Switch")) {
                                holder.tv_device_name.setText("氧气");
                                holder.tv_last_flag.setText("上次增氧:");
                                holder.tv_next_flag.setText("下次增氧:");
                                holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                                holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                                holder.mTogBtn.setVisibility(View.VISIBLE);
                                holder.tv_button.setVisibility(View.INVISIBLE);
                                if (battery == 0) {
                                    holder.mTogBtn.setChecked(false);
                                } else if (battery == 255) {
                                    holder.mTogBtn.setChecked(true);
                                }
                                holder.mTogBtn.setTag(deviceBean);
                                holder.mTogBtn.setOnClickListener(onClickListener);
                            } else if (usertag.equals("Light Switch")) {
                                holder.tv_device_name.setText("照明");
                                holder.tv_last_flag.setText("上次照明:");
                                holder.tv_next_flag.setText("下次照明:");
                                holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                                holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                                holder.mTogBtn.setVisibility(View.VISIBLE);
                                holder.tv_button.setVisibility(View.INVISIBLE);
                                if (battery == 0) {
                                    holder.mTogBtn.setChecked(false);
                                } else if (battery == 255) {
                                    holder.mTogBtn.setChecked(true);
                                }
                                holder.mTogBtn.setTag(deviceBean);
                                holder.mTogBtn.setOnClickListener(onClickListener);
                            }
                        } else {
                            //插座控制开关
                            holder.tv_device_name.setText("插座");
                            holder.tv_last_flag.setText("开关");
                            holder.tv_next_flag.setVisibility(View.GONE);
                            holder.tv_bottom_content.setVisibility(View.GONE);
                            holder.tv_top_content.setVisibility(View.GONE);
                            holder.tv_bottom_content.setVisibility(View.GONE);
                            holder.mTogBtn.setVisibility(View.VISIBLE);
                            holder.tv_button.setVisibility(View.INVISIBLE);
                            if (battery == 0) {
                                holder.mTogBtn.setChecked(false);
                            } else if (battery == 255) {
                                holder.mTogBtn.setChecked(true);
                            }
                            holder.mTogBtn.setTag(deviceBean);
                            holder.mTogBtn.setOnClickListener(onClickListener);
                        }
                    } else if (value.equals("Feed Switch")) {
                        holder.tv_device_name.setText("喂食");
                        holder.tv_last_flag.setText("上次喂食:");
                        holder.tv_next_flag.setText("下次喂食:");
                        holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                        holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                        holder.mTogBtn.setVisibility(View.VISIBLE);
                        holder.tv_button.setVisibility(View.INVISIBLE);
                        if (battery == 0) {
                            holder.mTogBtn.setChecked(false);
                        } else if (battery == 255) {
                            holder.mTogBtn.setChecked(true);
                        }
                        holder.mTogBtn.setTag(deviceBean);
                        holder.mTogBtn.setOnClickListener(onClickListener);
                    } else if (value.equals("Water Switch")) {
                        holder.tv_device_name.setText("换水");
                        holder.tv_last_flag.setText("上次换水:");
                        holder.tv_next_flag.setText("下次换水:");
                        holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                        holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                        holder.mTogBtn.setVisibility(View.VISIBLE);
                        holder.tv_button.setVisibility(View.INVISIBLE);
                        if (battery == 0) {
                            holder.mTogBtn.setChecked(false);
                        } else if (battery == 255) {
                            holder.mTogBtn.setChecked(true);
                        }
                        holder.mTogBtn.setTag(deviceBean);
                        holder.mTogBtn.setOnClickListener(onClickListener);
                    } else if (value.equals("O2 Switch")) {
                        holder.tv_device_name.setText("氧气");
                        holder.tv_last_flag.setText("上次增氧:");
                        holder.tv_next_flag.setText("下次增氧:");
                        holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                        holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                        holder.mTogBtn.setVisibility(View.VISIBLE);
                        holder.tv_button.setVisibility(View.INVISIBLE);
                        if (battery == 0) {
                            holder.mTogBtn.setChecked(false);
                        } else if (battery == 255) {
                            holder.mTogBtn.setChecked(true);
                        }
                        holder.mTogBtn.setTag(deviceBean);
                        holder.mTogBtn.setOnClickListener(onClickListener);
                    } else if (value.equals("Light Switch")) {
                        holder.tv_device_name.setText("照明");
                        holder.tv_last_flag.setText("上次照明:");
                        holder.tv_next_flag.setText("下次照明:");
                        holder.tv_top_content.setText(context.getString(R.string.listview_value_unset));
                        holder.tv_bottom_content.setText(context.getString(R.string.listview_value_unset));
                        holder.mTogBtn.setVisibility(View.VISIBLE);
                        holder.tv_button.setVisibility(View.INVISIBLE);
                        if (battery == 0) {
                            holder.mTogBtn.setChecked(false);
                        } else if (battery == 255) {
                            holder.mTogBtn.setChecked(true);
                        }
                        holder.mTogBtn.setTag(deviceBean);
                        holder.mTogBtn.setOnClickListener(onClickListener);
                    }
                }
            } else if (deviceBean.getFunctype() == 47) {
                double battery = deviceBean.getBasicvalue();
                holder.tv_device_name.setText(R.string.listview_devicelist_feeder_title);
                holder.tv_last_flag.setText("上次喂食:");
                holder.tv_next_flag.setText("下次喂食:");
                holder.tv_top_content.setText("未知");
                holder.tv_bottom_content.setText("未知");
                holder.mTogBtn.setVisibility(View.INVISIBLE);
                holder.tv_button.setVisibility(View.VISIBLE);
                // A basicvalue of 255 means feeding is in progress, so the button is disabled. Any
                // other value, for example 0, shows an enabled "喂食" button.
                if (battery == 255) {
                    holder.tv_button.setText("正在喂食");
                    holder.tv_button.setEnabled(false);
                } else {
                    holder.tv_button.setText("喂食");
                    holder.tv_button.setEnabled(true);
                }
                // The button carries the bean as its tag, as the toggles do, so the shared
                // listener can identify the feeder.
                holder.tv_button.setTag(deviceBean);
                holder.tv_button.setOnClickListener(onClickListener);
            }
            // The history icon gets the bean for every device found in the map, including
            // functypes that none of the branches above handle.
            holder.iv_history_list.setTag(deviceBean);
            holder.iv_history_list.setOnClickListener(onClickListener);
        }
        return convertView;
    }


    /**
     * Call this before refreshData, because a row keeps whatever listener was current when getView
     * last bound it.
     */
    public void setClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Stores the list that getOtherDevices returns as the key list and asks the ListView to rebind
     * its rows. The argument must not be null, because it is dereferenced directly.
     */
    public void refreshData(AquariumBean aquariumBean) {
        this.aquariumBean = aquariumBean;
        this.items = aquariumBean.getOtherDevices();
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so they are found once per inflated row.
     */
    static class ViewHolder {
        TextView tv_device_name;//设备类名称
        TextView tv_last_flag;//上次喂食或者照明等前标识
        /**
         * Shows the water-level state or the last-action time, depending on the device.
         */
        TextView tv_top_content;
        TextView tv_next_flag;//下次喂食或者照明等前标识
        /**
         * Shows the next-action time, and is hidden for water-level and socket rows.
         */
        TextView tv_bottom_content;
        ImageView iv_history_list;//历史列表
        ToggleButton mTogBtn;//控制开关
        TextView tv_button;//按钮，喂食等控制
    }
}
