/*
 * Shows a camera's frame rate, resolution and bit rate, and lets the user change them. On creation
 * it fills the two spinners from the shared VideoQualityAdapt instance, then queries the camera on
 * a worker thread behind a modal progress dialog. The result is posted back to the UI thread,
 * where QueryResult loads the values and enables editing only when the query succeeded and the
 * session is direct. Spinner changes write their index into the same adapter instance, and
 * onBtnSave reads those indices back to build the settings it sends.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.syvitia.viewipcam.buffer.VideoQuality;
import com.syvitia.viewipcam.libadapt.VideoQualityAdapt;
import com.syvitia.viewipcam.util.RDSDKAdapt;
import com.syvitia.viewipcam.xiaoshan.R;

import java.util.ArrayList;

public class CameraVideoQualityActivity extends Activity  
{
	private static final String TAG="CameraVideoQualityActivity ";
	
	/**
	 * Session handle taken from the "loginID" extra and passed to every SDK call on this screen.
	 */
	private long m_nLoginID=0;
	/**
	 * From the "direct" extra; editing is allowed only when this is true.
	 */
	private boolean m_bDirect=false;
	/**
	 * Built while the activity is constructed on the UI thread, so runnables posted to it from the
	 * query thread run there.
	 */
	private Handler m_handler=new Handler( );
	private ProgressDialog m_connectProgress=null;
	/**
	 * Singleton shared with the spinner listeners and onBtnSave, which hold the current fps and
	 * resolution indices.
	 */
	private VideoQualityAdapt m_AdaptVideoQuality=VideoQualityAdapt.getInstance();
	/**
	 * Filled by the query thread and reused by onBtnSave, which overwrites only fps, resolution
	 * and bit rate before sending it back.
	 */
	private VideoQuality m_stVideoQuality;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_camera_videoquality );
		Bundle bundle=this.getIntent( ).getExtras( );
		m_nLoginID=bundle.getLong( "loginID" );
		m_bDirect=bundle.getBoolean( "direct" );
		
		Button btnSave=(Button)this.findViewById( R.id.btn_save );
		// Save stays disabled until QueryResult confirms a successful query on a direct session.
		btnSave.setEnabled( false );
		
		InitControlFps( );
		InitControlRes( );
		StartQuery( );
	}
	
	/**
	 * Offers ten frame-rate labels, indices 0 to 9 of the adapter's table, in that order, so a
	 * spinner position equals an adapter index.
	 */
	public void InitControlFps( ) 
	{
		ArrayList<String> listData=new ArrayList<String>( );
		listData.add( m_AdaptVideoQuality.GetFpsString( 0 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 1 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 2 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 3 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 4 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 5 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 6 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 7 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 8 ) );
		listData.add( m_AdaptVideoQuality.GetFpsString( 9 ) );
		
		ArrayAdapter<String> adapter=new ArrayAdapter<String>( this,
			android.R.layout.simple_spinner_item, listData );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		
		Spinner spinFps=(Spinner)this.findViewById( R.id.spin_fps );
		spinFps.setAdapter( adapter );
		spinFps.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener( )
		{
			public void onItemSelected( AdapterView<?> arg0, View arg1, int position, long arg3 )
			{
				Log.e( TAG, "CameraVideoQualityActivity InitControlFps: onItemSelected" );
				
				// The bit rate is reset only when the position differs from the stored index, so a
				// selection QueryResult makes after storing the same index keeps the camera's bit
				// rate.
				long nCurrentFpsIndex=m_AdaptVideoQuality.GetCurrentFpsIndex( );
				if( position!=nCurrentFpsIndex )
				{
					Log.e( TAG, "CameraVideoQualityActivity InitControlFps: onItemSelected position="+position );
					m_AdaptVideoQuality.SetCurrentFpsIndex( position );
					
					EditText bpsEdit=(EditText)findViewById( R.id.edit_bps );
					bpsEdit.setText( String.valueOf( m_AdaptVideoQuality.GetDefaultBpsValue( ) ) );
				}
			}
			public void onNothingSelected( AdapterView<?> arg0 )
			{
			}
		} );
	}
	
	/**
	 * Same pattern as the frame-rate spinner, with three resolution labels at indices 0 to 2.
	 */
	public void InitControlRes( ) 
	{
		ArrayList<String> listData=new ArrayList<String>( );
		listData.add( m_AdaptVideoQuality.GetResString( 0 ) );
		listData.add( m_AdaptVideoQuality.GetResString( 1 ) );
		listData.add( m_AdaptVideoQuality.GetResString( 2 ) );

		ArrayAdapter<String> adapter=new ArrayAdapter<String>( this,
			android.R.layout.simple_spinner_item, listData );
		adapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		
		Spinner spinRes=(Spinner)this.findViewById( R.id.spin_res );
		spinRes.setAdapter( adapter );
		spinRes.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener( )
		{
			public void onItemSelected( AdapterView<?> arg0, View arg1, int position, long arg3 )
			{
				Log.e( TAG, "CameraVideoQualityActivity InitControlRes: onItemSelected" );
				
				long nCurrentResIndex=m_AdaptVideoQuality.GetCurrentResIndex( );
				if( position!=nCurrentResIndex )
				{
					Log.e( TAG, "CameraVideoQualityActivity InitControlRes: onItemSelected position="+position );
					m_AdaptVideoQuality.SetCurrentResIndex( position );
					
					EditText bpsEdit=(EditText)findViewById( R.id.edit_bps );
					bpsEdit.setText( String.valueOf( m_AdaptVideoQuality.GetDefaultBpsValue( ) ) );
				}
			}
			public void onNothingSelected( AdapterView<?> arg0 )
			{
			}
		} );
	}
	
	private void StartQuery( ) 
	{
		m_connectProgress=new ProgressDialog( this );
		m_connectProgress.setTitle( this.getString( R.string.waitting ) );
		m_connectProgress.setMessage( this.getString( R.string.getVideoQuality ) );
		m_connectProgress.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		m_connectProgress.setCanceledOnTouchOutside( false );
		m_connectProgress.setCancelable( false );
		m_connectProgress.setIndeterminate( false );
		// Cancel clears the SDK adapter's run flag; the worker thread still posts QueryResult when
		// GetVideoQuality returns.
		m_connectProgress.setButton( this.getString( R.string.cancel ), new DialogInterface.OnClickListener( )
		{
			public void onClick( DialogInterface dialog, int which ) 
			{
				RDSDKAdapt.SetRunFlag( false );
			}
		} );
		m_connectProgress.show();
		
		// The camera query blocks, so it runs off the UI thread and only its result is handed back
		// through m_handler.
		new Thread(new Runnable( )
		{
			public void run()
			{
				Log.e( TAG, "CameraVideoQualityActivity StartQuery::run()" );
				m_stVideoQuality=RDSDKAdapt.GetVideoQuality( m_nLoginID );
				
				m_handler.post( new Runnable( )
				{
					public void run()
					{
						QueryResult( );
					}
				} );
			}
		}).start();
	}
	
	private void QueryResult( )
	{
		Spinner spinFps=(Spinner)findViewById( R.id.spin_fps );
		Spinner spinRes=(Spinner)this.findViewById( R.id.spin_res );
		EditText bpsEdit=(EditText)findViewById( R.id.edit_bps );
		Button btnSave=(Button)this.findViewById( R.id.btn_save );
		
		// A cleared dialog reference means the query is treated as failed: every control is locked
		// and the failure message shown.
		if( null==m_connectProgress )
		{
			spinFps.setEnabled( false );
			spinRes.setEnabled( false );
			bpsEdit.setEnabled( false );
			btnSave.setEnabled( false );
			
			ShowInfo( R.string.getFailure );
		}
		else
		{
			this.m_connectProgress.dismiss();
			// Clearing the reference lets onDestroy skip a second dismiss.
			this.m_connectProgress=null;
			
			if( m_stVideoQuality.bControlSuccess )
			{
				int nFpsIndex=m_AdaptVideoQuality.GetFpsIndex( (int)m_stVideoQuality.m_nFps );
				int nResIndex=m_AdaptVideoQuality.GetResIndex( (int)m_stVideoQuality.m_nRes );
				// The indices are stored before setSelection so the listeners see no change and
				// leave the camera's bit rate alone; an index of -1 means the camera value is not
				// in the list, and that spinner keeps its current selection.
				m_AdaptVideoQuality.SetCurrentFpsIndex( nFpsIndex );
				m_AdaptVideoQuality.SetCurrentResIndex( nResIndex );
				
				if( -1!=nFpsIndex )
					spinFps.setSelection( nFpsIndex );
				if( -1!=nResIndex )
					spinRes.setSelection( nResIndex );
				bpsEdit.setText( String.valueOf( m_stVideoQuality.m_nBps ) );
			}
			
			boolean bEnable=false;
			// Read-only otherwise: a failed query or a non-direct session leaves all four controls
			// disabled.
			if( m_stVideoQuality.bControlSuccess && m_bDirect )
				bEnable=true;
			spinFps.setEnabled( bEnable );
			spinRes.setEnabled( bEnable );
			bpsEdit.setEnabled( bEnable );
			btnSave.setEnabled( bEnable );
			
			if( !m_stVideoQuality.bControlSuccess )
			{
				ShowInfo( R.string.getFailure );
			}
			else
			{
				if( !m_bDirect )
					ShowInfo( R.string.cannotSetVideoQuality );
			}
		}
	}
	
	@Override
	protected void onDestroy( )
	{
		// Closes the window with the screen; QueryResult's later dismiss then does nothing
		if( null!=m_connectProgress )
			m_connectProgress.dismiss( );
		super.onDestroy( );
	}
	
	public void onBtnBack( View v ) 
	{
		this.finish();
	}
	
	public void onBtnSave( View v ) 
	{
		// Both indices must be known (not -1); otherwise the user is asked to fill in everything.
		if( -1!=m_AdaptVideoQuality.GetCurrentFpsIndex( ) && -1!=m_AdaptVideoQuality.GetCurrentResIndex( ) )
		{
			EditText bpsEdit=(EditText)findViewById( R.id.edit_bps );
			
			long nBps;
			try
			{
				// The field must hold a whole number: "512" gives 512, while empty text or "5.5"
				// throws and shows the fill-in message instead.
				nBps=Long.parseLong( bpsEdit.getText( ).toString( ) );
			}
			catch( NumberFormatException e )
			{
				ShowInfo( R.string.setAllContent );
				return;
			}
			
			// The adapter turns the stored indices into the values the SDK expects, replacing the
			// camera's raw values read earlier.
			m_stVideoQuality.m_nFps=m_AdaptVideoQuality.GetSDKFpsValue( );
			m_stVideoQuality.m_nRes=m_AdaptVideoQuality.GetSDKResValue( );
			m_stVideoQuality.m_nBps=nBps;
			
			RDSDKAdapt.SetVideoQuality( m_nLoginID, m_stVideoQuality );
			
			// The screen closes as soon as the settings are handed to the SDK.
			CameraVideoQualityActivity.this.finish( );
		}
		else
		{
			ShowInfo( R.string.setAllContent );
		}
	}
	
	/**
	 * Short toast centred on screen, made with the application context.
	 */
	private void ShowInfo( int nInfo )
	{
		Toast toast=Toast.makeText( getApplicationContext( ), nInfo, Toast.LENGTH_SHORT );
		toast.setGravity( Gravity.CENTER , 0 , 0 );
		toast.show();
	}
	
}
