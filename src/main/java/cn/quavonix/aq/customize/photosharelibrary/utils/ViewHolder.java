/*
 * Keeps a row view, a cache of its child views by id and the row's current position. The row
 * carries the holder as its tag, so a recycled row leads back to its holder. get either inflates a
 * new row or reuses the tagged holder and updates its position, and the setters find views through
 * the cache. setImageByUrl hands decoding to a shared two-thread pool and posts the result back to
 * the view's thread.
 */
package cn.quavonix.aq.customize.photosharelibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.quavonix.aq.util.ImageComTools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the views of one item of a CommonAdapter, found once by id, and the item's position.
 */
public class ViewHolder {

    /**
     * Shared by every holder, so at most two files decode at once and later requests wait in the
     * queue.
     */
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);

    private final SparseArray<View> mViews = new SparseArray<View>();
    private int mPosition;
    private View mConvertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // The parent supplies layout params, and attachToRoot is false because the ListView adds
        // the row itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // Expects a recycled view inflated by this class, whose tag is its holder. Any other tag
        // makes the cast fail.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // Caches the found view so that later binds of the same row skip findViewById.
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Decodes the picture file off the main thread and shows it, unless the view has been bound
     * to another path in the meantime.
     */
    public ViewHolder setImageByUrl(int viewId, final String path) {
        final ImageView view = getView(viewId);
        // The path put in the tag is the token the posted task compares. It overwrites any other
        // tag the ImageView had.
        view.setTag(path);
        loader.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. A null result leaves the view's current image as it was.
                final Bitmap bitmap = ImageComTools.scaleBitmap(path, 200);
                // post moves the check and setImageBitmap onto the view's UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
        return this;
    }

    public int getPosition() {
        return mPosition;
    }
}
