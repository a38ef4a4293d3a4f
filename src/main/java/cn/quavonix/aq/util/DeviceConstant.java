/*
 * Holds device function-type codes, shared process-wide lookup maps and a sensor unit table, plus
 * helpers that turn raw sensor readings into display text and back.
 */
package cn.quavonix.aq.util;

import android.content.Context;

import cn.quavonix.aq.R;
import cn.quavonix.aq.bean.AlarmConditionBean;

import java.text.DecimalFormat;
import java.util.HashMap;

public class DeviceConstant {
	public static final int FUNCTYPE_PH = 100;
	public static final int FUNCTYPE_TEMPERATURE = 11;
	public static final int FUNCTYPE_WATERLEVER = 101;
	public static final int FUNCTYPE_SWITCH = 23;
	public static final int FUNCTYPE_FEEDER = 47;
	
	public static HashMap<String,String> nameMap = new HashMap<String, String>();
	
	public static HashMap<String,AlarmConditionBean> alarmConditionBeanHashMap= new HashMap<String, AlarmConditionBean>();

	/**
	 * Each entry after index 0 is a scale factor followed by a unit suffix, which caculateValue
	 * splits apart.
	 */
	public static String[] SensorUnit = { "Unkown", "0.1℃", "0.1F",
			"1%", "1lx", "0.1W", "0.01V", "1mA", "0.01%", "0.01kWh", };

	/**
	 * For -1 and 0 the raw value is printed as is. Otherwise the index picks a SensorUnit entry
	 * whose leading number is the scale and the rest the suffix: index 1 with 253 gives "25.3℃",
	 * index 3 with 45 gives "45.0%". Other indices must lie in 1..9.
	 */
	public static String caculateValue(int senserunity,double value){
		String result = "";
		if(senserunity == -1){
			result = String.valueOf(value);
		}else if(senserunity == 0){
			result = String.valueOf(value);
		} else{
			String info = SensorUnit[senserunity];
			//20℃
			String unity = info.replaceAll("^\\d+(\\.\\d+)?", "");
			double base = Double.valueOf(info.replace(unity, ""));
			value = value * base;
			DecimalFormat df = new DecimalFormat("#####0.0");
			result= df.format(value) + unity;
		}
		return result;
	}
	
	/**
	 * Undoes only the 0.1℃ scale: for unit 1, "25.3" becomes 253.0. Other units return the parsed
	 * number, and non-numeric text throws NumberFormatException.
	 */
	public static double convertValue(int senserunity,String old){
		double db = Double.valueOf(old);
		if(senserunity == -1){
		}else if(senserunity == 0){
		}else if(senserunity== 1){
			db = db * 10;
		}
		return db;
	}
	
	/**
	 * 0 is normal, 1 is low, and any other value is high.
	 */
	public static String caculateWaterLever(Context ctx,double value){
		if(value == 0){
			return ctx.getString(R.string.water_lever_value_normal);
		}else if(value == 1){
			return ctx.getString(R.string.water_lever_value_low);
		}else{
			return ctx.getString(R.string.water_lever_value_high);
		}
	}
	
}
