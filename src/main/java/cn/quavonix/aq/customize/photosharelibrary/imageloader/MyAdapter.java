/*
 * Grid adapter over image paths that lets the user pick a single image, with the selection shared
 * through static lists. Each bind resets the item's look, resolves its full path, shows it as
 * selected if that path is stored, and attaches a click listener that toggles the selection.
 * Selecting a new image first resets every holder recorded in holders and empties both lists, so
 * only one image looks and counts as selected. Items holding a slash are used as full paths; other
 * items are names joined to the directory passed in.
 */
package cn.quavonix.aq.customize.photosharelibrary.imageloader;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.photosharelibrary.utils.CommonAdapter;
import cn.quavonix.aq.customize.photosharelibrary.utils.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MyAdapter extends CommonAdapter<String> {
	private String mDirPath;

	/**
	 * Static, so every adapter instance shares it and it outlives any one adapter; it stores full
	 * paths, and the click handlers below leave it with at most one entry.
	 */
	public static List<String> mSelectedImage = new LinkedList<String>();

	/**
	 * Holders whose views currently show the selected icon and dim overlay, kept so that choosing
	 * another image can reset their looks before the lists are cleared.
	 */
	private static List<ViewHolder> holders = new ArrayList<ViewHolder>();

	private View.OnClickListener onClickListener;

	private Context mContext;

	public void setOnclickListener(View.OnClickListener onclickListener) {
		onClickListener = onclickListener;
	}

	public MyAdapter(Context context, List<String> mDatas, int itemLayoutId,
			String dirPath) {
		super(context, mDatas, itemLayoutId);
		mDirPath = dirPath;
		mContext = context;
	}



	/**
	 * Resets the placeholder image and the unselected icon first, so a holder that showed another
	 * item does not keep that item's look before this item's state is applied.
	 */
	public void convert(final ViewHolder helper, final  String item) {
		System.out.println("item="+item);

		// 设置no_pic
		helper.setImageResource(R.id.id_item_image, R.drawable.pictures_no);
		// 设置no_selected
		helper.setImageResource(R.id.id_item_select,
				R.drawable.picture_unselected);


			// A slash marks a full path; otherwise the key is the directory joined with the name,
			// e.g. dirPath /sdcard/DCIM and item a.jpg give /sdcard/DCIM/a.jpg, and that joined
			// form is what mSelectedImage stores.
			if (item.contains("/")) {
				helper.setImageByUrl(R.id.id_item_image, item);
				final ImageView mImageView = helper.getView(R.id.id_item_image);
				final  ImageView mSelect = helper.getView(R.id.id_item_select);

				// Clears an overlay left from an earlier binding before selection is checked.
				mImageView.setColorFilter(null);
				// 已选中的图片显示选中状态
				if (mSelectedImage.contains(item)) {
					mSelect.setImageResource(R.drawable.pictures_selected);
					// A semi-transparent black filter dims the selected image on top of the
					// selected icon.
					mImageView.setColorFilter(Color.parseColor("#77000000"));

					System.out.println("help="+helper.getPosition());

					// The contains check stops a holder that is bound again from being recorded
					// twice.
					if (!holders.contains(helper)) {
						holders.add(helper);
					}
				}

				// 设置ImageView的点击事件
				mImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 已经选择过该图片
						if (mSelectedImage.contains(item)) {
							mSelectedImage.remove(item);
							mSelect.setImageResource(R.drawable.picture_unselected);
							mImageView.setColorFilter(null);
							holders.remove(helper);
						} else
						// 未选择该图片
						{
							// Undoes the look of every recorded holder before replacing the
							// selection, so the earlier choice stops looking selected even when
							// its item is elsewhere in the grid.
							for (int i = 0; i < holders.size(); i++) {
								((ImageView) holders.get(i).getView(
										R.id.id_item_image)).setColorFilter(null);
								((ImageView) holders.get(i).getView(
										R.id.id_item_select))
										.setImageResource(R.drawable.picture_unselected);
							}
							holders.clear();
							mSelectedImage.clear();
							mSelectedImage.add(item);
							mSelect.setImageResource(R.drawable.pictures_selected);
							mImageView.setColorFilter(Color.parseColor("#77000000"));
							holders.add(helper);
						}

					}

				});
			}else {


				// Same flow as the branch above, except that every lookup, removal and stored key
				// uses the directory-joined path.
				helper.setImageByUrl(R.id.id_item_image, mDirPath+"/"+item);
				final ImageView mImageView = helper.getView(R.id.id_item_image);
				final  ImageView mSelect = helper.getView(R.id.id_item_select);

				mImageView.setColorFilter(null);
				// 已选中的图片显示选中状态
				if (mSelectedImage.contains(mDirPath+"/"+item)) {
					mSelect.setImageResource(R.drawable.pictures_selected);
					mImageView.setColorFilter(Color.parseColor("#77000000"));

					System.out.println("help="+helper.getPosition());

					if (!holders.contains(helper)) {
						holders.add(helper);
					}
				}

				// 设置ImageView的点击事件
				mImageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 已经选择过该图片
						if (mSelectedImage.contains(mDirPath+"/"+item)) {
							mSelectedImage.remove(mDirPath+"/"+item);
							mSelect.setImageResource(R.drawable.picture_unselected);
							mImageView.setColorFilter(null);
							holders.remove(helper);
						} else
						// 未选择该图片
						{
							for (int i = 0; i < holders.size(); i++) {
								((ImageView) holders.get(i).getView(
										R.id.id_item_image)).setColorFilter(null);
								((ImageView) holders.get(i).getView(
										R.id.id_item_select))
										.setImageResource(R.drawable.picture_unselected);
							}
							System.out.println("add");
							holders.clear();
							mSelectedImage.clear();
							mSelectedImage.add(mDirPath + "/" + item);
							mSelect.setImageResource(R.drawable.pictures_selected);
							mImageView.setColorFilter(Color.parseColor("#77000000"));
							holders.add(helper);
						}
					}
				});
			}

	}
	/**
	 * Any message it receives shows the same short toast, whatever the message holds.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(mContext, "您已选择了一张图片", Toast.LENGTH_SHORT)
					.show();
		};
	};

}
