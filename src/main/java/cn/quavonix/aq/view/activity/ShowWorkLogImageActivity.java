/*
 * Shows one image, loaded from the path in the "url" extra, in a zoomable view, and hands that
 * path back to the caller with result code 1003 when a toolbar menu item is tapped.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.ZoomImageView;
import cn.quavonix.aq.util.ImageComTools;
import cn.quavonix.aq.view.activity.base.BaseActivity;

public class ShowWorkLogImageActivity extends BaseActivity {
    private final int EXIT = 0;
    private Toolbar toolbar;
    private ZoomImageView zoomImageView;
    private TextView tvTile;

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_worklog_image);
        setBar();
        url = getIntent().getStringExtra("url");
        Bitmap rawBitmap = ImageComTools.scaleBitmap(url, 640);
        zoomImageView = (ZoomImageView) findViewById(R.id.ziv);
        // scaleBitmap can return null, in which case the view is left without an image.
        if (rawBitmap != null) {
            zoomImageView.setImageBitmap(rawBitmap);
        }
    }

    private void setBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        // The back arrow goes through mHandler's EXIT message to exit(), and no result is set on
        // that path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(EXIT);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater();
        getMenuInflater().inflate(R.menu.menu_work_log_image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles only EXIT; any other message code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EXIT:
                    exit();
                    break;
            }
        }
    };
    /**
     * Every menu item does the same thing: the launching intent is reused as the result data with
     * url put back, code 1003 is set and the screen finishes.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            Intent intent = getIntent();
            intent.putExtra("url", url);
            setResult(1003, intent);
            finish();
            return true;
        }

    };
}
