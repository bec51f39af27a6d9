/*
 * Displays a logged-in server's device groups and cameras as an expandable tree flattened into one
 * ListView, and opens playback for a chosen camera. m_cameraList holds the visible rows in tree
 * order, each a map whose "level" gives its depth, and tapping a group row makes InsertChildTree
 * or DeleteChildTree splice its children in or out right after it. The play mode buttons and the
 * valid-camera menu toggle change the filters InsertChildTree applies, then rebuild the list from
 * the root with every group collapsed. Tapping a usable camera primes LoopCameraStore and starts
 * VideoPlayActivity with the login ID, camera ID, mode and name.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class CameraTreeListActivity extends Activity
{
	private static final String TAG = "CameraGroupListActivity ";
    /**
     * Set from the "loginID" extra in onCreate and passed to every RDSDKAdapt query, to
     * LoopCameraStore and to the playback activity.
     */
    private long m_nLoginID = -1;					// 登录ID
    private MySimpleAdapter m_adapter;				// Adapter
    /**
     * When true, groups with no camera valid for the current mode, and cameras not valid for it,
     * are left out of the tree; PressValidCamera flips it.
     */
    private boolean m_bValidCamera = false;			// 是否显示有效摄像机
    private long m_nPlayMode = 0;					// 播放模式 0:预览 1:SD卡 2:NAS 3:服务器 
	/**
	 * Rows currently shown, in depth-first order: a group's expanded descendants follow it
	 * directly with larger "level" values, which DeleteChildTree relies on. The adapter wraps this
	 * same list, so list positions and row indices match.
	 */
	private List<Map<String, Object>> m_cameraList = new ArrayList<Map<String, Object>>(20);
	/**
	 * The open menu dialog, or null; reset to null when the menu is closed by the back or
	 * valid-camera actions.
	 */
	private	MenuSelect m_DialogMenu = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
         
    	setContentView(R.layout.activity_cameragroup_list);
		Log.e(TAG, "CameraGroupListActivity onCreate");
			
		Bundle bundle = getIntent().getExtras();
		// Expects a "loginID" long extra from the intent that started this screen.
		m_nLoginID = bundle.getLong("loginID");
		
		InitListView();
	}

	public void onBtnBackCameraList(View v) 
	{  	
		// Logs out of the server first, then dismisses any menu still showing before finishing.
		RDSDKAdapt.LogoutServer(m_nLoginID);
		if (m_DialogMenu != null)
		{
			m_DialogMenu.dismiss();
			m_DialogMenu = null;
		}
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// The system back key leaves as the back button does, logging out first
		onBtnBackCameraList(null);
	}
	
	public void onBtnMenuCameraList(View v) 
	{    
		// A new dialog is created on each tap, replacing any earlier reference.
		m_DialogMenu = new MenuSelect(this);
	    Window win = m_DialogMenu.getWindow();
        win.setGravity(Gravity.TOP | Gravity.RIGHT);

        WindowManager.LayoutParams params = win.getAttributes();
	    RelativeLayout linearSelect = (RelativeLayout )findViewById( R.id.layout_top );
        // Offsets the top-right dialog by the height of layout_top so the menu opens just below
        // that bar rather than over it.
        params.y = linearSelect.getHeight();  	 
        win.setAttributes(params);			// 改变dialog位置
		
		m_DialogMenu.setCanceledOnTouchOutside(true); 
		m_DialogMenu.show(); 				// 显示menu
	}
	 
	public void onBtnReal(View v)
	{
		PressPlayMode(0);
	}
	
	public void onBtnSD(View v)
	{
		PressPlayMode(1);
	}
	
	public void onBtnNAS(View v)
	{
		PressPlayMode(2);
	}
	
	public void onBtnServer(View v)
	{
		PressPlayMode(3);
	}
	
	public void PressPlayMode(long nPlayMode)
	{
		// Tapping the active mode again does nothing; a real change highlights exactly one of the
		// four buttons and rebuilds the tree from the root, so expanded groups collapse again.
		if (m_nPlayMode != nPlayMode)
		{
			m_nPlayMode = nPlayMode;
			Button btnReal = (Button)findViewById(R.id.btn_real);
			Button btnSD = (Button)findViewById(R.id.btn_sd);
			Button btnNAS = (Button)findViewById(R.id.btn_nas);
			Button btnServer = (Button)findViewById(R.id.btn_server);
			btnReal.setBackgroundResource((m_nPlayMode==0) ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnSD.setBackgroundResource((m_nPlayMode==1) ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnNAS.setBackgroundResource((m_nPlayMode==2) ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			btnServer.setBackgroundResource((m_nPlayMode==3) ? R.drawable.btn_playmode_select : R.drawable.btn_playmode);
			InitListView();
		}
	}
	
	private void InitListView()
	{
		// Rebuilds from scratch: the children of group 0 are inserted from index 0 at level 1, and
		// a new adapter and click listener are attached each time.
		m_cameraList.clear();
		InsertChildTree(0, 0, 1);
		
		ListView listView = (ListView) findViewById(R.id.cameraListView);
		listView.setSelector(R.drawable.item_press);
		m_adapter = new MySimpleAdapter(this,m_cameraList, R.layout.activity_camera_list_view,
				new String[] { "pic","name", "state"}, 
				new int[] {R.id.img,R.id.cameraName,R.id.cameraState});
		listView.setAdapter(m_adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {  
            @Override  
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) 
            { 
            	// pos can index m_cameraList directly because the adapter is built over that same
            	// list.
            	Map<String, Object> dataMap = m_cameraList.get(pos);
            	boolean bServer = (Boolean)dataMap.get("isServer");
            	boolean bGroup = (Boolean)dataMap.get("isGroup");
            	boolean bCamera = (Boolean)dataMap.get("isCamera");
            	// Server rows take no action.
            	if (bServer)			// 服务器项
            	{
            		
            	}
            	else					// 服务器设备组 或 服务器摄像机
            	{
            		if (bGroup)			// 服务器设备组
            		{
                        long nLevel = (Long)dataMap.get("level");
                    	long nGroupID = (Long)dataMap.get("groupID");
                    	boolean bExpand = (Boolean)dataMap.get("expand");
                        Log.e(TAG, "CameraGroupListActivity onItemClick: nGroupID="+nGroupID + ", bExpand=" +bExpand);
                        Log.e(TAG, "CameraGroupListActivity onItemClick: nLevel="+nLevel + ", pos=" +pos);
                        // Expanded groups lose all their descendants; collapsed ones get their
                        // direct children inserted right after them one level deeper, e.g. a
                        // level-1 group at position 2 receives level-2 rows from position 3 on.
                        if (bExpand)
                        {
                        	DeleteChildTree(nGroupID, pos, nLevel);
                        }
                        else
                        {
                        	InsertChildTree(nGroupID, pos+1, nLevel+1);
                        }                        
                        dataMap.put("expand", !bExpand);
                        // The icon follows the new state: a group that was expanded goes back to
                        // fold, a collapsed one shows unfold.
                        dataMap.put("pic", bExpand ? R.drawable.fold : R.drawable.unfold);
                        m_adapter.notifyDataSetChanged();
            		}
            		else if (bCamera)	// 服务器摄像机
            		{
                    	long nCameraID = (Long)dataMap.get("cameraID");     
                    	boolean bValid = (Boolean)dataMap.get("valid"); 
                    	String szName = (String)dataMap.get("name");
                    	// Invalid cameras only get a toast; they are listed at all only while the
                    	// valid-camera filter is off.
                    	if (!bValid)	// 摄像机无效
                    	{
                    		ShowInfo(R.string.selectOnlineCamera);
                    	}
                    	else
                    	{
                    		// LoopCameraStore is primed with the same login, camera and mode
                    		// before VideoPlayActivity starts; lanCamera is passed as false for
                    		// these server cameras.
                    		LoopCameraStore.getInstance().InitServer(m_nLoginID, nCameraID, m_nPlayMode);
                    		// 启动播放界面
					        Intent intent = new Intent();
					        intent.setClass(CameraTreeListActivity.this, VideoPlayActivity.class);
					        Bundle bundle = new Bundle();
					        bundle.putLong("serverID", m_nLoginID);
					        bundle.putLong("cameraID", nCameraID);
					        bundle.putBoolean("lanCamera", false);
					        bundle.putLong("playmode", m_nPlayMode);
					        bundle.putString("cameraName", szName);
					     
					        intent.putExtras(bundle);
					        startActivity(intent);
                    	}
            		}
            	}
            }  
        });  
	}
	
	/** 增加服务器设备组树
	 * <br/>nParentID 			父节点组ID
	 * <br/>nChildIndex 		子节点组插入的位置
	 * <br/>nChildLevel 		子节点的树级别*/
	private void InsertChildTree(long nParentID, int nChildIndex, long nChildLevel)
	{
		// 插入设备组
		long nGroupCount = RDSDKAdapt.GetChildGroupCount(m_nLoginID, nParentID);
		// Groups are added first, then cameras, each in SDK index order; nChildIndex advances
		// after every add so siblings keep that order after the parent row.
		for (int i = 0; i < nGroupCount; i++)
		{
			long nGroupID = RDSDKAdapt.GetChildGroupID(m_nLoginID, nParentID, i);
			// With the filter on, HasValidCamera searches the whole subtree, so a group is kept
			// when any nested camera qualifies even if its direct cameras do not.
			if (m_bValidCamera && !HasValidCamera(nGroupID))
			{
				continue;
			}
			boolean bEmpty = RDSDKAdapt.IsServerGroupEmpty(m_nLoginID, nGroupID);
	    	String szName = RDSDKAdapt.GetServerGroupName(m_nLoginID, nGroupID);
	    	
            Log.e(TAG, "CameraGroupListActivity InsertChildTree: szName="+szName +", bEmpty=" +bEmpty);
	    	// Empty groups are never inserted.
	    	if (!bEmpty)
	    	{
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("isServer", false);
                map.put("isGroup", true);
                map.put("isCamera", false);
                map.put("level", nChildLevel);
                map.put("groupID", nGroupID);
                map.put("name", szName);
                map.put("expand", false);
                map.put("pic", R.drawable.fold);
                map.put("state", bEmpty ? getString(R.string.emptyGroup) : getString(R.string.group));

                m_cameraList.add(nChildIndex++, map);
	    	}
		}
		
		// 插入摄像机
		long nCameraCount = RDSDKAdapt.GetChildCameraCount(m_nLoginID, nParentID);
		for (int i = 0; i < nCameraCount; i++)
		{
			long nCameraID = RDSDKAdapt.GetChildCameraID(m_nLoginID, nParentID, i);
			boolean bOnline = RDSDKAdapt.IsServerCameraOnline(m_nLoginID, nCameraID);
			boolean bHasSDCard = RDSDKAdapt.IsServerCameraHasSDCard(m_nLoginID, nCameraID);
			boolean bHasNAS = RDSDKAdapt.IsServerCameraHasNAS(m_nLoginID, nCameraID);
			boolean bNASConnected = RDSDKAdapt.IsServerCameraNASConnected(m_nLoginID, nCameraID);
			boolean bHasPBServer = RDSDKAdapt.IsServerCameraHasPBServer(m_nLoginID, nCameraID);
			boolean bPBServerOnline = RDSDKAdapt.IsServerCameraPBServerOnline(m_nLoginID, nCameraID);
			
	    	String szName = RDSDKAdapt.GetServerCameraName(m_nLoginID, nCameraID);
	    	Log.e(TAG, "CameraGroupListActivity InsertChildTree: szName="+szName);

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("isServer", false);
            map.put("isGroup", false);
            map.put("isCamera", true);
            map.put("level", nChildLevel);
            map.put("cameraID", nCameraID);
            map.put("name", szName);
            
	    	// bInsert decides whether the row appears at all: a camera lacking the mode's storage
	    	// (SD card, NAS or playback server) keeps it false and is skipped even with the filter
	    	// off. Otherwise the camera is shown when the filter is off or the mode's check
	    	// passes, and that same check sets valid, icon and online/offline text. Example: in
	    	// NAS mode a camera with an unconnected NAS shows as offline, or is hidden when the
	    	// filter is on.
	    	boolean bInsert = false;
	    	boolean bValid = false;
	    	int nState = 0;
	    	if (m_nPlayMode == 0)		// 预览
	    	{
	    		bInsert = (!m_bValidCamera || bOnline);
	    		bValid = bOnline;
	    		nState = bOnline ? R.string.online : R.string.offline;
	    	}
	    	else if (m_nPlayMode == 1)	// SD卡
	    	{
	    		if (bHasSDCard)
	    		{
		    		bInsert = (!m_bValidCamera || bOnline);
		    		bValid = bOnline;
		    		nState = bOnline ? R.string.online : R.string.offline;
	    		}
	    	}
	    	else if (m_nPlayMode == 2)	// NAS
	    	{
	    		if (bHasNAS)
	    		{
		    		bInsert = (!m_bValidCamera || bNASConnected);
		    		bValid = bNASConnected;
		    		nState = bNASConnected ? R.string.online : R.string.offline;
	    		}
	    	}
	    	else if (m_nPlayMode == 3)	// 服务器
	    	{
	    		if (bHasPBServer)
	    		{
		    		bInsert = (!m_bValidCamera || bPBServerOnline);
		    		bValid = bPBServerOnline;
		    		nState = bPBServerOnline ? R.string.online : R.string.offline;
	    		}
	    	}
	    	if (bInsert)
	    	{
	    		map.put("valid", bValid);
                map.put("pic", bValid ? R.drawable.camera_valid : R.drawable.camera_invalid);
                map.put("state", getString(nState));
                m_cameraList.add(nChildIndex++, map);
	    	}
		}
	}
	
	/** 删除服务器设备组树
	 * <br/>nParentID 			父节点组ID
	 * <br/>nParentIndex 		父节点组的位置
	 * <br/>nParentLevel 		父节点的树级别*/
	private void DeleteChildTree(long nParentID, int nParentIndex, long nParentLevel)
	{
		int nCount = m_cameraList.size();
        Log.e(TAG, "CameraGroupListActivity DeleteChildTree: nParentID="+nParentID +", nParentIndex=" +nParentIndex);
        Log.e(TAG, "CameraGroupListActivity DeleteChildTree: nParentLevel="+nParentLevel +", nCount=" +nCount);
        
		int nLastIndex = 0;
		// Scans forward for the first row at or above the parent's level, which ends the parent's
		// subtree. Example: rows A(1), B(2), C(3), D(1), collapsing A at index 0, stop at D, index
		// 3.
		for (int i = nParentIndex+1; i < nCount; i++)
		{
        	Map<String, Object> item = m_cameraList.get(i);
        	long nItemLevel = (Long)item.get("level");
        	if (nItemLevel <= nParentLevel)
        	{
            	nLastIndex = i;
        		break;
        	}
		}
        Log.e(TAG, "CameraGroupListActivity InsertChildTree: nLastIndex="+nLastIndex);

		// A match is never at index 0 since the scan starts after the parent, so 0 means the
		// subtree runs to the end of the list.
		if (nLastIndex == 0)
		{
			nLastIndex = nCount;
		}
		// Removes from the back so lower indices stay valid; the example removes C, then B,
		// leaving A, D.
		for (int i = nLastIndex-1; i > nParentIndex; i--)
		{
			m_cameraList.remove(i);
		}
	}
	
	/** 设备组及其子组下是否有有效的摄像机
	 * <br/>nGroupID		设备组ID */
	private boolean HasValidCamera(long nGroupID)
	{
		// Checks the group's own cameras first with the same per-mode rules as InsertChildTree,
		// returning on the first valid one.
		long nCameraCount = RDSDKAdapt.GetChildCameraCount(m_nLoginID, nGroupID);
		for (int i = 0; i < nCameraCount; i++)
		{
			long nCameraID = RDSDKAdapt.GetChildCameraID(m_nLoginID, nGroupID, i);
			boolean bOnline = RDSDKAdapt.IsServerCameraOnline(m_nLoginID, nCameraID);
			boolean bHasSDCard = RDSDKAdapt.IsServerCameraHasSDCard(m_nLoginID, nCameraID);
			boolean bHasNAS = RDSDKAdapt.IsServerCameraHasNAS(m_nLoginID, nCameraID);
			boolean bNASConnected = RDSDKAdapt.IsServerCameraNASConnected(m_nLoginID, nCameraID);
			boolean bHasPBServer = RDSDKAdapt.IsServerCameraHasPBServer(m_nLoginID, nCameraID);
			boolean bPBServerOnline = RDSDKAdapt.IsServerCameraPBServerOnline(m_nLoginID, nCameraID);
	    	
	    	boolean bValid = false;
	    	if (m_nPlayMode == 0)		// 预览
	    	{
	    		bValid = bOnline;
	    	}
	    	else if (m_nPlayMode == 1)	// SD卡
	    	{
	    		if (bHasSDCard)
	    		{
		    		bValid = bOnline;
	    		}
	    	}
	    	else if (m_nPlayMode == 2)	// NAS
	    	{
	    		if (bHasNAS)
	    		{
		    		bValid = bNASConnected;
	    		}
	    	}
	    	else if (m_nPlayMode == 3)	// 服务器
	    	{
	    		if (bHasPBServer)
	    		{
		    		bValid = bPBServerOnline;
	    		}
	    	}
	    	if (bValid)
	    	{
				return true;
	    	}
		}
		// Then recurses depth-first into child groups, so when nothing qualifies every camera in
		// the subtree has been queried.
		long nGroupCount = RDSDKAdapt.GetChildGroupCount(m_nLoginID, nGroupID);
		for (int i = 0; i < nGroupCount; i++)
		{
			long nChildGroupID = RDSDKAdapt.GetChildGroupID(m_nLoginID, nGroupID, i);
			if (HasValidCamera(nChildGroupID))
			{
				return true;
			}
		}
    	
		return false;
	}
	
    private void ShowInfo(int nInfo)
    {
		// Shows a short toast, centered on screen, from a string resource ID.
		Toast toast = Toast.makeText(getApplicationContext(), nInfo, Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, 0);
	    toast.show();
    }
    
	/*- 自定义显示摄像机树图标  
	 * -------------------------------------------- */
    class MySimpleAdapter extends SimpleAdapter
    {
        public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) 
        {
            super(context, data, resource, from, to);
        }
        /**
         * Bolds the name and indents the icon by 40 pixels per level below 1, e.g. 0 at level 1
         * and 80 at level 3; the level is read from m_cameraList by position, which matches the
         * adapter's data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView)v.findViewById(R.id.cameraName);
            tv.getPaint().setFakeBoldText(true);
            
            long nLevel = (Long)m_cameraList.get(position).get("level");
            ImageView img = (ImageView)v.findViewById(R.id.img);
            img.setPadding((int)(40*(nLevel-1)), img.getPaddingTop(), 0, img.getPaddingBottom());
            return v;
        }
    }	

	public void PressValidCamera()
	{
		// Called by the menu's button: flips the filter, rebuilds the tree collapsed, then closes
		// the menu.
		m_bValidCamera = ! m_bValidCamera;
		InitListView();

		if (m_DialogMenu != null)
        {
        	m_DialogMenu.dismiss();
        	m_DialogMenu = null;
        }
	}
	
	/*- 自定义摄像机树菜单  
	 * -------------------------------------------- */
	class MenuSelect extends AlertDialog 
	{
		public MenuSelect(Context context) 
		{
			// Uses the menu_dialog style; onBtnMenuCameraList sets its position before showing it.
			super(context, R.style.menu_dialog);
		}
		
		@Override
        protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_camera_list_menu_dialog);
			Button btnValid = (Button)findViewById(R.id.btn_valid);
			// The valid-camera button carries btn_menu_select only while the filter is on.
			if (m_bValidCamera)
			{
				btnValid.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_menu_select, 0, 0, 0);
			}
			btnValid.setOnClickListener(new View.OnClickListener() 
			{  
				@Override  
            	public void onClick(View arg0) 
				{  
            		PressValidCamera();
				}
			});
		}
	}
}
