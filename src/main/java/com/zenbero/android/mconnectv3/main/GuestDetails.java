/*
 * Shows the details of a guest passed in the "guest" intent extra on the common guest-detail
 * screen with its search row hidden, and finishes at once if that extra is missing.
 */
package com.zenbero.android.mconnectv3.main;

import android.os.Bundle;
import android.view.View;

import com.zenbero.android.mconnectv3.R;
import com.zenbero.android.mconnectv3.manager.model.GuestInfo;

public class GuestDetails extends GuestDetailCommonActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		
		findViewById(R.id.ll_search).setVisibility(View.GONE);
		if( data.get("guest"  ) != null )
		{
		
			// Exceptions from the cast or from populateUserInfo are printed, and the screen stays
			// open.
			try{
			populateUserInfo((GuestInfo)data.get("guest"));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}else
		{
			finish();
		}
	}
}
