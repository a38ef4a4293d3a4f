/*
 * Lazy singleton, built by the holder class on the first getInstance call, that reports the app's
 * version name.
 */
package cn.quavonix.aq.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

	private AppUtil(){}

	public static AppUtil getInstance(){
		return AppUtilInstance.instance;
	}

	private static class AppUtilInstance{
		private static AppUtil instance = new AppUtil();
	}

	/**
	 * Returns "V" prefixed to the package's versionName; any exception is printed and leaves
	 * "UnKnown".
	 */
	public String getVersion(Context ctx){
		String version = "UnKnown";
		try{
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(),0);
			version = "V" + info.versionName;
		}catch (Exception e){
			e.printStackTrace();
		}
		return version;
	}
}
