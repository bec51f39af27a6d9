/*
 * Runs the login screen of a camera viewer. It fills the user, password and server fields from
 * stored preferences and login history, and lets the user pick or delete history entries and
 * servers from drop-down popups. onBtnLogin checks the input, shows a cancelable progress dialog
 * and starts LoginServer on a worker thread, which logs in through RDSDKAdapt. The worker and the
 * UI thread coordinate through the volatile m_nLoginStatus and through whether m_connectProgress
 * is still set. LoginResult then runs on the UI thread, saves the history and opens the tree or
 * the direct camera list. The activity stays bound to RDSDKService from onCreate until onDestroy.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.viewipcam.buffer.LoginHistoryInfo;
import com.syvitia.viewipcam.buffer.LoginHistoryStore;
import com.syvitia.viewipcam.buffer.PreferenceHelper;
import com.syvitia.viewipcam.buffer.PreferencesKey;
import com.syvitia.viewipcam.buffer.ServerInfo;
import com.syvitia.viewipcam.buffer.ServerStore;
import com.syvitia.viewipcam.util.RDSDKAdapt;
import com.syvitia.viewipcam.util.RDSDKService;
import com.syvitia.viewipcam.xiaoshan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainLoginActivity extends Activity
{
	private static final String TAG = "MainLoginActivity ";
	
	/**
	 * Non-null only while a login is running and the screen has not been paused. LoginServer and
	 * LoginResult read null as "the screen went away": onPause clears it, so the camera query is
	 * skipped and a finished login is logged out again.
	 */
	private ProgressDialog m_connectProgress = null;
	
	/**
	 * Created while the activity is constructed on the main thread, so the LoginResult it posts
	 * from the worker thread runs on the UI thread.
	 */
	private Handler m_handler = new Handler();
	/**
	 * Holds the result of RDSDKAdapt.LoginRemote. A positive value is a session, 0 is reported as
	 * a network failure and -1 as a login failure. -2 is set in LoginServer when the camera list
	 * query fails.
	 */
	private long m_nLoginID = 0;
	/**
	 * Read from RDSDKAdapt.GetServerFlag after each login. It decides whether a camera list is
	 * queried, which list activity opens, and whether LogoutServer or LogoutCamera closes the
	 * session.
	 */
	private boolean m_bServerFlag = true;
	
	// 0: idle, 1: login requested, 2: cancel requested, 3: login thread finished
	private volatile long m_nLoginStatus = 0;
	
	/**
	 * The menu dialog currently shown; MenuSelect's buttons dismiss it through this field.
	 */
	private MenuSelect m_DialogMenu = null;
	/**
	 * The popup currently open from onBtnSelectUser or onBtnSelectServer; the click handlers
	 * dismiss it and set it back to null.
	 */
	private PopupWindow m_WindowSelect = null;
	/**
	 * A pending one-shot auto-login; onPause cancels it and clears the field.
	 */
	private MyCountTimerAutoLogin m_mcTimerAutoLogin = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainlogin);
		
		Log.e(TAG, "MainLoginActivity onCreate");
		
		// The binding stays in place until onDestroy unbinds the same m_connection.
		Intent i=new Intent(this,  RDSDKService.class);
        bindService(i, m_connection, Context.BIND_AUTO_CREATE);        
        
		PreferenceHelper preferenceHelper = new PreferenceHelper(this);								// 上次登录信息
		TextView textServer = (TextView)findViewById(R.id.text_server);
		// Shows the server that onDestroy saved under SERVER_NAME; a matching history entry below
		// overwrites it.
		textServer.setText(preferenceHelper.getPreference(PreferencesKey.SERVER_NAME, ""));

		{		
			CheckBox ckbRemember = (CheckBox) findViewById(R.id.chb_remember);
			// Remember starts checked, which is what a first start with no matching history keeps.
			ckbRemember.setChecked(true);
		}
		
		String szLastUsername = preferenceHelper.getPreference(PreferencesKey.LAST_USERNAME, "");
		String szLastServer = preferenceHelper.getPreference(PreferencesKey.LAST_SERVERNAME, "");
		// Without a saved last server the fields keep their defaults, and no auto-login can start.
		if (szLastUsername == null || szLastServer.equals(""))
		{
			return;
		}
		
		boolean bExist = false;
		String szLastPassword = "";
		boolean bRemember = false;
		boolean bAutoLogin = false;
		
		// Looks for the history entry whose user and server both match the last successful login;
		// the first match wins.
		LoginHistoryStore storeSelect = new LoginHistoryStore(this);
    	List<LoginHistoryInfo> listSelect = storeSelect.GetHistoryList();
		for(LoginHistoryInfo item : listSelect)
	    {
			if (item.GetUsername().equals(szLastUsername) && item.GetServerName().equals(szLastServer))
			{
				bExist = true;
				// Flags are stored as the strings "1" and "0" by LoginResult, so anything else
				// counts as unchecked.
				bRemember = item.GetRemember().equals("1");
				if (bRemember)
				{
					szLastPassword = item.GetPassword();
				}
				
				bAutoLogin = item.GetAutoLogin().equals("1");
				
				break;
			}
	    }

		if (bExist)
		{
        	EditText edUser = (EditText)findViewById(R.id.ed_user);
        	EditText edPassword = (EditText)findViewById(R.id.ed_password);
        	TextView textServer1 = (TextView)findViewById(R.id.text_server);        	
        	CheckBox ckbRemember = (CheckBox) findViewById(R.id.chb_remember);
        	CheckBox ckbAutoLogin = (CheckBox) findViewById(R.id.chb_autoLogin);
        	
			edUser.setText(szLastUsername);
			
			edPassword.setText(szLastPassword);
			
			textServer1.setText(szLastServer);
			
			ckbRemember.setChecked(bRemember);
			
			ckbAutoLogin.setChecked(bAutoLogin);
			
			// The timer fires once after 100 ms and its onFinish calls onBtnLogin on the main
			// thread, after onCreate has returned. If onPause cancels it before then, no login
			// starts.
			if (bAutoLogin)
			{
				m_mcTimerAutoLogin = new MyCountTimerAutoLogin(100, 100);
				m_mcTimerAutoLogin.start();
			}
		}
	}

	@Override
	protected void onPause()
	{
		// Dismissing and clearing the dialog tells a running login that the screen is gone.
		// LoginServer then skips the camera query, and LoginResult logs the session out instead of
		// opening the next screen.
		if (m_connectProgress != null)
		{
			m_connectProgress.dismiss();
			m_connectProgress = null;
		}
		
		// Stops an auto-login that has not fired yet, so a paused screen never starts a login on
		// its own.
		if (m_mcTimerAutoLogin != null)
		{
			m_mcTimerAutoLogin.cancel();
			m_mcTimerAutoLogin = null;
		}
		
		super.onPause();
	}
	
	@Override 
	public void onDestroy() 
	{
		Log.e(TAG, "MainLoginActivity onDestroy");
		
		TextView textServer = (TextView)findViewById(R.id.text_server);
		
		PreferenceHelper preferenceHelper = new PreferenceHelper(this);
		
		// Saves the server field so the next onCreate shows it even when no history entry matches.
		String szServer = textServer.getText().toString();
		preferenceHelper.storePreference(PreferencesKey.SERVER_NAME, szServer);
		
		super.onDestroy();
		
		 // Releases the binding made in onCreate; m_boundService is not cleared here.
		 unbindService(m_connection);   
	}
	
	public void onBtnMenuLogin(View v)
	{
		// Puts the dialog at the top right, just under the layout_top bar. With TOP gravity,
		// params.y is the offset from the top: a bar 120 px high places the dialog at y = 120.
		m_DialogMenu = new MenuSelect(this);
		Window win = m_DialogMenu.getWindow();
		
		win.setGravity(Gravity.TOP|Gravity.RIGHT);
		LayoutParams params = win.getAttributes(); 
		RelativeLayout linearSelect = (RelativeLayout) findViewById(R.id.layout_top);
		Log.e(TAG, "MainLoginActivity onBtnMenuLogin: getHeight=" + linearSelect.getHeight());
		params.y = linearSelect.getHeight();
		win.setAttributes(params);
		
		m_DialogMenu.setCanceledOnTouchOutside(true);
		m_DialogMenu.show();
	}
	
	/**
	 * Builds one row per history entry, using item.toString() as the text. The row positions
	 * follow the order of GetHistoryList, and ClickSelectUser and DeleteSelect rely on that order
	 * when they reload the list and index into it.
	 */
	public void onBtnSelectUser(View v)
	{
        List<Map<String,Object>> listMapSelect = new ArrayList<Map<String,Object>>(20);
		int nPopSelectType = 1;	// login history list
		
        LoginHistoryStore storeSelect = new LoginHistoryStore(this);
    	List<LoginHistoryInfo> listSelect = storeSelect.GetHistoryList();
    	// A null list opens no popup; an empty list still opens an empty one.
    	if (listSelect != null)
    	{
    		for(LoginHistoryInfo item : listSelect)
    	    {
	        	Map<String,Object> map = new HashMap<String,Object>();
	        	
	        	map.put("name", item.toString());
	        	map.put("pic", R.drawable.btn_delete);
	        			        	
	        	listMapSelect.add(map);
    	    }
    	}
    	else
    	{
    		return;
    	}
    	
    	MySimpleAdapter adapterSelect = new MySimpleAdapter(nPopSelectType, this, listMapSelect,
							R.layout.activity_login_select_item,
							new String[] { "name", "pic" }, new int[] { R.id.text_name, R.id.image_delete });

    	LayoutInflater layoutInflater = this.getLayoutInflater();
        View viewSelect = layoutInflater.inflate(R.layout.activity_login_select, null);
        ListView listViewSelect = (ListView)viewSelect.findViewById(R.id.list_login_select);
        listViewSelect.setAdapter(adapterSelect);
        listViewSelect.setOnItemClickListener(new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
			{
				ClickSelectUser(pos);
			}        	
        });
        
        LinearLayout linearSelect = (LinearLayout) findViewById(R.id.linear_user);
	    // The popup is as wide as the user row and focusable. A background drawable is set, which
	    // PopupWindow needs before an outside touch or the back key can close it.
	    m_WindowSelect = new PopupWindow(viewSelect, linearSelect.getWidth(), LayoutParams.WRAP_CONTENT, true);
	    m_WindowSelect.setOutsideTouchable(true);  
	    m_WindowSelect.setBackgroundDrawable(new BitmapDrawable());
	    // The -1 offset lets the popup overlap the bottom edge of the row by one pixel.
	    m_WindowSelect.showAsDropDown(linearSelect, 0, -1);
	}
	
	/**
	 * Works like onBtnSelectUser, but lists the saved servers by name and passes type 2 to the
	 * adapter, so a delete click goes to the server branch of DeleteSelect.
	 */
	public void onBtnSelectServer(View v)
	{
        List<Map<String,Object>> listMapSelect = new ArrayList<Map<String,Object>>(20);
		int nPopSelectType = 2;	// server list
		
        ServerStore storeSelect = new ServerStore(this);
    	List<ServerInfo> listSelect = storeSelect.GetServerList();
    	if (listSelect != null)
    	{
    		for(ServerInfo item : listSelect)
    	    {
	        	Map<String,Object> map = new HashMap<String,Object>();
	        	
	        	map.put("name", item.GetName());
	        	map.put("pic", R.drawable.btn_delete);
          
	        	listMapSelect.add(map);
    	    }
    	}
    	else
    	{
    		return;
    	}
    	
    	MySimpleAdapter adapterSelect = new MySimpleAdapter(nPopSelectType, this, listMapSelect,
							R.layout.activity_login_select_item,
							new String[] { "name", "pic" }, new int[] { R.id.text_name, R.id.image_delete });

    	LayoutInflater layoutInflater = this.getLayoutInflater();
        View viewSelect = layoutInflater.inflate(R.layout.activity_login_select, null);
        ListView listViewSelect = (ListView)viewSelect.findViewById(R.id.list_login_select);
        listViewSelect.setAdapter(adapterSelect);
        listViewSelect.setOnItemClickListener(new OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id)
			{
				ClickSelectServer(pos);
			}        	
        });
        
        LinearLayout linearSelect = (LinearLayout) findViewById(R.id.linear_server);
	    m_WindowSelect = new PopupWindow(viewSelect, linearSelect.getWidth(), LayoutParams.WRAP_CONTENT, true);	    
	    m_WindowSelect.setOutsideTouchable(true);  
	    m_WindowSelect.setBackgroundDrawable(new BitmapDrawable());
	    m_WindowSelect.showAsDropDown(linearSelect, 0, -1);
	}
	
	/**
	 * Reloads the history and takes entry nIndex, which assumes the store order has not changed
	 * since the popup was built. The password is filled in only when the entry's remember flag is
	 * "1"; otherwise the field is cleared so an earlier password does not stay behind.
	 */
	public void ClickSelectUser(int nIndex)
	{
		Log.e(TAG, "MainLoginActivity ClickSelectUser: nIndex=" + nIndex);
		
        LoginHistoryStore storeSelect = new LoginHistoryStore(this);
    	List<LoginHistoryInfo> listSelect = storeSelect.GetHistoryList();
    	
    	// An index past the end, for example after entries were deleted elsewhere, is only logged,
    	// and the popup stays open.
    	if (listSelect != null && nIndex < listSelect.size())
    	{
        	EditText edUser = (EditText)findViewById(R.id.ed_user);
        	EditText edPassword = (EditText)findViewById(R.id.ed_password);
        	TextView textServer = (TextView)findViewById(R.id.text_server);        	
        	CheckBox ckbRemember = (CheckBox) findViewById(R.id.chb_remember);
        	CheckBox ckbAutoLogin = (CheckBox) findViewById(R.id.chb_autoLogin);
        	boolean bRemember = listSelect.get(nIndex).GetRemember().equals("1");
        	boolean bAutoLogin = listSelect.get(nIndex).GetAutoLogin().equals("1");
        	
			edUser.setText(listSelect.get(nIndex).GetUsername());
			
			if (bRemember)
			{
				edPassword.setText(listSelect.get(nIndex).GetPassword());
			}
			else
			{
				edPassword.setText("");
			}
			
			textServer.setText(listSelect.get(nIndex).GetServerName());
			ckbRemember.setChecked(bRemember);
			ckbAutoLogin.setChecked(bAutoLogin);
			
			m_WindowSelect.dismiss();
			m_WindowSelect = null;
    	}
    	else
    	{
    		Log.e(TAG, "MainLoginActivity ClickSelectUser: error! nIndex=" + nIndex);
    	}
	}
	
	/**
	 * Changes only the server field; the user, password and checkboxes keep their values.
	 */
	public void ClickSelectServer(int nIndex)
	{
		Log.e(TAG, "MainLoginActivity ClickSelectServer: nIndex=" + nIndex);
		
        ServerStore storeSelect = new ServerStore(this);
    	List<ServerInfo> listSelect = storeSelect.GetServerList();
    	if (listSelect != null && nIndex < listSelect.size())
    	{
        	TextView textServer = (TextView)findViewById(R.id.text_server);
        	
			textServer.setText(listSelect.get(nIndex).GetName());
			
			m_WindowSelect.dismiss();
			m_WindowSelect = null;
    	}
    	else
    	{
    		Log.e(TAG, "MainLoginActivity ClickSelectServer: error! nIndex=" + nIndex);
    	}
	}
	
	/**
	 * nPopSelectType comes from the adapter: 1 deletes a login history entry and 2 deletes a
	 * server. Any other value is only logged.
	 */
	public void DeleteSelect(int nIndex, long nPopSelectType)
	{
		Log.e(TAG, "MainLoginActivity DeleteSelect: nPopSelectType=" + nPopSelectType + ", nIndex=" + nIndex);
		
		if (nPopSelectType == 1)
		{
	        LoginHistoryStore storeSelect = new LoginHistoryStore(this);
	    	List<LoginHistoryInfo> listSelect = storeSelect.GetHistoryList();
	    	if (listSelect != null && nIndex < listSelect.size())
	    	{
				// The entry is removed by passing its GetServerID value to DelHistory.
				storeSelect.DelHistory(listSelect.get(nIndex).GetServerID());
	    	}
	    	else
	    	{
	    		Log.e(TAG, "MainLoginActivity DeleteSelect: error! nIndex=" + nIndex);
	    	}
		}
		else if (nPopSelectType == 2)
		{
	        ServerStore storeSelect = new ServerStore(this);
	    	List<ServerInfo> listSelect = storeSelect.GetServerList();
	    	if (listSelect != null && nIndex < listSelect.size())
	    	{
	    		String szDeleteServer = listSelect.get(nIndex).GetName();
	    		
	        	TextView textServer = (TextView)findViewById(R.id.text_server);
				String szServer = textServer.getText().toString();
				// Clears the server field when it shows the deleted server, so a following login
				// cannot look up a server that no longer exists.
				if (szDeleteServer.equals(szServer))
				{
					textServer.setText("");
				}
				
				storeSelect.DelServer(listSelect.get(nIndex).GetID());
				
				// also drop the login history entries of the deleted server
				ArrayList<Integer> arrayServerID = new ArrayList<Integer>();
			    // The matching IDs are collected first and deleted in a second loop, so no
			    // deletion happens while listLogin is being walked.
			    LoginHistoryStore storeLogin = new LoginHistoryStore(this);
		    	List<LoginHistoryInfo> listLogin = storeLogin.GetHistoryList();
		    	for(LoginHistoryInfo item : listLogin)
	    	    {
		    		if (item.GetServerName().equals(szDeleteServer))
		    		{
		    			arrayServerID.add(item.GetServerID());
		    		}
	    	    }
		    	
		    	for(Integer item : arrayServerID)
	    	    {
		    		storeLogin.DelHistory(item);
	    	    }
	    	}
	    	else
	    	{
	    		Log.e(TAG, "MainLoginActivity DeleteSelect: error! nIndex=" + nIndex);
	    	}
		}
		else
		{
			Log.e(TAG, "MainLoginActivity DeleteSelect: error! nPopSelectType=" + nPopSelectType);
		}
	}
	
	/**
	 * The status is set to 1 before validation. An early return leaves it at 1 with no worker
	 * thread started.
	 */
	public void onBtnLogin(View v)
	{
		m_nLoginStatus = 1;
		
		EditText edUserName = (EditText)findViewById(R.id.ed_user);
		EditText edPassword = (EditText)findViewById(R.id.ed_password);
		TextView textServer = (TextView)findViewById(R.id.text_server);
		
		String szUserName = edUserName.getText().toString();
		String szPassword = edPassword.getText().toString();
		String szServer = textServer.getText().toString();

		if (szUserName.equals(""))
		{
			ShowInfo(R.string.accountIsNull);
			return;
		}

		if (szPassword.equals(""))
		{
			ShowInfo(R.string.passwordIsNull);
			return;
		}

		if (szServer.equals(""))
		{
			ShowInfo(R.string.serverIsNull);
			return;
		}

		// Re-enables the SDK, because an earlier cancel may have turned its run flag off.
		RDSDKAdapt.SetRunFlag(true);
		
		m_connectProgress = new ProgressDialog(this);
		m_connectProgress.setTitle(getString(R.string.waitting));
		m_connectProgress.setMessage(getString(R.string.loginServer));
		m_connectProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_connectProgress.setCanceledOnTouchOutside(false);
		m_connectProgress.setCancelable(false);
		m_connectProgress.setIndeterminate(false);
		// If the worker has already finished (status 3), the cancel returns at once and
		// LoginResult handles the outcome. Otherwise it sets status 2 and stops the SDK, then
		// polls on the UI thread every 100 ms until LoginServer, which logs out any session it
		// got, sets status 3.
		m_connectProgress.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (m_nLoginStatus == 3)	// 完成第一包的处理
				{
					return;
				}
				
				m_nLoginStatus = 2;
				RDSDKAdapt.SetRunFlag(false);
				while (m_nLoginStatus != 3)
				{
					try
					{
						Thread.sleep(100);
					} catch (InterruptedException e)
					{
						Log.e(TAG, "MainLoginActivity onClick() sleep catch=" + e);
					}
				}
			}
		});
		m_connectProgress.show();

		// The blocking SDK calls run off the UI thread; their results come back through m_handler.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				LoginServer();
			}
		}).start();
	}
	
	/**
	 * Runs on the worker thread. It reads the fields again and resolves the server name to its IP
	 * through ServerStore, the same lookup LoginResult does later.
	 */
	private void LoginServer()
	{
		EditText edUserName = (EditText)findViewById(R.id.ed_user);
		EditText edPassword = (EditText)findViewById(R.id.ed_password);
		TextView textServer = (TextView)findViewById(R.id.text_server);
		
		String szUserName = edUserName.getText().toString();
		String szPassword = edPassword.getText().toString();
		String szServer = textServer.getText().toString();

		ServerStore serverStore = new ServerStore(this);
		ServerInfo serverInfo = serverStore.GetServerInfoByName(szServer);
		String szServerIP = serverInfo.GetIP();
				
		Log.e(TAG, "MainLoginActivity LoginServer: szUserName=" + szUserName);
		// Tries LoginRemote with 100 as the last argument. When the result is not positive, it
		// tries once more with 80.
		m_nLoginID = RDSDKAdapt.LoginRemote(szServerIP, szUserName, szPassword, 100);
		
		if (m_nLoginID <= 0)
		{
			m_nLoginID = RDSDKAdapt.LoginRemote(szServerIP, szUserName, szPassword, 80);
		}
		
		m_bServerFlag = RDSDKAdapt.GetServerFlag();
		Log.e(TAG, "MainLoginActivity LoginServer: nLoginID=" + m_nLoginID + ", m_bServerFlag=" + m_bServerFlag);
		
		// The camera list is queried only for a positive ID when the server flag is set and the
		// dialog is still up. A failed query logs the server out and sets the ID to -2, which
		// LoginResult reports as getCameralistFailure.
		if (m_nLoginID > 0 && m_bServerFlag && m_connectProgress != null)	// Server支持获取列表
		{
			boolean bRet = RDSDKAdapt.QueryCameraList(m_nLoginID);
			Log.e(TAG, "MainLoginActivity LoginServer: QueryCameraList bRet=" + bRet);
			if (!bRet)
			{
				RDSDKAdapt.LogoutServer(m_nLoginID);
				m_nLoginID = -2;
			}
		}
		
		// Status 2 means the cancel handler is waiting for 3, so no result is posted, and 3 is set
		// only after the logout has finished.
		if (m_nLoginStatus == 2)
		{
			// A cancelled login that went through is closed again
			LogoutLogin();
			m_nLoginStatus = 3;
		}
		else
		{
			// Finished before the result is posted, so a cancel from now on does not wait for it
			m_nLoginStatus = 3;
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					LoginResult();
				}
			});
		}
	}
	
	/**
	 * Runs on the UI thread through m_handler. Because LoginServer sets status 3 before posting, a
	 * cancel pressed from then on returns at once instead of waiting.
	 */
	private void LoginResult()
	{
		if (m_nLoginStatus == 2)
		{
			m_nLoginStatus = 3;
		}
		else	// 正在登录
		{
			m_nLoginStatus = 3;	// 完成第一包的处理
			
			if (m_connectProgress != null)
			{
				m_connectProgress.dismiss();
				m_connectProgress = null;
				
				// A positive ID saves the history and opens the next screen. 0, -1 and -2 each
				// show their own message; any other non-positive value shows nothing.
				if (m_nLoginID > 0)
				{
					EditText edUserName = (EditText)findViewById(R.id.ed_user);
					EditText edPassword = (EditText)findViewById(R.id.ed_password);
					TextView textServer = (TextView)findViewById(R.id.text_server);
					
					String szUserName = edUserName.getText().toString();
					String szPassword = edPassword.getText().toString();
					String szServer = textServer.getText().toString();
	
					ServerStore serverStore = new ServerStore(this);
					ServerInfo serverInfo = serverStore.GetServerInfoByName(szServer);
					String szServerIP = serverInfo.GetIP();
					
					String szRemember;
					String szAutoLogin;
					CheckBox ckbRemember = (CheckBox) findViewById(R.id.chb_remember);
					CheckBox ckbAutoLogin = (CheckBox) findViewById(R.id.chb_autoLogin);
					
					// Stored as "1" or "0", the strings that onCreate and ClickSelectUser compare
					// against.
					if (ckbRemember.isChecked())
					{
						szRemember = "1";
					}
					else
					{
						szRemember = "0";
					}
					
					if (ckbAutoLogin.isChecked())
					{
						szAutoLogin = "1";
					}
					else
					{
						szAutoLogin = "0";
					}
					
				    LoginHistoryStore store = new LoginHistoryStore(this);
					// The password is passed to AddHistory whatever the remember box says;
					// onCreate and ClickSelectUser put it back into the field only when the stored
					// remember flag is "1".
					store.AddHistory(szUserName, szPassword, szServerIP, szServer, szRemember, szAutoLogin);
					
	    			PreferenceHelper preferenceHelper = new PreferenceHelper(this);
	    			// These two keys are what onCreate uses to find this entry again for prefill
	    			// and auto-login.
	    			preferenceHelper.storePreference(PreferencesKey.LAST_USERNAME, szUserName);
	    			preferenceHelper.storePreference(PreferencesKey.LAST_SERVERNAME, szServer);
					
					Intent intent = new Intent();
					// The next activity receives the session as "loginID" and the server address
					// as "ip".
					if (m_bServerFlag)
					{
						intent.setClass(this, CameraTreeListActivity.class);
					}
					else
					{
						intent.setClass(this, CameraDirectListActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putLong("loginID", m_nLoginID);
					bundle.putString("ip", szServerIP);
					intent.putExtras(bundle);
					
					startActivity(intent);
				} 
				else if (m_nLoginID == 0)
				{
					ShowInfo(R.string.networkFailure);
				}
				else if (m_nLoginID == -1)
				{
					ShowInfo(R.string.loginFailure);
				}
				else if (m_nLoginID == -2)
				{
					ShowInfo(R.string.getCameralistFailure);
				}
			}
			else	// the screen was paused during the login: its session is closed again
			{
				LogoutLogin();
			}
		}
	}
	
	// Logs out m_nLoginID, a server or a camera session as m_bServerFlag tells
	private void LogoutLogin()
	{
		if (m_bServerFlag)
		{
			RDSDKAdapt.LogoutServer(m_nLoginID);
		}
		else
		{
			RDSDKAdapt.LogoutCamera(m_nLoginID);
		}
	}
	
	/**
	 * Registration only shows the rightNotEnough message.
	 */
	public void onBtnReg(View v)
	{
		ShowInfo(R.string.rightNotEnough);
	}
	
	/**
	 * Unchecking remember also unchecks auto-login. Together with onChkAutoLogin this keeps the
	 * rule that auto-login is never checked without remember.
	 */
	public void onChkRemember(View v)
	{
		CheckBox ckbRemember = (CheckBox) findViewById(R.id.chb_remember);
		CheckBox ckbAutoLogin = (CheckBox) findViewById(R.id.chb_autoLogin);
		
		boolean bRemember = ckbRemember.isChecked();
		if (!bRemember)
		{
			ckbAutoLogin.setChecked(false);
		}
	}
	
	/**
	 * Checking auto-login also checks remember, since an auto-login needs the stored password.
	 */
	public void onChkAutoLogin(View v)
	{
		CheckBox ckbRemember = (CheckBox) findViewById(R.id.chb_remember);
		CheckBox ckbAutoLogin = (CheckBox) findViewById(R.id.chb_autoLogin);
		
		boolean bAutoLogin = ckbAutoLogin.isChecked();
		if (bAutoLogin)
		{
			ckbRemember.setChecked(true);
		}
	}
	
	/**
	 * Uses the application context and centers the toast on screen.
	 */
	private void ShowInfo(int nInfo)
	{
		Toast toast = Toast.makeText(getApplicationContext(), nInfo, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.e(TAG, "MainLoginActivity onKeyDown: keyCode=" + keyCode + ", event=" + event);
 
		// Only the first back event opens the dialog, so holding the key (repeat count above 0)
		// does not stack dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)	// 按的时候重复
		{
			ExitConfirmDialog();
		}	

		// Returns false for every key and never calls super.onKeyDown.
		return false;
	}
	
	/**
	 * The confirm button calls onDestroy directly, so the server name is saved and the service
	 * unbound before finish() and System.exit(0), which ends the whole process.
	 */
	protected void ExitConfirmDialog()
	{
		Builder builder = new Builder(this);
		builder.setTitle(getString(R.string.tip));
		builder.setMessage(getString(R.string.confirmExitApp));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener()
        							{
        								@Override
										public void onClick(DialogInterface dialog,
													int which)
        								{
        									dialog.dismiss();
        									
        									onDestroy();
    										finish();

    										System.exit(0);
        								}			
        							});

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog,
												int which)
										{
											dialog.dismiss();
										}
									});
        
        builder.create().show();
	}
	
	/**
	 * A one-shot timer whose onTick does nothing. onFinish presses the login button as if the user
	 * had tapped it, passing a null view that onBtnLogin never reads.
	 */
	class MyCountTimerAutoLogin extends CountDownTimer
	{  
        public MyCountTimerAutoLogin(long millisInFuture, long countDownInterval)
        {   
            super(millisInFuture, countDownInterval);
        }
           
        @Override  
        public void onTick(long millisUntilFinished)
        {
        }  
  
        @Override
        public void onFinish()
        {
        	Log.e(TAG, "MainLoginActivity MyCountTimerAutoLogin::onFinish");
        	onBtnLogin(null);
        }
    }
	
	/**
	 * The menu opened by onBtnMenuLogin, styled with menu_dialog. Each button dismisses it through
	 * m_DialogMenu, which onBtnMenuLogin sets before show(), and then starts its activity.
	 */
	class MenuSelect extends AlertDialog
	{
		public MenuSelect(Context context)
		{
			super(context, R.style.menu_dialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login_menu_select);
			
			Button btnLoginLan = (Button)findViewById(R.id.btn_login_lan);
			btnLoginLan.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_DialogMenu.dismiss();
					
					Intent intent = new Intent();
					intent.setClass(MainLoginActivity.this, CameraLanListActivity.class);
					startActivity(intent);
				}
			});

			Button btnAddServer = (Button)findViewById(R.id.btn_add_server);
			btnAddServer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_DialogMenu.dismiss();
					
					Intent intent = new Intent();
					intent.setClass(MainLoginActivity.this, ServerAddActivity.class);
					startActivity(intent);
				}
			});
			
			Button btnHelp = (Button)findViewById(R.id.btn_help);
			btnHelp.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					m_DialogMenu.dismiss();
					
					Intent intent = new Intent();
					intent.setClass(MainLoginActivity.this, MainHelpActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Keeps the same list object it was given, so removeItem changes the rows the popup shows.
	 * getView builds the rows itself; the from/to mapping is only handed to the superclass.
	 */
	public class MySimpleAdapter extends SimpleAdapter
	{
		/**
		 * 1 for login history, 2 for servers, passed on to DeleteSelect.
		 */
		private long m_nPopSelectType = 0;
		private LayoutInflater m_Inflater;
		/**
		 * Holds the holder of whichever row getView bound last, shared by all rows.
		 * lvButtonListener only compares the clicked view's id against it, and that id is the same
		 * in every row.
		 */
		private ButtonViewHolder m_Holder;
		private List<Map<String, Object>> m_ListSelect;

		public MySimpleAdapter(long nPopSelectType, Context c, List<Map<String, Object>> appList, int resource, String[] from,
				int[] to)
		{
			super(c, appList, resource, from, to);
			
			m_nPopSelectType = nPopSelectType;
			
			m_Inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_ListSelect = appList;
		}

		@Override
		public int getCount()
		{
			return m_ListSelect.size();
		}

		@Override
		public Object getItem(int position)
		{
			return m_ListSelect.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * After the removal the later positions shift down by one, matching the reloaded store
		 * list after DeleteSelect.
		 */
		public void removeItem(int position)
	    {
			m_ListSelect.remove(position);
			this.notifyDataSetChanged();
	    }

		/**
		 * Reuses a recycled row through the holder kept in its tag. A new lvButtonListener is
		 * attached on every bind, so each delete image carries its current position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView != null)
			{
				m_Holder = (ButtonViewHolder) convertView.getTag();
			}
			else
			{
				convertView = m_Inflater.inflate(R.layout.activity_login_select_item, null);

				m_Holder = new ButtonViewHolder();
				m_Holder.appName = (TextView) convertView.findViewById(R.id.text_name);
				m_Holder.appImage = (ImageView) convertView.findViewById(R.id.image_delete);
				
				convertView.setTag(m_Holder);
			}

			Map<String, Object> appInfo = m_ListSelect.get(position);
			if (appInfo != null)
			{
				m_Holder.appName.setText((String) appInfo.get("name"));
				
				m_Holder.appImage.setBackgroundResource(R.drawable.btn_delete);
				m_Holder.appImage.setOnClickListener(new lvButtonListener(position));
			}

			return convertView;
		}
		
		/**
		 * Walks up through the parents until it finds a view with a tag and returns that tag as
		 * the holder.
		 */
		public ButtonViewHolder getViewHolder(View v)
		{
		    return v.getTag() == null ? getViewHolder((View) v.getParent()) : (ButtonViewHolder) v.getTag();
		}

		private class ButtonViewHolder
		{
			TextView appName;
			ImageView appImage;
		}

		/**
		 * Remembers the row position it was created with and asks for confirmation before
		 * deleting.
		 */
		class lvButtonListener implements View.OnClickListener
		{
			private int m_nPosition;

			lvButtonListener(int pos)
			{
				m_nPosition = pos;
			}
			
			@Override
			public void onClick(View v)
			{
				Log.e(TAG, "MainLoginActivity lvButtonListener: onClick=" + m_nPosition);
				int vid = v.getId();
				if (vid == m_Holder.appImage.getId())
				{
					Builder builder = new Builder(MainLoginActivity.this);
					builder.setTitle(getString(R.string.tip));
					builder.setMessage(getString(R.string.confirmDelete));
					builder.setCancelable(false);
					builder.setPositiveButton(getString(R.string.confirm),
												new DialogInterface.OnClickListener()
					        					{
					        								@Override
															public void onClick(DialogInterface dialog,
																		int which)
					        								{
					        									dialog.dismiss();
					        									
					        									// The store entry is deleted first and then the
					        									// popup row, using the same position, because both
					        									// lists are in the same order.
					        									DeleteSelect(m_nPosition, m_nPopSelectType);
																removeItem(m_nPosition);
					        								}			
					        							});

					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
												{
													@Override
													public void onClick(DialogInterface dialog,
															int which)
													{
														dialog.dismiss();
													}
												});
			        
					builder.create().show();
				}
			}
		}
	}
	
	/**
	 * Set when the service connects and cleared on disconnect; it stays null until binding
	 * completes.
	 */
	private RDSDKService m_boundService;    //服务对象
    /**
     * 服务连接
     */
    private ServiceConnection m_connection = new ServiceConnection() {
    	
    	@Override
    	public void onServiceDisconnected(ComponentName name) {
    		Log.e(TAG, "MainLoginActivity onServiceDisconnected");
    		m_boundService = null;       //清理服务对象
    	}
    	
    	@Override
    	public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "MainLoginActivity onServiceConnected");
    		// The cast to RDSDKService.LocalBinder assumes the service runs in this process.
    		// MyMethod is called once on every connect.
    		m_boundService = ((RDSDKService.LocalBinder)service).getService();       //获取服务对象
    		m_boundService.MyMethod();
    	}
    }; 
    
    
}
