/*
 * Shows the one camera reached through a login handle as a one-row list, whose content depends on
 * the selected playback mode, and opens video playback when that row is tapped. The launching
 * intent supplies the handle and IP, and onCreate builds the list at once. Each mode button goes
 * through PressPlayMode, which re-highlights the buttons and rebuilds the list via InitListView.
 * The camera map list is shared between InitListView, which fills it, and the click listener,
 * which reads the tapped row.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.viewipcam.buffer.LoopCameraStore;
import com.syvitia.viewipcam.util.RDSDKAdapt;
import com.syvitia.viewipcam.xiaoshan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraDirectListActivity extends Activity
{

	private static final String TAG = "CameraDirectListActivity ";

	/**
	 * Login handle from the launching intent, and the value passed to every RDSDKAdapt query here
	 * and to the logout; it stays -1 only until onCreate reads it.
	 */
	private long	  		m_nLoginID = -1;
	// 对应设备ID的设备是否有效
	private boolean			m_bValidCamera = false;	
	// 0,实时, 1 = sd实时回放
	private long			m_nPlayMode = 0;
		
	// 摄像机列表
	private List<Map<String, Object>> m_cameraList = new ArrayList<Map<String, Object>>(20);	
	private String	  		m_szIP ;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cameradirect_list);	
		Log.e(TAG, TAG+"onCreate");
		
		// The intent must carry extras, or getExtras returns null and the next line throws; a
		// missing loginID key reads as 0.
		Bundle bundle = getIntent().getExtras();
		m_nLoginID = bundle.getLong("loginID");
		m_szIP = bundle.getString("ip");
		
		InitListView();
	}
	
	
	@Override
	public void onBackPressed()
	{
		// The system back key leaves as the back button does, logging out first
		onBtnBackCameraDirect(null);
	}
	
	public void onBtnBackCameraDirect(View v)
	{
		// ----- 退出登录
		RDSDKAdapt.LogoutCamera(m_nLoginID);
		finish();	    			
	}
	
	public void onBtnReal(View v)
	{
		// 实时
		PressPlayMode(0);
	}
	
	public void onBtnSD(View v)
	{
		// sd实时回放
		PressPlayMode(1);
	}
	
	public void onBtnNAS(View v)
	{
		// nas实时回放
		PressPlayMode(2);
	}
	
	public void onBtnServer(View v)
	{
		// server实时回放
		PressPlayMode(3);
	}
	
	/**
	 * Picking the mode already selected does nothing. Otherwise the new mode is stored first,
	 * because each ternary below compares against m_nPlayMode, and then the list is rebuilt; going
	 * from 0 to 2, for example, gives btn_nas the select drawable and the other three the plain
	 * one.
	 */
	public void PressPlayMode(long nMode)
	{
		// 模式转换
		if (m_nPlayMode != nMode) 
		{
			m_nPlayMode = nMode;

			// --- 清空按钮颜色
			Button btnReal = (Button) findViewById(R.id.btn_real);
			Button btnSD = (Button) findViewById(R.id.btn_sd);
			Button btnNAS = (Button) findViewById(R.id.btn_nas);
			Button btnServer = (Button) findViewById(R.id.btn_server);
			
			btnReal.setBackgroundResource(m_nPlayMode == 0 ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnSD.setBackgroundResource(m_nPlayMode == 1 ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnNAS.setBackgroundResource(m_nPlayMode == 2 ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnServer.setBackgroundResource(m_nPlayMode == 3 ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			
			InitListView();
		}
	}
		
	
	// -------------------- 摄像机列表 -------------------- 
	
	private void InitListView()
	{
		// ----- 清空上一次缓存
		m_cameraList.clear();
		// ----- 摄像机个数
		long	nCameraCount = 1;
		
		// ----- 加入已有的摄像机
		for (int i=0; i<nCameraCount; i++)
		{				
			// The loop runs once, since the count is fixed at 1, so all four queries describe the
			// one logged-in camera; bOnline is fixed true, so modes 0 and 1 always show the row as
			// online.
			String szName = RDSDKAdapt.GetCameraName(m_nLoginID);
			boolean bOnline = true;
			boolean bHasSDCard = RDSDKAdapt.IsCameraHasSDCard(m_nLoginID);
			boolean bHasNAS = RDSDKAdapt.IsCameraHasNAS(m_nLoginID);
			boolean bNASConnected = RDSDKAdapt.IsCameraNASConnected(m_nLoginID);
			
			Log.e(TAG, TAG+"InitListView: szName="+szName);
			
			// ----- 基础数据
			Map<String, Object> map = new HashMap<String, Object>();	
			map.put("name", szName);
			
			// m_bValidCamera is never set true in this class, so each !m_bValidCamera test passes
			// and a row is added whenever the mode's storage check allows; mode 3 matches no
			// branch and leaves the list empty.
			if (m_nPlayMode == 0)
			{
				if (!m_bValidCamera || bOnline) 
				{
					map.put("valid", bOnline);
					map.put("pic", bOnline ? R.drawable.camera_valid : R.drawable.camera_invalid);
					map.put("state", bOnline ? getString(R.string.online) : getString(R.string.offline));
					m_cameraList.add(map);
				}
			}
			else if (m_nPlayMode == 1)
			{
				// 有存储，而且在线
				if (bHasSDCard) 
				{
					if (!m_bValidCamera || bOnline) 
					{
						map.put("valid", bOnline);
						map.put("pic", bOnline ? R.drawable.camera_valid : R.drawable.camera_invalid);
						map.put("state", bOnline ? getString(R.string.onlineSD) : getString(R.string.offlineSD));
						m_cameraList.add(map);
					}
				}
			}
			else if (m_nPlayMode == 2)
			{
				// 有存储，并且在线
				if (bHasNAS) 
				{
					// In NAS mode the row's validity follows the NAS connection rather than
					// bOnline, so a camera with a disconnected NAS is listed but marked invalid
					// and cannot be opened.
					if (!m_bValidCamera || bNASConnected) 
					{
						map.put("valid", bNASConnected);
						map.put("pic", bNASConnected ? R.drawable.camera_valid : R.drawable.camera_invalid);
						map.put("state", bNASConnected ? getString(R.string.onlineNAS) : getString(R.string.offlineNAS));
						m_cameraList.add(map);
					}
				}
			}
		}
		
		ListView listView = (ListView) this.findViewById(R.id.cameraListView);	
		listView.setSelector(R.drawable.item_press);
		// A fresh adapter and click listener are attached on every rebuild; the keys pic, name and
		// state fill the row's image and two text views in that order.
		MySimpleAdapter adapter = new MySimpleAdapter(this, m_cameraList, 
					R.layout.activity_camera_list_view, 
					new String[] { "pic", "name", "state" }, 
					new int[] { R.id.img, R.id.cameraName, R.id.cameraState });		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
			{							
				Map<String, Object> dataMap = m_cameraList.get(pos);
				// Every row added above sets valid, so this cast never meets a missing key.
				boolean bValid = (Boolean)dataMap.get("valid");
				String szName = (String)dataMap.get("name");
						
				// ----- 不在线时，显示） 
				if (!bValid) 
				{
					ShowInfo(R.string.selectOnlineCamera);
					return;
				}
				
				// 初始化
				LoopCameraStore.getInstance().InitDirect(m_szIP);
				// 转换					
				Intent intent = new Intent();
				// LoopCameraStore is prepared with the IP before the playback screen starts; that
				// screen gets the IP, mode and name, but not the login handle.
				intent.setClass(CameraDirectListActivity.this, VideoPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("lanCamera", true);
		    	bundle.putLong("playmode", m_nPlayMode);
		    	bundle.putString("ip", m_szIP);
		    	bundle.putString("cameraName", szName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	
	// ----- 显示信息
	private void ShowInfo(int nInfo)
	{
		// The message is a string resource id, shown briefly in the screen centre.
		Toast toast = Toast.makeText(getApplicationContext(), nInfo, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	
	// SimpleAdapter扩展（加粗）
	class MySimpleAdapter extends SimpleAdapter
	{
		public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Only the camera name is made bold; the image and state keep SimpleAdapter's default
			// binding.
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(R.id.cameraName);
			tv.getPaint().setFakeBoldText(true);
			return v;
		}
	}
}
