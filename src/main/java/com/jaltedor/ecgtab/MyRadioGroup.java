/*
 * Keeps up to six radio buttons as one exclusive group, tracking the chosen index in select_Mode.
 * Clicking a button stores its index, and setEnable checks only that button. setMode changes the
 * index without touching the buttons until setEnable is called. getLeadInfo maps a mode index to a
 * lead-layout label.
 */
package com.jaltedor.ecgtab;

import android.view.View;
import android.widget.RadioButton;

public class MyRadioGroup implements View.OnClickListener 
{
	
	private int[] resid;
		
	private RadioButton[] radioMode;

	private int select_Mode;
	
	
	public int getMode()
	{
		return select_Mode;
	}
	
	public void setMode(int mode)
	{
		select_Mode = mode; 
	}
	
	public MyRadioGroup(View layout,int radionRESID[])
	{
		resid = new int[6];
		radioMode = new RadioButton[6];
		select_Mode = 0;
		
		if(resid != null)
		{
			// Ids and buttons keep the caller's order, so index i is mode i; at most six ids fit
			// the arrays.
			for(int i = 0; i < radionRESID.length ; i++)
			{
				resid[i] = radionRESID[i];
				
				radioMode[i] = (RadioButton) layout.findViewById(resid[i]);		
				radioMode[i].setOnClickListener(this);
			}
		}
	}
	

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		for(int i = 0; i < resid.length ; i++)
		{
			if(id == resid[i])
			{
				select_Mode = i;
				
			}
		}

		setEnable();
	}
	
	public void setEnable()
	{
		for(int i = 0; i < radioMode.length; i++)
		{
			// Slots stay null when fewer than six ids were given.
			if(radioMode[i] == null) continue;
			if(select_Mode == i )
				radioMode[i].setChecked(true);
			else radioMode[i].setChecked(false);		
		}
	}

	
	public static String getLeadInfo(int mode)
	{
		String leadInfo = "";
		
		// Modes outside 0 to 4 give an empty string.
		switch(mode)
		{
		    case 0:
			leadInfo = "12ch X 1";
		     break;
			
		    case 1:
			leadInfo = "1ch 导联";
		     break;
			
		    case 2:
			leadInfo = "3ch X 4 + (1ch)";
		    break;
			
		    case 3:
			leadInfo = "3ch X 4 + (3ch)";
		    break;
			
		    case 4:
			leadInfo = "6ch X 2 + (1ch)";
		    break;    	
		}
		
		
		return leadInfo;
	}

	
	

	
}
