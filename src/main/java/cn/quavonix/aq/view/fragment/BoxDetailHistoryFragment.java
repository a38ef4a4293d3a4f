/*
 * Lists the devices of one aquarium and opens a history chart for a tapped device. onResume
 * refreshes the adapter from the bean given by setAquarium and skips this while none is set. A row
 * tap maps the row position to a device address, looks up the DeviceBean in
 * SystemConstant.deviceBeanHashMap and posts it to mHandler. The handler then starts the chart
 * activity with the device and the connection's uid.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.adapter.HistoryDeviceListAdapter;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.DeviceBean;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.DeviceHistoryDataChartsActivity;

import com.tutk.p2p.ConnectionEntity;

/**
 * 箱子具体界面第二个历史数据信息界面
 */
public class BoxDetailHistoryFragment extends BaseFragment {
	
	/**
	 * Message code for a device tap; the DeviceBean travels in msg.obj.
	 */
	private final int DEVICES = 2;

	private ListView lv_device_item;
	private HistoryDeviceListAdapter historyDeviceListAdapter;
	private View view;
	private boolean isModify = false;
	
	/**
	 * 标题栏的Menu
	 */
	private Menu menus;
	private Toolbar toolbar;
	
	/**
	 * 当前正在查看的箱子的Bean
	 */
	private AquariumBean aquariumBean;
	/**
	 * 每个箱子的ConnectionEntity，用于进行P2P链接
	 */
	private ConnectionEntity connectionEntity;


	public BoxDetailHistoryFragment() {
	}

	public void setConnectionEntity(ConnectionEntity connectionEntity) {
		this.connectionEntity = connectionEntity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_history,container,false);
		lv_device_item = (ListView) view.findViewById(R.id.lv_device_item);
		historyDeviceListAdapter = new HistoryDeviceListAdapter(getActivity());
		historyDeviceListAdapter.setOnclickListener(mDeletOnClickListener);
		lv_device_item.setOnItemClickListener(onItemClickListener);
		lv_device_item.setAdapter(historyDeviceListAdapter);
		setHasOptionsMenu(true);
		setBar();
		return view;
	}
	
	private void setBar() {
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        // Takes over the activity toolbar's item clicks from any listener a previous fragment set.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
	}
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Every item is reported as handled and nothing else happens.
            return true;
        }
    };
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the history menu with the activity's inflater; the reference is kept in menus.
		getActivity().getMenuInflater().inflate(R.menu.menu_history, menu);
		menus = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	public void setAquarium(AquariumBean aquarium) {
		this.aquariumBean = aquarium;
	}
	
	@Override
	public void onResume() {
		// Asks the activity to rebuild its options menu so this fragment's menu replaces the
		// previous page's menu.
		getActivity().invalidateOptionsMenu();
		// Without a bean the list keeps whatever it showed before.
		if(aquariumBean!=null)
		historyDeviceListAdapter.refreshData(aquariumBean);
		super.onResume();
	}

	private View.OnClickListener mDeletOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	
	//处理设备点击后跳转至历史数据图表界面的消息
	private Handler mHandler = new Handler(){
		// Reads the DeviceBean from msg.obj and opens its chart.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DEVICES:
				DeviceBean deviceBean = (DeviceBean)msg.obj;
				switchChartActivity(deviceBean);
				break;
			}
		};
	};
	
	
	/**
	 * 跳转至历史数据表图信息界面
	 */
	private void switchChartActivity(DeviceBean deviceBean) {
		Intent intent = new Intent(getActivity(),DeviceHistoryDataChartsActivity.class);
		intent.putExtra("device", deviceBean);
		// The uid comes from the entity given by setConnectionEntity, so that call must come
		// before a device is tapped.
		intent.putExtra("uid", connectionEntity.getUid());
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	/**
	 * 水箱设备点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row position is used directly as an index into the bean's device list, so the
			// adapter must list devices in that order. An address missing from the map has no
			// history to show.
			String address = (String) aquariumBean.getDeivices().get(position);
			DeviceBean deviceBean = SystemConstant.deviceBeanHashMap.get(address);
			if (deviceBean == null) {
				return;
			}
			Message msg = mHandler.obtainMessage();
			msg.what = DEVICES;
			msg.obj = deviceBean;
			mHandler.sendMessage(msg);
		}
	};

}
