/*
 * Form that adds a named server address to the stored server list after validation. Checks run in
 * this order: empty name, IP format, then a scan of existing entries for a repeated name or IP. It
 * closes only when the store reports the add succeeded.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvitia.viewipcam.buffer.ServerInfo;
import com.syvitia.viewipcam.buffer.ServerStore;
import com.syvitia.viewipcam.util.ValidateUtil;
import com.syvitia.viewipcam.xiaoshan.R;

import java.util.List;

public class ServerAddActivity extends Activity  
{	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_server_add );
	}
	
	public void onBtnBackServerAdd( View v ) 
	{
		this.finish();
	}
	
	public void onBtnServerAdd( View v )
	{
		EditText edName=(EditText)findViewById( R.id.addServerName );
		EditText edIP=(EditText)findViewById( R.id.addServerIp );
		String serverName=edName.getText().toString();
		String serverIP=edIP.getText().toString();
		// Validated up front, but the result is used only after the empty-name check.
		boolean validateResult=ValidateUtil.validateIP( serverIP );
		if( serverName.equals("") )
			ShowInfo( R.string.isNull );
		else if( !validateResult )
			ShowInfo( R.string.IPFormatFailure );
		else
		{
			ServerStore serverStore=new ServerStore( this );
			List<ServerInfo> listSelect=serverStore.GetServerList( );
			// The scan stops at the first entry whose name or IP matches; name is tested before IP
			// on each entry, so an entry matching both reports the repeated name.
			for( ServerInfo item : listSelect )
			{
				if( item.GetName( ).equals( serverName ) )
				{
					ShowInfo( R.string.serverIsRepeat );
					return;
				}
				else if( item.GetIP( ).equals( serverIP ) )
				{
					ShowInfo( R.string.serverIPIsRepeat );
					return;
				}
			}
			
			// On failure the form stays open with its text intact so the user can retry.
			boolean bResult=serverStore.AddServer( serverName, serverIP );
			if( bResult )
				this.finish();
			else
				ShowInfo( R.string.saveFailure );
		}
	}
	
	private void ShowInfo( int nInfo )
	{
		Toast toast=Toast.makeText( getApplicationContext( ), nInfo, Toast.LENGTH_SHORT );
		toast.setGravity( Gravity.CENTER , 0 , 0 );
		toast.show();
	}
	
}
