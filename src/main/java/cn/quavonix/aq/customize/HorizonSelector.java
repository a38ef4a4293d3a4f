/*
 * A horizontal selector view inflates its own layout and shows one string from a list. Left and
 * right buttons step through the list, wrapping at both ends. setItems must run before any
 * selection, because it finds the text view, shows the item at the current index and wires the
 * buttons. Each step reports the new position to an optional listener. With a single item, the
 * listener gets only the direction, -1 or 1.
 */
package cn.quavonix.aq.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.quavonix.aq.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HorizonSelector extends FrameLayout{

	private TextView mItemTextView;
	private List<String> items = new ArrayList<String>();
	private AdapterView.OnItemSelectedListener mOnItemSelectedListener;
	/**
	 * Position of the shown item. The buttons change it before select runs, so it can briefly be
	 * -1 or size until select wraps it.
	 */
	private int index;
	
	public HorizonSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_horizon_selector, this,true);
	}
	
	public List<String> getItems(){
		return items;
	}
	
	public void setItems(int res){
		List<String> items = Arrays.asList(getContext().getResources().getStringArray(res));
		setItems(items);
	}
	
	public void setItems(List<String> items) {
		this.items = items;
		init();
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
		this.mOnItemSelectedListener = onItemSelectedListener;
	}

	private void init(){
		this.mItemTextView = (TextView) findViewById(R.id.item);
		// index starts at 0 and is kept across later setItems calls.
		this.mItemTextView.setText(items.get(index));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a single item, only the direction (-1) is reported
				if(items.size()==1){
					if(mOnItemSelectedListener!=null){
						mOnItemSelectedListener.onItemSelected(null, getRootView(), -1, 0);
					}
				}else{
					select(--index);	
				}
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With a single item, only the direction (1) is reported
				if(items.size()==1){
					if(mOnItemSelectedListener!=null){
						mOnItemSelectedListener.onItemSelected(null, getRootView(), 1, 0);
					}
				}else{
					select(++index);
				}
			}
		});
	}
	
	/**
	 * With 3 items, left at 0 gives -1, which becomes 2, and right at 2 gives 3, which becomes 0.
	 * The listener receives this view, not the root view used in the single-item case.
	 */
	private void select(int position) {
		if (position < 0) {
			position = items.size()-1;
			index = position;
		}
		if (position >= items.size()) {
			position = 0;
			index = position;
		}
		System.out.println("items.get="+items.get(position));
		this.mItemTextView.setText(items.get(position));
		if(mOnItemSelectedListener!=null){
			mOnItemSelectedListener.onItemSelected(null, this, position, 0);
		}
	}
	
	public int getSelected(){
		return index;
	}
	
	/**
	 * Any negative value selects the last item, and any value at or past size selects the first.
	 */
	public void setSelected(int position){
		index = position;
		select(position);
	}

}
