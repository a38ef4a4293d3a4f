/*
 * Hosts a three-tab page of rule, schedule and scene child fragments for one aquarium, with a
 * toolbar menu to add items or toggle edit mode. onCreateView builds the views, the pager and the
 * sliding underline. onResume loads the three lists into SystemConstant, fetching them over the
 * ConnectionEntity only when any is null, and then posts LOADINGOVER so every child refreshes on
 * the handler's thread. Toolbar and popup clicks do not act directly: they post message codes to
 * mHandler, which opens the popup or starts an add activity with the aquarium id. Loading and
 * navigation read the entity and bean given by setConnectionEntity and setAquarium.
 */
package cn.quavonix.aq.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.customize.AddAutoPopupWindow;
import cn.quavonix.aq.manager.RuleManager;
import cn.quavonix.aq.manager.SceneManager;
import cn.quavonix.aq.manager.ScheduleManager;
import cn.quavonix.aq.util.SystemConstant;
import cn.quavonix.aq.view.activity.AddActionActivity;
import cn.quavonix.aq.view.activity.RuleActivity;
import cn.quavonix.aq.view.activity.SceneActivity;

import com.tutk.p2p.ConnectionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 箱子的自动化界面的采集信息界面
 */
public class BoxDetailAutoFragment extends BaseFragment {
	
	/**
	 * Message codes handled by mHandler; getData sends the literal 0, which is LOADINGOVER.
	 */
	private final int LOADINGOVER = 0;
	private final int SHOWADDPOPUPWINDOW=1;
	private final int ADDRULE = 2;
	private final int ADDSCENCE = 3;
	private final int ADDSHCEDULE = 4;
	private final int MODIFYRULE = 5;
	private final int MODIFYSCENE = 6;
	private final int DATACHANGE = 7;
	private final int DELETESCENE = 8;
	private final int MODIFYSCHEDULE = 9;
	private View view;
	/**
	 * Edit-mode flag flipped by the edit menu item and pushed to every child through startModify.
	 */
	public boolean isModify = false;
	
	/**
	 * 标题栏的Menu
	 */
	private Menu menus;
	private Toolbar toolbar;
	
	/**
	 * 用于显示每个tab的ImageView
	 */
	private ImageView tab_line;
	/**
	 * 每个箱子的ConnectionEntity，用于进行P2P链接
	 */
	private ConnectionEntity connectionEntity;

	private LinearLayout table1_column;
	private LinearLayout table2_column;
	private LinearLayout table3_column;
	private TextView tv_table1;
	private TextView tv_table2;
	private TextView tv_table3;
	private FragmentPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private AddAutoPopupWindow addAutoPopupWindow;
	
	/**
	 * Children in tab order: rule at 0, schedule at 1, scene at 2; the pager, the tab labels, the
	 * tab clicks and the underline maths all rely on this order.
	 */
	private List<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	
	/**
	 *标识当前退出的fragment的标识，包括scene，rule，schedule
	 */
	private String flag = "rule";

	
	/**
	 * Listenner在viewpager滑动的第一个位置
	 */
	private int currentIndex;
	/**
	 * Display width in pixels, set in initTabLine; each tab and the underline take a third of it.
	 */
	private int screenWidth;
	
	/**
	 * 当前正在查看的箱子的Bean
	 */
	private AquariumBean aquariumBean;
	

	public BoxDetailAutoFragment() {
		
	}

	/**
	 * Returns the bean set by setAquarium, or null before that call.
	 */
	public AquariumBean getAquariumBean() {
		return aquariumBean;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_auto,container,false);
		// Lets onCreateOptionsMenu run, which stores the menu that the edit toggle later changes.
		setHasOptionsMenu(true);
		initComomnView(view);
		initTabLine(view);
		
		BoxDetailRuleFragment boxDetailRuleFragment = new BoxDetailRuleFragment();
		BoxDetailScheduleFragment boxDetailScheduleFragment = new BoxDetailScheduleFragment();
		BoxDetailSceneFragment boxDetailSceneFragment = new BoxDetailSceneFragment();
		// When the view is rebuilt the list already holds the first three children, so the
		// instances made just above are dropped and the pager keeps serving the originals.
		if (mFragments.isEmpty()) {
			mFragments.add(boxDetailRuleFragment);
			mFragments.add(boxDetailScheduleFragment);
			mFragments.add(boxDetailSceneFragment);
		}
		// FragmentPagerAdapter keeps the pages it got from getItem; the overrides below only call
		// through to the base class.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return super.instantiateItem(container, position);
			}
			
			@Override
			public Parcelable saveState() {
				return super.saveState();
			}

			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
			}

			@Override
			public long getItemId(int position) {
				return super.getItemId(position);
			}
		};
		
		// initListener installs mAdapter on the pager, so it must run after the adapter is
		// assigned.
		initListener();
		setBar();
		return view;
	}
	
	/**
	 * 初始化标题栏
	 */
	private void setBar() {
		// The toolbar belongs to the host activity, so this replaces any item-click listener an
		// earlier fragment set on it.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
	}
	private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            switch(id){
                //显示添加弹窗
                case R.id.action_add_auto:
                	// Goes through the handler rather than opening the popup here; handleMessage
                	// then builds and shows it.
                	mHandler.sendEmptyMessage(SHOWADDPOPUPWINDOW);
                	break;
                case R.id.action_edit_auto:
                	// Each press flips the mode; in edit mode the add item is hidden and the edit
                	// item shows the exit text, and the next press restores both.
                	isModify = ! isModify;
					for (BaseFragment base : mFragments) {
						base.startModify(isModify);
					}
					if(isModify){
						//进入修改界面
						menus.findItem(R.id.action_add_auto).setVisible(false);
						menus.findItem(R.id.action_edit_auto).setTitle(R.string.action_exit_edit);
                	}else{
                		menus.findItem(R.id.action_add_auto).setVisible(true);
                		menus.findItem(R.id.action_edit_auto).setTitle(R.string.action_enter_edit);
                	}
                	break;
            }
            // Returning true marks every menu click as handled, including ids with no case.
            return true;
        }
    };
	
	
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is kept in menus because the edit toggle finds the add and edit items in it.
		getActivity().getMenuInflater().inflate(R.menu.menu_auto, menu);
		menus = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}

	

	private void initComomnView(View view) {
		table1_column = (LinearLayout) view.findViewById(R.id.table1_column);
		table1_column.setOnClickListener(mBtnOnClickListener);
		
		table2_column = (LinearLayout) view.findViewById(R.id.table2_column);
		table2_column.setOnClickListener(mBtnOnClickListener);
		
		table3_column = (LinearLayout) view.findViewById(R.id.table3_column);
		table3_column.setOnClickListener(mBtnOnClickListener);
		
		tv_table1 = (TextView) view.findViewById(R.id.tv_table1);
		tv_table2 = (TextView) view.findViewById(R.id.tv_table2);
		tv_table3 = (TextView) view.findViewById(R.id.tv_table3);
		
		mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
		
		tv_table1.setText(R.string.fragment_auto_rule);
		tv_table2.setText(R.string.fragment_auto_schedule);
		tv_table3.setText(R.string.fragment_auto_scene);
		
	}

	private void initListener() {
		mViewPager.setAdapter(mAdapter);
		// onPageSelected colours the chosen label and records currentIndex, which onPageScrolled
		// uses as the page the drag began from.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					tv_table1.setTextColor(getResources().getColor(R.color.font_lightblue));
					break;
				case 1:
					tv_table2.setTextColor(getResources().getColor(R.color.font_lightblue));
					break;
				case 2:
					tv_table3.setTextColor(getResources().getColor(R.color.font_lightblue));
					break;
				}
				currentIndex = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
				// The underline follows the finger: dragging right from page 0 with screenWidth
				// 1080 and offset 0.5 gives leftMargin 0.5*360 + 0 = 180.
				if (currentIndex==0 && position == 0) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tab_line.getLayoutParams();
					lp.leftMargin = (int)(positionOffset * ((screenWidth * 1.0)/3) + currentIndex*(screenWidth/3));
					tab_line.setLayoutParams(lp);
				} else if (currentIndex==1 && position == 0) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tab_line.getLayoutParams();
					lp.leftMargin = (int)(-(1-positionOffset)*((screenWidth * 1.0)/3)+ currentIndex*(screenWidth/3));
					tab_line.setLayoutParams(lp);
				} else if (currentIndex==1 && position == 1) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tab_line.getLayoutParams();
					lp.leftMargin = (int)(positionOffset * ((screenWidth * 1.0)/3) + currentIndex*(screenWidth/3));
					tab_line.setLayoutParams(lp);
				} else if (currentIndex==2 && position == 1) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tab_line.getLayoutParams();
					lp.leftMargin = (int)(-(1-positionOffset)*((screenWidth * 1.0)/3)+ currentIndex*(screenWidth/3));
					tab_line.setLayoutParams(lp);
				} 
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// Page 0 is highlighted directly here so the first tab starts coloured before any page
		// change.
		mViewPager.setCurrentItem(0);
		tv_table1.setTextColor(getResources().getColor(R.color.font_lightblue));
	}
	/**
	 * Whites all three labels so onPageSelected can then highlight only the selected one.
	 */
	protected void resetTextView() {
		tv_table1.setTextColor(getResources().getColor(R.color.white));
		tv_table2.setTextColor(getResources().getColor(R.color.white));
		tv_table3.setTextColor(getResources().getColor(R.color.white));
		
	}

	/**
	 * 初始化图片移动下划线
	 */
	private void initTabLine(View view) {
		tab_line = (ImageView) view.findViewById(R.id.tab_line);
		DisplayMetrics outMetrics = new DisplayMetrics();  
		getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);  
		screenWidth = outMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tab_line.getLayoutParams();
		// The underline is one tab wide; with a 1080-pixel screen it is 360.
		lp.width = screenWidth/3;
		tab_line.setLayoutParams(lp);
	}

	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab header jumps the pager to its page; onPageSelected then recolours the
			// labels.
			switch (v.getId()) {
			case R.id.table1_column:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.table2_column:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.table3_column:
				mViewPager.setCurrentItem(2);
				break;
			}
		}
	};
	

	/**
	 * Stored for getData, which hands it to each manager's List call.
	 */
	public void setConnectionEntity(ConnectionEntity connectionEntity) {
		this.connectionEntity = connectionEntity;
	}
	
	/**
	 * Called from onResume, so the lists are checked again on every resume.
	 */
	private void getData(){
		// The scene, schedule and rule lists are checked. When all are present no request is made,
		// and the children refresh straight from the cached lists.
		if(SystemConstant.scheduleList!=null&&SystemConstant.sceneList!=null&&SystemConstant.ruleList!=null){
			// 0 is LOADINGOVER, so the children refresh and hideLoadingDialog runs even though no
			// dialog was shown in this branch.
			mHandler.sendEmptyMessage(0);
		}else{
			// Fetches run on a new thread; each result lands in a shared SystemConstant list,
			// replaced only when ret is 0, so a failed fetch leaves that list as it was.
			showLoadingDialog(getActivity());
			new Thread(new Runnable() {
				@Override
				public void run() {
					SceneManager.getInstance().List(connectionEntity, new SceneManager.ListCallBack() {
						@Override
						public void onListResponseCallBack(int ret, ArrayList<Object> childList) {
							if(ret == 0){
								SystemConstant.sceneList = childList;
								System.out.println("");
							}
						}
					},10);
					ScheduleManager.getInstance().List(connectionEntity, new ScheduleManager.ListCallBack() {
						@Override
						public void onListResponseCallBack(int ret, ArrayList<Object> childList) {
							if(ret == 0){
								SystemConstant.scheduleList = childList;
							}
						}
					},20);
					RuleManager.getInstance().List(connectionEntity, new RuleManager.ListCallBack() {
						@Override
						public void onListResponseCallBack(int ret, ArrayList<Object> childList) {
							if(ret == 0){
								SystemConstant.ruleList = childList;
							}
							// Sent from the rule callback whatever ret is, so the dialog is hidden
							// even when the rule fetch fails; going through mHandler moves child
							// refresh onto the handler's thread.
							mHandler.sendEmptyMessage(LOADINGOVER);
						}
					},30);
				}
			}).start();
		}
	}

	@Override
	public void onResume() {
		// getData runs before super.onResume.
		getData();
		super.onResume();
	}
	
	//处理数据加载完成、弹窗显示及界面跳转的消息
	private Handler mHandler = new Handler(){
		// Runs on the looper of the thread that created the fragment; DATACHANGE reruns onResume
		// so getData loads again, and LOADINGOVER refreshes each child then hides the dialog.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWADDPOPUPWINDOW:
				initMyPopupWindow();
				break;
			case ADDRULE:
				switchAddRule();
				break;
			case ADDSCENCE:
				switchAddScene();
				break;
			case ADDSHCEDULE:
				switchAddSchedule();
				break;
			case DATACHANGE:
				onResume();
				break;
			case LOADINGOVER:
				for (BaseFragment base : mFragments) {
					base.refresh();
				}
				hideLoadingDialog();
				break;
			}
		};

		private void switchModifyRule() {
			Intent intent = new Intent(getActivity(), RuleActivity.class);
			intent.putExtra("aquarium", aquariumBean);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

		// 跳转至添加规则界面
		private void switchAddRule() {
			// flag records which kind of item is being added; for rules it is also passed to
			// RuleActivity, next to the aquarium id.
			flag = "rule";
			Intent intent = new Intent(getActivity(), RuleActivity.class);
			intent.putExtra("aquarium", aquariumBean.getId());
			intent.putExtra("flag", flag);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}

		// 跳转至添加场景界面
		private void switchAddScene(){
			flag = "scene";
			Intent intent = new Intent(getActivity(), SceneActivity.class);
			// Scene adds get only the aquarium id, with no flag.
			intent.putExtra("aquarium", aquariumBean.getId());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			
		}
		
		// 跳转至添加定时任务界面
		private void switchAddSchedule(){
			flag = "schedule";
			Intent intent = new Intent(getActivity(), AddActionActivity.class);
			intent.putExtra("flag", flag);
			ArrayList<String> actions = new ArrayList<>();
			intent.putExtra("aquarium", aquariumBean.getId());
			System.out.println("actionss="+aquariumBean);
			// The bean's action devices are cloned and copied into a fresh list passed as the
			// actions extra, so the activity gets its own copy of the names.
			actions.addAll((ArrayList<String>)aquariumBean.getActionDevices().clone());
			intent.putStringArrayListExtra("actions", actions);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	};

	// 初始化添加按钮的弹出窗口
	private void initMyPopupWindow(){
		// A new popup is built on each request and replaces the reference that itemsOnClick
		// dismisses.
		addAutoPopupWindow = new AddAutoPopupWindow(getActivity(), itemsOnClick);
		// 显示窗口
		addAutoPopupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}
	//为弹出窗口实现添加，scene，rule，schedule 3个button的监听
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			// The popup is dismissed before anything is posted, so it closes whichever button was
			// pressed.
			addAutoPopupWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_add_rule:
				mHandler.sendEmptyMessage(ADDRULE);
				break;
			case R.id.btn_add_scene:
				mHandler.sendEmptyMessage(ADDSCENCE);
				break;
			case R.id.btn_add_schedule:
				mHandler.sendEmptyMessage(ADDSHCEDULE);
				break;

			default:
				break;
			}
			
		}

		
	};


	/**
	 * The bean's id and action devices are read when an add button is used.
	 */
	public void setAquarium(AquariumBean aquarium) {
		this.aquariumBean = aquarium;
	}

	@Override
	public void refresh() {
		// Passes the refresh on to every child; this fragment shows no list of its own.
		for (BaseFragment base : mFragments) {
			base.refresh();
		}
	}
}
