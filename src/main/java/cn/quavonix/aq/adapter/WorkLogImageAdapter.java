/*
 * Shows the picture paths of a work log as a grid of images, with an extra "add picture" cell
 * while fewer pictures than the allowed number are present. size is the number of pictures allowed
 * and is capped at maxSize (9) when getCount runs; that call also cuts urls down to its first 9
 * entries. getItem and getView both treat position urls.size() as the placeholder cell whenever
 * there are fewer pictures than size.
 */
package cn.quavonix.aq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.util.ImageComTools;

import java.util.ArrayList;

public class WorkLogImageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<String> urls;

	/**
	 * The number of pictures allowed; with the default of 1 the grid shows either the single
	 * placeholder cell or one picture.
	 */
	private int size = 1;
	private int maxSize = 9;

	public WorkLogImageAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		urls = new ArrayList<String>();
	}

	public WorkLogImageAdapter(Context context, int size) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		urls = new ArrayList<String>();
		this.size = size;
	}

	@Override
	public int getCount() {
		// Both caps are applied here rather than when values are set, so they take effect the next
		// time the view asks for the count.
		if (size > maxSize) {
			size = 9;
		}
		if (urls.size() > maxSize) {
			ArrayList<String> urls_ = new ArrayList<String>();
			for (int i = 0; i < 9; i++) {
				urls_.add(urls.get(i));
			}
			urls = urls_;
		}
		// For example, with size 3: two urls give 3 cells, the last being the placeholder, while
		// three urls give 3 cells with no placeholder.
		return urls.size() < size ? urls.size() + 1 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the placeholder cell, so callers must check for null before using the
		// item as a path.
		return urls.size() < size ? position >= urls.size() ? null : urls.get(position) : urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.gridview_worklog_image, null);
			holder.ivWorkLogPic = (ImageView) convertView.findViewById(R.id.iv_work_log_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The extra cell after the last picture shows the "add picture" placeholder
		if (size > urls.size() && position == urls.size()) {
			holder.ivWorkLogPic.setImageResource(R.drawable.share_pic);
		} else {
			// Each picture is decoded from its path by ImageComTools.scaleBitmap with 640 every
			// time the cell is bound.
			Bitmap bitmap = ImageComTools.scaleBitmap(urls.get(position), 640);
			holder.ivWorkLogPic.setImageBitmap(bitmap);

		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivWorkLogPic;
	}

	public void addUrl(String url) {
		urls.add(url);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first entry equal to the path; nothing changes if it is absent.
	 */
	public void removeUrl(String url) {
		urls.remove(url);
		notifyDataSetChanged();
	}

	/**
	 * Unlike addUrl this does not redraw, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void addUrls(ArrayList<String> urls_) {
		urls.addAll(urls_);
	}
}
