/*
 * Splash screen that seeds a default server entry on first run and passes the screen size and
 * density to DensityUtil. It then waits half a second on a background thread, opens the login
 * screen and closes itself. InitApp runs on the UI thread before that thread starts, so its stored
 * values exist before login appears.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syvitia.viewipcam.buffer.PreferenceHelper;
import com.syvitia.viewipcam.buffer.PreferencesKey;
import com.syvitia.viewipcam.buffer.ServerStore;
import com.syvitia.viewipcam.util.DensityUtil;
import com.syvitia.viewipcam.xiaoshan.R;

public class WelComeActivity extends Activity{
    private final static String TAG = "WelComeActivity ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 Log.e(TAG, TAG+"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		Start();
	}
	//初始化后延时跳转到登录画面
	public void Start(){
		 InitApp();
		// The wait runs off the UI thread so the layout can draw, and an interrupt only shortens
		// it.
		new Thread(){
			  public void run(){
				    try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//跳转到登录画面
				    Intent intent = new Intent();
					intent.setClass(WelComeActivity.this, MainLoginActivity.class);
					startActivity(intent);
					finish();
							
			  }
		 }.start();
	}
	private void InitApp(){
		Log.e(TAG, TAG+"InitApp:");
		PreferenceHelper preferenceHelper=new PreferenceHelper(this);
		// The flag reads false when absent, so this block runs until the flag is stored as true.
		boolean bAppFirstRun=preferenceHelper.getPreference(PreferencesKey.APP_FIRSTRUN,false);
		if(!bAppFirstRun){
			preferenceHelper.storePreference(PreferencesKey.APP_FIRSTRUN, true);
			ServerStore serverStore=new ServerStore(this);
			String szServerName=this.getString(R.string.serverNameXiaoshan);	
			String szServerIP=this.getString(R.string.serverIpXiaoshan);			
			serverStore.AddServer(szServerName, szServerIP);
			preferenceHelper.storePreference(PreferencesKey.SERVER_NAME, szServerName);
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Log.e(TAG, TAG+"屏幕分辨率为:" + screenWidth + " * " + screenHeight);
		int densityDpi = dm.densityDpi;
		Log.e(TAG, TAG+"屏幕密度为:" + densityDpi + ", metrics.density=" + dm.density);
		// These are raw pixel and scale values, for example 1080, 1920 and 3.0.
		DensityUtil.SetPixels(dm.widthPixels, dm.heightPixels);
		DensityUtil.SetDensity(dm.density);
	}
}
