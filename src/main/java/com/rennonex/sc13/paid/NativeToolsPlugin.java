/*
 * Reports this process's memory use to Unity as text, read fresh from Debug.getMemoryInfo on each
 * call.
 */
package com.rennonex.sc13.paid;

import android.os.Debug;

public class NativeToolsPlugin extends Plugin {
	
	@Override
	public String GetUnityObjectName()
	{
		return "NativeToolsPluginManager";
	}
	
	public String GetTotalMemoryConsumption()
	{
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		
		// The three ints add before the string is joined, since + works left to right. So 1000,
		// 2000 and 500 give "3500kB", not "10002000500kB".
		return memInfo.dalvikPss + memInfo.nativePss + memInfo.otherPss + "kB";
	}
	
	public String GetMemoryInfo()
	{
		Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
		Debug.getMemoryInfo(memInfo);
		
		// Comma-separated name=value pairs with no units or spaces and no trailing comma.
		return "dalvikPrivateDirty=" + memInfo.dalvikPrivateDirty 	+ "," +
			   "dalvikSharedDirty=" 	+ memInfo.dalvikSharedDirty	+ "," +
			   "dalvikPss=" 			+ memInfo.dalvikPss 		+ "," +
			   "nativePrivateDirty=" 	+ memInfo.nativePrivateDirty+ "," +
			   "nativeSharedDirty=" 	+ memInfo.nativeSharedDirty	+ "," +
			   "nativePss=" 			+ memInfo.nativePss 		+ "," +
			   "otherPrivateDirty=" 	+ memInfo.otherPrivateDirty	+ "," +
			   "otherSharedDirty=" 		+ memInfo.otherSharedDirty	+ "," +
			   "otherPss=" 				+ memInfo.otherPss;
	}
}
