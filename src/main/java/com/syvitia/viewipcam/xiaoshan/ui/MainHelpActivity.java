/*
 * Help screen whose text view scrolls within its own bounds and a back button that closes the
 * activity.
 */
package com.syvitia.viewipcam.xiaoshan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.syvitia.viewipcam.xiaoshan.R;

public class MainHelpActivity extends Activity  
{	
	@Override
	protected void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		this.setContentView( R.layout.activity_mainhelp );
		
		TextView helpContent=(TextView)findViewById( R.id.helpContent );
		// Without a movement method a TextView does not scroll, so long help text would be cut
		// off.
		helpContent.setMovementMethod( ScrollingMovementMethod.getInstance() );
	}
	
	public void onBtnBackHelp( View v ) 
	{
		this.finish();
	}
	
}
