/*
 * Lists an aquarium's scenes, one row per SceneBean, and toggles the rows between normal mode,
 * which shows control and info views, and modify mode, which shows modify and delete views. The
 * scene list is read from the AquariumBean at construction and again on refresh, and the adapter
 * keeps that list by reference. All four clickable views of a row are tagged with their SceneBean
 * and share one listener, so the listener reads the clicked view's tag to find the scene.
 * startModify switches the mode and redraws every row.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.SceneBean;

import java.util.ArrayList;

public class SceneListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount returns 0 when the aquarium has no scene list. The wildcard type
	 * means getView must cast each element to SceneBean.
	 */
	private ArrayList<?> sceneList = new ArrayList<Object>();
	private LayoutInflater mInflater;
	private AquariumBean aquariumBean;
	private View.OnClickListener onModifyClickListener;

	/**
	 * True while the list is in modify mode.
	 */
	private boolean startModify;

	/**
	 * The aquariumBean must not be null because its scene list is read here; a null scene list
	 * leaves the empty default in place.
	 */
	public SceneListAdapter(Context context, AquariumBean aquariumBean) {
		this.context = context;
		this.aquariumBean = aquariumBean;
		this.mInflater = LayoutInflater.from(context);
		if (aquariumBean.getSceneList() != null) {
			this.sceneList = aquariumBean.getSceneList();
		}
	}

	public AquariumBean getAquariumBean() {
		return aquariumBean;
	}

	/**
	 * Only swaps the reference; the rows still show the old list until refresh is called.
	 */
	public void setAquariumBean(AquariumBean aquariumBean) {
		this.aquariumBean = aquariumBean;
	}

	@Override
	public int getCount() {
		return sceneList.size();
	}

	@Override
	public Object getItem(int position) {
		return sceneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.listview_scene_list, null);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvNoItem = (TextView) convertView.findViewById(R.id.tv_noitem);
			holder.tvControl = (TextView) convertView
					.findViewById(R.id.tv_control);

			holder.rlChild = (RelativeLayout) convertView
					.findViewById(R.id.rl_child);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_info);

			holder.rlBackground = (RelativeLayout) convertView
					.findViewById(R.id.rl_background);
			holder.tvModify = (TextView) convertView
					.findViewById(R.id.tv_modify);
			holder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset on every bind because a recycled row may carry visibility left from an earlier
		// use.
		holder.rlChild.setVisibility(View.VISIBLE);
		holder.tvNoItem.setVisibility(View.INVISIBLE);

		SceneBean sceneBean = (SceneBean) sceneList.get(position);

		holder.ivIcon.setImageResource(R.drawable.rule_on);
		
		holder.tvTitle.setText(sceneBean.getTitle());

		// The tags let one shared listener find the scene behind whichever of the four views was
		// clicked.
		holder.tvModify.setTag(sceneBean);
		holder.tvDelete.setTag(sceneBean);
		holder.tvControl.setTag(sceneBean);
		holder.tvInfo.setTag(sceneBean);
		
		// Listeners are attached only when rows are bound, so a listener set after the list is
		// shown reaches a row only when that row is redrawn.
		if (onModifyClickListener != null) {
			holder.tvDelete.setOnClickListener(onModifyClickListener);
			holder.tvModify.setOnClickListener(onModifyClickListener);
			holder.tvControl.setOnClickListener(onModifyClickListener);
			holder.tvInfo.setOnClickListener(onModifyClickListener);
		}

		
		// Modify mode hides control and info entirely (GONE, taking no space) and shows modify and
		// delete; normal mode does the reverse.
		if (startModify) {
			holder.tvDelete.setVisibility(View.VISIBLE);
			holder.tvModify.setVisibility(View.VISIBLE);
			holder.tvControl.setVisibility(View.GONE);
			holder.tvInfo.setVisibility(View.GONE);
		} else {
			holder.tvDelete.setVisibility(View.GONE);
			holder.tvModify.setVisibility(View.GONE);
			holder.tvControl.setVisibility(View.VISIBLE);
			holder.tvInfo.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Call this method when start modify or reverse.
	 * 
	 * @param startModify
	 */
	public void startModify(boolean startModify) {
		this.startModify = startModify;
		notifyDataSetChanged();
	}
	
	/**
	 * If the bean now returns null the previous list is kept, so the rows stay as they were
	 * instead of emptying.
	 */
	public void refresh() {
		if (aquariumBean.getSceneList() != null) {
			sceneList = aquariumBean.getSceneList();
		}
		notifyDataSetChanged();
	}

	/**
	 * Static holder cached on each row via setTag; rlBackground is looked up but never changed in
	 * getView.
	 */
	static class ViewHolder {
		RelativeLayout rlChild;
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvInfo;
		RelativeLayout rlBackground;
		TextView tvModify;
		TextView tvControl;
		TextView tvDelete;
		TextView tvNoItem;
	}

	/**
	 * Should be set before the list is first drawn; see the binding step in getView.
	 */
	public void setOnModifyClickListener(View.OnClickListener onModifyClickListener) {
		this.onModifyClickListener = onModifyClickListener;
	}
}
