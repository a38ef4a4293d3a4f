/*
 * Walks the user through three pager steps to create or edit a rule for one aquarium, then sends
 * it over the current P2P connection. onCreate reads the aquarium id and an optional rule id from
 * the intent. It then builds a fresh RuleBean in the static ruleBean field, copied from the
 * matching rule when editing, and adds three step fragments to the pager. The bottom buttons move
 * between pages: leaving step one needs a trigger and leaving step two needs a command. On the
 * last page they post ADDRULE or MODIFYRULE to mHandler. The handler validates the title and
 * times, computes the weekday mask, calls RuleManager, and on success updates the aquarium's rule
 * list before closing.
 */
package cn.quavonix.aq.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AquariumBean;
import cn.quavonix.aq.bean.CommandBean;
import cn.quavonix.aq.bean.RuleBean;
import cn.quavonix.aq.bean.TriggerBean;
import cn.quavonix.aq.customize.CancelScrollViewPager;
import cn.quavonix.aq.customize.CustomNavigationBar;
import cn.quavonix.aq.manager.RuleManager;
import cn.quavonix.aq.view.activity.base.BaseActivity;
import cn.quavonix.aq.view.fragment.RuleStep1Fragment;
import cn.quavonix.aq.view.fragment.RuleStep2Fragment;
import cn.quavonix.aq.view.fragment.RuleStep3Fragment;

import com.tutk.p2p.ConnectionEntity;
import com.tutk.p2p.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class RuleActivity  extends BaseActivity {
	
	private LinearLayout main,llContent;
	private CancelScrollViewPager vpRuleStep;
	private Button btRuleLeft,btRuleRight;
	/**
	 * Index of the visible page, 0 to 2. Both onPageSelected and the bottom buttons update it.
	 */
	private int currentIndex;
	private CustomNavigationBar bar;
	private RelativeLayout ruleBottom;
	private Toolbar toolbar;
	/**
	 * Message codes for mHandler: close the screen, save a new rule, update an existing one.
	 */
	private final int EXIT=0;
	private final int ADDRULE=1;
	private final int MODIFYRULE=2;
	private List<Fragment> mFragments = new ArrayList<>();
	/**
	 * Serves pages straight from mFragments. initialFragments fills that list with three fragments
	 * before this adapter is attached.
	 */
	private FragmentPagerAdapter viewpagerAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
		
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
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	};
	/**
	 * Index of the edited rule in the aquarium's rule list, or -1 when adding. checkRepeatTitle
	 * skips this index.
	 */
	private int position=-1;
	private String rule_id;
	public AquariumBean aquariumBean;
	/**
	 * Public and static, so it is reachable through the class name. resetData replaces it on every
	 * onCreate, and onBackPressed sets it to null.
	 */
	public static RuleBean ruleBean;
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Fetched again on every message, so Add and Update use whichever connection is
			// current at save time.
			connectionEntity=ConnectionManager.getInstance().getCurrentConnectionEntity();
			switch (msg.what) {
			case EXIT:
				exit();
				break;
		   case ADDRULE:
			   /**
				 * 标题不能为空，且不能与已有规则重名
				 */
				if(TextUtils.isEmpty(ruleBean.getTitle()))
					showToast(getString(R.string.name_can_not_empty));
				else if(checkRepeatTitle(ruleBean.getTitle())){
					showToast(getString(R.string.name_had_used));
				}else{
					/**
					 * 添加规则，成功后加入水族箱的规则列表
					 */
					if(checkEveryDayTime()){
						// Runs only after the times pass, so the weekdays sent reflect the
						// timeline as it stands at save.
						caculateWeekdays(); 
						loadingDialog();
						RuleManager.getInstance().Add(connectionEntity, ruleBean.toParams().toString(), new RuleManager.AddCallBack() {
							
							@Override
							public void onAddResponseCallBack(int ret, String ruleid) {
								// On ret 0 the id returned by the device is stored and the rule is
								// appended to the aquarium's list. Otherwise an error toast shows
								// and the screen stays open.
								if(ret==0){
									ruleBean.setId(ruleid);
									aquariumBean.getRuleList().add(ruleBean);
									hideloadingDialog();
									exit();
								}else{
									hideloadingDialog();
									showToast(getString(R.string.dialog_action_error));
								}
							}
						});
					}
				}
				break;
			case MODIFYRULE:
				/**
				 * 标题不能为空，且不能与已有规则重名
				 */
				if(TextUtils.isEmpty(ruleBean.getTitle()))
					showToast(getString(R.string.name_can_not_empty));
				else if(checkRepeatTitle(ruleBean.getTitle())){
					showToast(getString(R.string.name_had_used));
				}else{
					if(checkEveryDayTime()){
						caculateWeekdays();
						loadingDialog();
						RuleManager.getInstance().Update(connectionEntity, ruleBean.toParams().toString(), new RuleManager.UpdateCallBack() {
							
							@Override
							public void onUpdateResponseCallBack(int ret, String ruleid) {
								// On success the old entry whose id equals rule_id is removed and
								// the edited bean appended, so the rule moves to the end of the
								// list. On failure the screen closes without a toast.
								if(ret==0){
									for(int i=0;i<aquariumBean.getRuleList().size();i++){
										RuleBean oldruleBean=aquariumBean.getRuleList().get(i);
										if(rule_id.equals(oldruleBean.getId())){
											aquariumBean.getRuleList().remove(i);
											aquariumBean.getRuleList().add(ruleBean);
											hideloadingDialog();
											exit();
											break;
										}
									}
								}else{
									hideloadingDialog();
									exit();
								}
									
							}
						});
					}
				}
				break;
			}
					
		}
	};
		private ConnectionEntity connectionEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rule_id must be read before setBar, which picks the title from it, and before
		// initPosition and resetData, which look the rule up by it.
		setContentView(R.layout.activity_rule);
		String  aquariumId= getIntent().getStringExtra("aquarium");
		aquariumBean = AquariumBean.findAquariumById(aquariumId);
		rule_id = getIntent().getStringExtra("rule");
		setBar();
		initPosition();
		assignViews();
		resetData(rule_id);
		initialFragments();
		initListener();
		vpRuleStep.setAdapter(viewpagerAdapter);
	}
	
	private void resetData(String rule_id){
		// Always starts from a new bean bound to this aquarium with priority 1; a null rule_id
		// stops here.
		ruleBean = new RuleBean();
		ruleBean.setPlace(aquariumBean.getId());
		ruleBean.pns_priority=1;
		if(rule_id == null)
			return;
		for(int i=0;i<aquariumBean.getRuleList().size();i++){
			RuleBean ruleBeans=aquariumBean.getRuleList().get(i);
			// Created on every pass but used only for the matching rule.
			ArrayList<CommandBean> commandBeans = new ArrayList<CommandBean>();
			HashMap<String, TriggerBean> actiongs = new HashMap<String, TriggerBean>();
			HashMap<Integer, JSONArray> timeline = new HashMap<Integer,JSONArray>(); 
			// Lists and maps are copied into new containers and strings into new String objects,
			// so editing those containers leaves the stored rule alone until save replaces it. The
			// CommandBean and TriggerBean objects inside are still shared.
			if(ruleBeans.getId().equals(rule_id)){
				ruleBean.setEnabled(ruleBeans.getEnabled());
				ruleBean.setPns(ruleBeans.getPns());
				ruleBean.setRepeat_type(ruleBeans.getRepeat_type());
				ruleBean.pns_priority=ruleBeans.pns_priority;
				commandBeans.addAll(ruleBeans.getCommands());
				ruleBean.setCommands(commandBeans);
				ruleBean.setEnd(ruleBeans.getEnd() == null ? null : new String(ruleBeans.getEnd()));
				ruleBean.setStart(ruleBeans.getStart() == null ? null : new String(ruleBeans.getStart()));
				ruleBean.setIcon_data(ruleBeans.getIcon_data() == null ? null : new String(ruleBeans.getIcon_data()));
				ruleBean.setId(ruleBeans.getId() == null ? null : new String(ruleBeans.getId()));
				ruleBean.setPlace(ruleBeans.getPlace() == null ? null : new String(ruleBeans.getPlace()));
				timeline.putAll(ruleBeans.getTimeLine());
				ruleBean.setTimeLine(timeline);
				ruleBean.setWeekdays(ruleBeans.getWeekdays());
				actiongs.putAll(ruleBeans.getTriggers());
				ruleBean.setTriggers(actiongs);
				ruleBean.setTitle(ruleBeans.getTitle() == null ? null : new String(ruleBeans.getTitle()));
				return;
			}
		}
	}

	private void initialFragments(){
		RuleStep1Fragment ruleStep1=new RuleStep1Fragment();
		RuleStep2Fragment ruleStep2=new RuleStep2Fragment();
		RuleStep3Fragment ruleStep3=new RuleStep3Fragment();
		mFragments.add(ruleStep1);
		mFragments.add(ruleStep2);
		mFragments.add(ruleStep3);
	}
	
	
	private void assignViews() {
		main= (LinearLayout) findViewById(R.id.main);
		llContent= (LinearLayout) findViewById(R.id.ll_content);
		bar = (CustomNavigationBar) findViewById(R.id.bar);
		vpRuleStep= (CancelScrollViewPager) findViewById(R.id.vp_rule_step);
		ruleBottom = (RelativeLayout) findViewById(R.id.rule_bottom);
		btRuleLeft = (Button) findViewById(R.id.bt_rule_left);
		btRuleRight = (Button) findViewById(R.id.bt_rule_right);
		btRuleRight.setOnClickListener(mBtnOnClickListener);
		btRuleLeft.setOnClickListener(mBtnOnClickListener);
	}
	
	private void initListener(){
		vpRuleStep.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {	
			}

			@Override
			public void onPageScrolled(int id, float percent, int offer) {
				if((currentIndex==0&&id==0)||
						(currentIndex==1&&id==0)||
						(currentIndex==1&&id==1)|
						(currentIndex==2&&id==1)){	
				}
				// Passes scroll progress to the navigation bar only while percent is above zero,
				// meaning a swipe is under way.
				if(percent>0)
				bar.changing(id,currentIndex,percent);
			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 hides the back button, page 1 shows it, and page 2 shows it and relabels
				// the right button as Save. Case 2 falls into default, which only breaks.
				switch (arg0) {
				case 0:
					btRuleLeft.setVisibility(View.GONE);
					btRuleRight.setText(getString(R.string.activity_auto_next));
					break;
				case 1:
					btRuleLeft.setVisibility(View.VISIBLE);
					btRuleRight.setText(getString(R.string.activity_auto_next));
					break;
				case 2:
					btRuleLeft.setVisibility(View.VISIBLE);
					btRuleRight.setText(getString(R.string.save));
				default:
					break;
				}
				currentIndex=arg0;
			}
		});
	}
	
	private void setBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		// A null rule_id means add mode.
		if(rule_id==null){
		toolbar.setTitle(getString(R.string.activity_add_rule));
		}else{
		toolbar.setTitle(getString(R.string.activity_modify_rule));
		}
	    setSupportActionBar(toolbar); 
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Posts EXIT so mHandler calls exit(). Unlike onBackPressed, this path leaves
				// ruleBean set.
				mHandler.sendEmptyMessage(EXIT);
			}
		});
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	private boolean checkEveryDayTime() {
		boolean result = false;
		// Both start and end must be set as hour:minute strings, or the parsing here throws.
		String[] timeStartArray = ruleBean.getStart().split(":");
		int startHour = Integer.valueOf(timeStartArray[0]);
		int startMinute = Integer.valueOf(timeStartArray[1]);
		String[] timeEndArray = ruleBean.getEnd().split(":");
		int endHour = Integer.valueOf(timeEndArray[0]);
		int endMinute = Integer.valueOf(timeEndArray[1]);
		// Valid only when start is strictly before end within one day. Example: 08:30 to 08:30 has
		// equal hours and startMinute is not less than endMinute, so a toast shows and false is
		// returned. 07:50 to 08:10 passes on the hour alone.
		if (startHour > endHour) {
			Toast.makeText(this,R.string.activity_rule_end_above_start,	Toast.LENGTH_SHORT).show();
			result = false;
		} else if (startHour == endHour) {
			if (startMinute < endMinute) {
				result = true;
			} else {
				Toast.makeText(this,R.string.activity_rule_end_above_start,Toast.LENGTH_SHORT).show();
				result = false;
			}
		} else {
			result = true;
		}
		return result;
	}
		  
	/**
	 * caculate the weekdays
	 */
	private void caculateWeekdays(){
		// Only key presence counts. Keys 1 to 6 set bits 0 to 5 and key 0 sets bit 6. Example:
		// entries for keys 1 and 0 give 1 + 64 = 65.
		int weekdays = 0;
		if(ruleBean != null){
			if(ruleBean.getTimeLine().get(1) != null){
				weekdays += 1;
			}
			if(ruleBean.getTimeLine().get(2) != null){
				weekdays += 1<<1;
			}
			if(ruleBean.getTimeLine().get(3) != null){
				weekdays += 1<<2;
			}
			if(ruleBean.getTimeLine().get(4) != null){
				weekdays += 1<<3;
			}
			if(ruleBean.getTimeLine().get(5) != null){
				weekdays += 1<<4;
			}
			if(ruleBean.getTimeLine().get(6) != null){
				weekdays += 1<<5;
			}
			if(ruleBean.getTimeLine().get(0) != null){
				weekdays += 1<<6;
			}
			ruleBean.setWeekdays(weekdays);
		}
	}
	
	
	@Override
	protected void onResume() {
		// Registers this activity as the base class's dialog context on every resume, before the
		// superclass runs.
		setBaseDialogContext(this);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void onBackPressed() {
		// Clears the static rule before closing, so no unfinished rule stays in the class-level
		// field.
		ruleBean = null;
		exit();
	}

	private View.OnClickListener mBtnOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			switch (view.getId()){
			// From the last page this restores the Next label. It steps back one page unless
			// already on page 0, and hides itself once page 0 is reached.
			case R.id.bt_rule_left:
				if(currentIndex==2)
					btRuleRight.setText(getString(R.string.activity_auto_next));
				if(currentIndex!=0)
					currentIndex--;
				vpRuleStep.setCurrentItem(currentIndex);
				if(currentIndex==0)
					btRuleLeft.setVisibility(View.GONE);
				break;
			case R.id.bt_rule_right:
				if(currentIndex==0){
					// Failing the trigger or command check shows a toast and breaks out of the
					// switch without moving.
					if(ruleBean.getTriggers()==null||ruleBean.getTriggers().size()==0){
						showToast(getString(R.string.ruleactivity_add_triggers_first));
						break;
					}
					}else if(currentIndex==1){
						if(ruleBean.getCommands()==null||ruleBean.getCommands().size()==0){
						showToast(getString(R.string.ruleactivity_add_commands_first));
						break;
						}
					}
				if(currentIndex==0)
					btRuleLeft.setVisibility(View.VISIBLE);
				// On the last page the right button saves instead of advancing, posting ADDRULE or
				// MODIFYRULE depending on rule_id.
				if(currentIndex==2){
						if(rule_id==null)
							mHandler.sendEmptyMessage(ADDRULE);
							else
							mHandler.sendEmptyMessage(MODIFYRULE);
							break;
				}
				if(currentIndex!=2)
					currentIndex++;
				vpRuleStep.setCurrentItem(currentIndex);
				if(currentIndex==2)
					btRuleRight.setText(getString(R.string.save));
				break;
			default:
				break;
			}
		}
	};
	
	private void initPosition() {
		// If several rules share rule_id, the last one found wins. The local ruleBean here hides
		// the static field.
		if(rule_id != null && aquariumBean.getRuleList() != null){
        	for(int i=0;i<aquariumBean.getRuleList().size();i++){
        		RuleBean ruleBean = aquariumBean.getRuleList().get(i);
        		if(ruleBean.getId().equals(rule_id)){
        			position = i;
        		}
        	}
        }
	}
	
	/**
	 * Checks whether another rule of the aquarium already uses the title.
	 */
	private boolean checkRepeatTitle(String title){
		// A bean without an id, meaning a new rule, clashes with any existing title. A bean with
		// an id skips the entry at position. Example: when editing the rule at index 2 and keeping
		// its title, only index 2 matches, so the result is false. Matching is exact through
		// equals.
		if(ruleBean.getId() == null && aquariumBean.getRuleList() != null){
			for(RuleBean item : aquariumBean.getRuleList()){
				if(title.equals(item.getTitle())){
					return true;
				}
			}
		}else if(ruleBean.getId() != null && aquariumBean.getRuleList() != null){
			for(int i=0;i<aquariumBean.getRuleList().size();i++){
				if(title.equals(aquariumBean.getRuleList().get(i).getTitle()) && i != position)
					return true;
			}
		}
		return false;
	}
	
}
