/*
 * Singleton that parses a JSON array of gateway records into BoxBean objects, each marked as
 * synced.
 */
package cn.quavonix.aq.util;

import cn.quavonix.aq.bean.BoxBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayListUtil {

	private GatewayListUtil(){}

	public static GatewayListUtil getInstance(){
		return GatewayListUtil.GatewayListUtilInstance.gatewayListUtil;
	}

	private static class GatewayListUtilInstance{
		private static GatewayListUtil gatewayListUtil = new GatewayListUtil();
	}

	/**
	 * Maps did to uid, alias to title and id to hubId, and copies username, password and owner.
	 * The catch is outside the loop, so a malformed array or an element missing any key ends
	 * parsing and returns the beans built so far, possibly none.
	 */
	public ArrayList<BoxBean> analyseGatewayInfo(String strInfo){
		ArrayList<BoxBean> boxBeans = new ArrayList<BoxBean>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(strInfo);
			for(int i=0; i<jsonArray.length(); i++){

				BoxBean boxBean = new BoxBean();
				JSONObject jsonPararm = new JSONObject(jsonArray.get(i).toString());
				boxBean.setUid(jsonPararm.getString("did"));
				boxBean.setUsername(jsonPararm.getString("username"));
				boxBean.setPassword(jsonPararm.getString("password"));
				boxBean.setTitle(jsonPararm.getString("alias"));
				boxBean.setHubId(jsonPararm.getString("id"));
				boxBean.setIsSynced(true);
				String owner = jsonPararm.getString("owner");
				boxBean.setOwner(owner);
				boxBeans.add(boxBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return boxBeans;
	}
}
