package cn.quavonix.aq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.LvMenuItem;
import cn.quavonix.aq.util.SystemConstant;

import java.util.List;

/**
 * Rows of the box-detail drawer, drawn like the box-list drawer with the chosen row highlighted.
 * BoxDetailActivity acts on the row position carried in each row's tag. Mode 2: 0 All, 1..n the
 * aquariums, n+1 a divider, n+2 the settings heading, n+3 push messages, n+4 picture sharing, n+5
 * box settings. Mode 1: 0 the aquarium, 1 resource centre, 2 shop, 3 forum, 4 push messages,
 * 5 picture sharing, 6 box settings.
 */
public class BoxDetailMenuItemAdapter extends BoxListMenuItemAdapter {
    private Context mContext;
    private List<LvMenuItem> mItems;
    private int highLightIndex;

    public BoxDetailMenuItemAdapter(Context context, List<LvMenuItem> items) {
        super(context, items);
        mContext = context;
        mItems = items;
    }

    /**
     * Rebuilds the rows from the current mode and SystemConstant.aquariumList; a null list gives
     * no aquarium rows.
     */
    public void creatAquariumMenu() {
        mItems.clear();
        if (SystemConstant.MODE == 2) {
            mItems.add(new LvMenuItem(R.drawable.leftmenu_all, mContext.getString(R.string.boxdetail_leftmenu_all)));
            if (SystemConstant.aquariumList != null) {
                for (int i = 0; i < SystemConstant.aquariumList.size(); i++) {
                    mItems.add(new LvMenuItem(R.drawable.leftmenu_aquarium, SystemConstant.aquariumList.get(i).getTitle()));
                }
            }
            mItems.add(new LvMenuItem(0, ""));
            mItems.add(new LvMenuItem(0, mContext.getString(R.string.boxdetail_leftmenu_setting)));
        } else {
            mItems.add(new LvMenuItem(R.drawable.leftmenu_aquarium, mContext.getString(R.string.boxdetail_tab_current)));
            mItems.add(new LvMenuItem(R.drawable.resource_icon, mContext.getString(R.string.boxdetail_leftmenu_resource)));
            mItems.add(new LvMenuItem(R.drawable.market_icon, mContext.getString(R.string.boxdetail_leftmenu_shop)));
            mItems.add(new LvMenuItem(R.drawable.bbs_icon, mContext.getString(R.string.boxdetail_leftmenu_bbs)));
        }
        mItems.add(new LvMenuItem(R.drawable.leftmenu_push, mContext.getString(R.string.boxdetail_leftmenu_push)));
        mItems.add(new LvMenuItem(R.drawable.leftmenu_image_share, mContext.getString(R.string.boxdetail_leftmenu_image_share)));
        mItems.add(new LvMenuItem(R.drawable.leftmenu_hub_setting, mContext.getString(R.string.boxdetail_leftmenu_hub_setting)));
        notifyDataSetChanged();
    }

    public void setHighLightIndex(int index) {
        highLightIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(position == highLightIndex ? 0xFFE1F5FE : Color.TRANSPARENT);
        return view;
    }
}
