/*
 * Searches the local network for cameras, lists those available in the chosen playback mode and
 * opens video playback for a tapped row. PressRefresh runs at creation and from the overflow menu.
 * It clears LanCameraStore, starts RDSDKAdapt.SearchLAN on a worker thread and shows a spinner
 * that back presses and outside touches do not close; five seconds later a CountDownTimer
 * dismisses the spinner and reads the results into the list. Mode buttons rebuild the list from
 * the store without searching again. onPause closes the timer, spinner and menu and clears their
 * fields, so a pending refresh is dropped when the screen is paused.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syvitia.viewipcam.buffer.LanCameraStore;
import com.syvitia.viewipcam.buffer.LoopCameraStore;
import com.syvitia.viewipcam.util.RDSDKAdapt;
import com.syvitia.viewipcam.xiaoshan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraLanListActivity extends Activity
{

	private static final String TAG = "MainLanSearchActivity ";
	
	// 0,实时, 1 = sd实时回放
	private long			m_nPlayMode = 0;

	/**
	 * Non-null while a search wait is pending; PressRefresh replaces it and onPause cancels it.
	 */
	private MyProgressTimer 							m_mcProgressTimer = null;
	/**
	 * Also serves as the sign that a search is still awaited: the timer rebuilds the list only
	 * while this is set.
	 */
	private ProgressDialog								m_refleshProgress = null;
	/**
	 * Rows filled by LanCameraStore; each row must carry the name and ip keys that the click
	 * handler reads.
	 */
	private ArrayList<Map<String, Object>> 				m_listData = new ArrayList<Map<String, Object>>(20);
	
	/**
	 * Kept so onPause and PressRefresh can close the menu.
	 */
	private MenuSelect 			m_DialogMenu = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_lan_list);	
		// ----- 更新局域网内的摄像机
		PressRefresh();
		Log.e(TAG, TAG+"onCreate");
	}
	
	
	@Override
	protected void onPause() 
	{
		// With this field cleared, a timer that still fired would skip its list update.
		if (m_refleshProgress != null) 
		{
			m_refleshProgress.dismiss();
			m_refleshProgress = null;
		}
				
		// ----- timer
		if (m_mcProgressTimer != null) 
		{
			m_mcProgressTimer.cancel();
			m_mcProgressTimer = null;
		}
		
		// MENU
		if (m_DialogMenu != null) 
		{
			m_DialogMenu.dismiss();
			m_DialogMenu = null;
		}
		
		super.onPause();
	}
	
	
	public void onBtnBackCameraLanList(View v)
	{
		Log.e(TAG, TAG+"onBtnBackCameraLanList");
		finish();	    			
	}
	
	public void onBtnMenu(View v)
	{
		// MENU对话框
		m_DialogMenu = new MenuSelect(CameraLanListActivity.this);
		// 设置位置
		Window win = m_DialogMenu.getWindow();
		win.setGravity(Gravity.RIGHT|Gravity.TOP);
		WindowManager.LayoutParams params = win.getAttributes();
		RelativeLayout  linearSelect = (RelativeLayout) this.findViewById(R.id.layout_top);
		// The menu hangs from the top-right corner and is pushed down by the top bar's height, so
		// it opens just below that bar.
		params.y = linearSelect.getHeight();
		win.setAttributes(params);
		// 设置触摸对话框意外的地方取消对话框
		m_DialogMenu.setCanceledOnTouchOutside(true); 
		m_DialogMenu.show();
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
	
	/**
	 * A repeated mode does nothing; otherwise the three buttons are recoloured and the list is
	 * rebuilt from the results LanCameraStore already holds, with no new search.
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
			
			btnReal.setBackgroundResource(m_nPlayMode == 0 ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnSD.setBackgroundResource(m_nPlayMode == 1 ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnNAS.setBackgroundResource(m_nPlayMode == 2 ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			
			// ----- 更新局域网内的摄像机
			UpdateListView();
		}
	}
		
	
	// -------------------- 局域网内的摄像机 -------------------- 
	
	public void UpdateListView()
	{
		// ----- 清空上一次缓存
		m_listData.clear();
		
		// ----- 按播放模式取得摄像机列表
		LanCameraStore.getInstance().GetCameraList(m_listData, m_nPlayMode);
		
		// Only the name is bound to the row view; ip stays in the map for the click handler.
		MySimpleAdapter adapter = new MySimpleAdapter(this, m_listData, 
					R.layout.activity_mainlansearch_view, 
					new String[] { "name"}, 
					new int[] { R.id.lanCameraName});
		
		ListView listView = (ListView) this.findViewById(R.id.lanCameraListView);	
		listView.setSelector(R.drawable.item_press);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
			{		
				Map<String, Object> dataMap = m_listData.get(pos);
				
				// The IP and current mode set up LoopCameraStore.InitLan before the playback
				// screen starts with the same IP, mode and name.
				String IP = (String)dataMap.get("ip");
				String szName = (String)dataMap.get("name");
				Log.e(TAG, TAG+"UpdateListView() ip=" + IP);
				// ----- 初始化
				LoopCameraStore.getInstance().InitLan(IP, m_nPlayMode);
				// ----- 转换					
				Intent intent = new Intent();
				intent.setClass(CameraLanListActivity.this, VideoPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("lanCamera", true);
		    	bundle.putLong("playmode", m_nPlayMode);
		    	bundle.putString("ip", IP);
		    	bundle.putString("cameraName", szName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * One-shot wait for search results: with 5000 ms total and a 5000 ms interval, onFinish fires
	 * once after five seconds and onTick does nothing.
	 */
	class MyProgressTimer extends CountDownTimer 
	{
    		
		public MyProgressTimer(long millisInFuture, long countDownInterval) 
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() 
		{
			// Skipped when onPause has already dismissed the spinner and cleared the field.
			if (m_refleshProgress != null) 
			{
				m_refleshProgress.dismiss();
				m_refleshProgress = null;
				// ----- 更新局域网内的摄像机
				UpdateListView();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{
			
		}
	}
	
	public void PressRefresh()
	{
		Log.e(TAG, TAG+"onBtnReflesh():begin");
				
		if (m_mcProgressTimer != null) 
		{
			m_mcProgressTimer.cancel();
			m_mcProgressTimer = null;
		}
		// Any earlier timer is cancelled first, so only the newest search drives the list update.
		m_mcProgressTimer = new MyProgressTimer(5000, 5000);
		m_mcProgressTimer.start();
		
		// ----- 创建旋轮对话框
		m_refleshProgress = new ProgressDialog(CameraLanListActivity.this);
		m_refleshProgress.setTitle(getString(R.string.waitting));
		m_refleshProgress.setMessage(getString(R.string.searching));
		m_refleshProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_refleshProgress.setCanceledOnTouchOutside(false);
		m_refleshProgress.setCancelable(false);
		m_refleshProgress.setIndeterminate(false);
		// The cancel button has an empty handler. As an AlertDialog button it still closes the
		// spinner, but the field stays set, so the timer still updates the list after five
		// seconds.
		m_refleshProgress.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{}
		});
		m_refleshProgress.show();
		
		// ----- 清空上一次缓存
		m_listData.clear();
		// ----- 释放资源
		LanCameraStore.getInstance().Clear();
		// The list shown is emptied too, so no tap reaches a row that is gone
		UpdateListView();
		// ----- 搜索局域网内的摄像机
		new Thread(new Runnable()
		{
			public void run()
			{
				// Runs off the main thread; its results are read only when the timer finishes, not
				// when this call returns.
				RDSDKAdapt.SearchLAN();
			}
		}).start();
		
		Log.e(TAG, TAG+"onBtnReflesh():end");
		
		// m_DialogMenu
		if (m_DialogMenu != null) 
		{
			// A refresh started from the menu closes that menu here.
			m_DialogMenu.dismiss();
			m_DialogMenu = null;
		}
	}
	
	
	//对话框的class
	class MenuSelect extends AlertDialog
	{
		public MenuSelect(Context context) 
		{
			// Uses the menu_dialog style; the content view and refresh button are set up in
			// onCreate, when the dialog is first shown.
			super(context, R.style.menu_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_mainlansearch_menu_dialog);
			
			Button btnReflesh = (Button) findViewById(R.id.btn_reflesh);
			btnReflesh.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Starts a new search, which also dismisses this menu.
					PressRefresh();
				}
			});
		}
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
			View v = super.getView(position, convertView, parent);
			// Bolds the camera name in each row view.
			TextView tv = (TextView) v.findViewById(R.id.lanCameraName);
			tv.getPaint().setFakeBoldText(true);
			return v;
		}
	}
}
