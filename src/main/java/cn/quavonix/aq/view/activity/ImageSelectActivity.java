/*
 * Lists every image path the media store returns, newest modification first, in a grid backed by
 * MyAdapter, and on the toolbar action uses the first entry of MyAdapter's shared selection list.
 * That selection list is static, so onCreate clears it before building the grid. The action
 * listener then either returns the path to the caller or starts a share chooser, and it finishes
 * the screen in both cases.
 */
package cn.quavonix.aq.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.customize.photosharelibrary.imageloader.MyAdapter;
import cn.quavonix.aq.view.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks one of the phone's pictures, newest first. With the int extra "flag" 2 (work log) the
 * path goes back as result 1002 with extra "imageurl"; without it (the drawer's share item) the
 * picture is handed to a share app.
 */
public class ImageSelectActivity extends BaseActivity {

    private final int WORKLOG = 2;
    private int flag;
    /**
     * Filled once in onCreate from the query and handed to the adapter; it is not refreshed while
     * the screen stays open.
     */
    private ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        flag = getIntent().getIntExtra("flag", 0);
        setBar();

        // Only the DATA column is requested, so column 0 of each row is the file path. A null
        // cursor leaves images empty, and the grid then shows tv_empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }

        // The selection is static in MyAdapter; a new picker starts with none.
        MyAdapter.mSelectedImage.clear();
        GridView gvImage = (GridView) findViewById(R.id.gv_image_select);
        gvImage.setEmptyView(findViewById(R.id.tv_empty));
        gvImage.setAdapter(new MyAdapter(this, images, R.layout.gridview_image_select, null));
    }

    private void setBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.toolbar_back);
        toolbar.setTitle(getString(R.string.activity_image_select_title));
        setSupportActionBar(toolbar);
        // Menu clicks go through this toolbar listener rather than onOptionsItemSelected, and the
        // listener does not check which item was pressed.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // With nothing selected, the screen stays open and only a toast is shown.
            if (MyAdapter.mSelectedImage.isEmpty()) {
                showToast(getString(R.string.activity_image_select_none));
                return true;
            }
            // Only the first selected path is used, even when more than one is selected.
            String path = MyAdapter.mSelectedImage.get(0);
            if (flag == WORKLOG) {
                Intent intent = new Intent();
                intent.putExtra("imageurl", path);
                // The caller receives this only through startActivityForResult with flag 2. Any
                // other flag value, including the default 0, takes the share branch.
                setResult(1002, intent);
            } else {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.activity_image_select_share)));
            }
            // Finishing right after startActivity still lets the chooser open; in the work log
            // case it delivers the result set above.
            finish();
            return true;
        }
    };
}
