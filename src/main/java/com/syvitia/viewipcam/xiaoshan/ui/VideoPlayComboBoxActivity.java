/*
 * Pop-up list for playback control: the "itemtype" extra picks speed (0), day (1), hour (2) or
 * minute (3), and one matching list is built. Each list reads its options and current value from
 * the RecordInfoStore singleton. A tap compares the chosen value with the current one, calls the
 * SDK adapter only when they differ, then returns RESULT_OK with a "change" flag and closes. The
 * speed list alone updates the stored current value and also returns the chosen label under
 * "speed".
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.syvitia.viewipcam.buffer.RecordInfoStore;
import com.syvitia.viewipcam.util.RDSDKAdapt;
import com.syvitia.viewipcam.xiaoshan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoPlayComboBoxActivity extends Activity  
{
	private static final String TAG="VideoPlayComboBoxActivity ";
	
	/**
	 * Session handle from the "loginID" extra, used for every playback speed or seek call.
	 */
	private long m_nLoginID=0;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		Log.e( TAG, "VideoPlayComboBoxActivity onCreate" );
		
		Bundle bundle=this.getIntent( ).getExtras( );
		m_nLoginID=bundle.getLong( "loginID" );
		long nItemType=bundle.getLong( "itemtype" );
		// Speed and day lists use the long layout; hour and minute use the short one. Any other
		// type gets the short layout and no list content.
		boolean bLongItem=0==nItemType||1==nItemType;
		this.setContentView( bLongItem?R.layout.activity_videoplayback_combobox_long:R.layout.activity_videoplayback_combobox_short );
		
		if( 0==nItemType )
			InitControlSpeed( );
		else if( 1==nItemType )
			InitControlDays( );
		else if( 2==nItemType )
			InitControlHours( );
		else if( 3==nItemType )
			InitControlMinutes( );
	}
	
	/**
	 * Four speed labels in fixed order; a tapped position is turned into a speed value through
	 * RecordInfoStore.GetSpeed, so this order must match that table.
	 */
	public void InitControlSpeed( ) 
	{
		ArrayList<String> listData=new ArrayList<String>( 4 );
		listData.add( this.getString( R.string.normalSpeed ) );
		listData.add( this.getString( R.string.slow2 ) );
		listData.add( this.getString( R.string.slow4 ) );
		listData.add( this.getString( R.string.slow8 ) );
		
		List<Map<String, String>> list=new ArrayList<Map<String, String>>( 60 );
		for( int i=0; i<listData.size(); i++)
		{
			Map<String,String> map=new HashMap<String,String>( );
			map.put( "value", listData.get( i ) );
		
			list.add( map );
		}
		
		ListView listView=(ListView)this.findViewById(R.id.listview);
		SimpleAdapter adapter=new SimpleAdapter( this,
			list, R.layout.activity_videoplayback_combobox_item, new String[]{"value"}, new int[]{R.id.text_item} );

		listView.setAdapter( adapter);
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			public void onItemClick( AdapterView<?> parent, View view, int position, long id)
			{
				Log.e( TAG, "VideoPlayComboBoxActivity InitControlSpeed: onItemClick: position="+position );
				
				// Only a real change reaches the SDK, and the stored current speed is updated
				// right after so the next pop-up compares against it.
				long nNewSpeed=RecordInfoStore.getInstance().GetSpeed( position );
				long nCurrentSpeed=RecordInfoStore.getInstance( ).GetCurrentSpeed( );
				boolean bChange=nNewSpeed!=nCurrentSpeed;
				if( bChange )
				{
					Log.e( TAG, "VideoPlayComboBoxActivity InitControlSpeed: onItemSelected nNewSpeed="+nNewSpeed );
					RDSDKAdapt.SetPlaybackSpeed( m_nLoginID, nNewSpeed );
					RecordInfoStore.getInstance( ).SetCurrentSpeed( nNewSpeed );
				}
				
				@SuppressWarnings("unchecked")
				Map<String, String> map=(Map<String, String>)parent.getItemAtPosition( position );
				String szSpeed=map.get( "value" );
				Bundle bundle=new Bundle( );
				bundle.putBoolean( "change", bChange );
				bundle.putString( "speed", szSpeed );
				Intent intent=new Intent( );
				intent.putExtras( bundle );
				VideoPlayComboBoxActivity.this.setResult( RESULT_OK, intent );
				VideoPlayComboBoxActivity.this.finish( );
			}
		} );
	}
	
	/**
	 * Rows show GetDayString by index, while the initial selection is found by comparing day
	 * values, e.g. days [d0, d1, d2] with current d1 scroll to row 1; no match leaves row 0.
	 */
	public void InitControlDays( ) 
	{
		ArrayList<Long> listData=RecordInfoStore.getInstance( ).GetDayList( );
		List<Map<String, String>> list=new ArrayList<Map<String, String>>( 60 );
		long nCurrentSel=0;
		
		long nCurrentDay=RecordInfoStore.getInstance( ).GetCurrentDay( );
		for( int i=0; i<listData.size(); i++)
		{
			if( listData.get( i )==nCurrentDay )
				nCurrentSel=i;
			
			Map<String,String> map=new HashMap<String,String>( );
			String szDate=RecordInfoStore.getInstance( ).GetDayString( i );
			map.put( "value", szDate );
			list.add( map );
		}
		
		ListView listView=(ListView)this.findViewById(R.id.listview);
		listView.setSelector( R.drawable.item_press );
		SimpleAdapter adapter=new SimpleAdapter( this,
			list, R.layout.activity_videoplayback_combobox_item, new String[]{"value"}, new int[]{R.id.text_item} );

		listView.setAdapter( adapter);
		listView.setSelection( (int)nCurrentSel );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			public void onItemClick( AdapterView<?> parent, View view, int position, long id)
			{
				Log.e( TAG, "VideoPlayComboBoxActivity InitControlDays: onItemClick: position="+position );
				
				long nNewDay=RecordInfoStore.getInstance().GetDay( position );
				long nCurrentDay=RecordInfoStore.getInstance( ).GetCurrentDay( );
				boolean bChange=nNewDay!=nCurrentDay;
				// A new day seeks with zero in the hour, minute and last arguments.
				if( bChange )
					RDSDKAdapt.SeekPlayback( m_nLoginID, nNewDay, 0, 0, 0 );
				
				Bundle bundle=new Bundle( );
				bundle.putBoolean( "change", bChange );
				Intent intent=new Intent( );
				intent.putExtras( bundle );
				VideoPlayComboBoxActivity.this.setResult( RESULT_OK, intent );
				VideoPlayComboBoxActivity.this.finish( );
			}
		} );
	}
	
	/**
	 * Builds hour rows from GetHourString with the hour suffix appended; the row holding the
	 * store's current hour is scrolled into view, and row 0 is used when none matches.
	 */
	public void InitControlHours( ) 
	{
		ArrayList<Byte> listData=RecordInfoStore.getInstance( ).GetHourList( );
		List<Map<String, String>> list=new ArrayList<Map<String, String>>( 60 );
		long nCurrentSel=0;
		
		Byte nCurrentHour=RecordInfoStore.getInstance( ).GetCurrentHour( );
		for( int i=0; i<listData.size(); i++)
		{
			if( listData.get( i )==nCurrentHour )
				nCurrentSel=i;
			
			Map<String,String> map=new HashMap<String,String>( );
			String szHour=RecordInfoStore.getInstance().GetHourString( i );
			map.put( "value", szHour+this.getString( R.string.hour ) );
			list.add( map );
		}
		
		ListView listView=(ListView)this.findViewById(R.id.listview);
		listView.setSelector( R.drawable.item_press );
		SimpleAdapter adapter=new SimpleAdapter( this,
			list, R.layout.activity_videoplayback_combobox_item, new String[]{"value"}, new int[]{R.id.text_item} );

		listView.setAdapter( adapter);
		listView.setSelection( (int)nCurrentSel );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			public void onItemClick( AdapterView<?> parent, View view, int position, long id)
			{
				Log.e( TAG, "VideoPlayComboBoxActivity InitControlHours: onItemClick: position="+position );
				
				byte nNewHour=RecordInfoStore.getInstance().GetHour( position );
				byte nCurrentHour=RecordInfoStore.getInstance( ).GetCurrentHour( );
				long nDay=RecordInfoStore.getInstance( ).GetCurrentDay( );
				boolean bChange=nNewHour!=nCurrentHour;
				// The seek keeps the store's current day, passes the new hour and zero for the
				// remaining arguments.
				if( bChange )
					RDSDKAdapt.SeekPlayback( m_nLoginID, nDay, nNewHour, 0, 0 );
				
				Bundle bundle=new Bundle( );
				bundle.putBoolean( "change", bChange );
				Intent intent=new Intent( );
				intent.putExtras( bundle );
				VideoPlayComboBoxActivity.this.setResult( RESULT_OK, intent );
				VideoPlayComboBoxActivity.this.finish( );
			}
		} );
	}
	
	/**
	 * Same layout as the hour list, using the store's minute list, minute labels with the minute
	 * suffix, and the current minute to choose the starting row.
	 */
	public void InitControlMinutes( ) 
	{
		ArrayList<Byte> listData=RecordInfoStore.getInstance( ).GetMinuteList( );
		List<Map<String, String>> list=new ArrayList<Map<String, String>>( 60 );
		long nCurrentSel=0;
		
		Byte nCurrentMinute=RecordInfoStore.getInstance( ).GetCurrentMinute( );
		for( int i=0; i<listData.size(); i++)
		{
			if( listData.get( i )==nCurrentMinute )
				nCurrentSel=i;
			
			Map<String,String> map=new HashMap<String,String>( );
			String szMinute=RecordInfoStore.getInstance( ).GetMinuteString( i );
			map.put( "value", szMinute+this.getString( R.string.minute ) );
			list.add( map );
		}
		
		ListView listView=(ListView)this.findViewById(R.id.listview);
		listView.setSelector( R.drawable.item_press );
		SimpleAdapter adapter=new SimpleAdapter( this,
			list, R.layout.activity_videoplayback_combobox_item, new String[]{"value"}, new int[]{R.id.text_item} );

		listView.setAdapter( adapter);
		listView.setSelection( (int)nCurrentSel );
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener( )
		{
			public void onItemClick( AdapterView<?> parent, View view, int position, long id)
			{
				Log.e( TAG, "VideoPlayComboBoxActivity InitControlMinutes: onItemClick: position="+position );
				
				byte nNewMinute=RecordInfoStore.getInstance().GetMinute( position );
				byte nCurrentMinute=RecordInfoStore.getInstance( ).GetCurrentMinute( );
				long nDay=RecordInfoStore.getInstance( ).GetCurrentDay( );
				long nHour=RecordInfoStore.getInstance( ).GetCurrentHour( );
				boolean bChange=nNewMinute!=nCurrentMinute;
				// The seek keeps the store's current day and hour, passes the new minute and zero
				// for the last argument.
				if( bChange )
					RDSDKAdapt.SeekPlayback( m_nLoginID, nDay, nHour, nNewMinute, 0 );
				
				Bundle bundle=new Bundle( );
				bundle.putBoolean( "change", bChange );
				Intent intent=new Intent( );
				intent.putExtras( bundle );
				VideoPlayComboBoxActivity.this.setResult( RESULT_OK, intent );
				VideoPlayComboBoxActivity.this.finish( );
			}
		} );
	}
	
}
