/*
 * Shows a progress layout with an optional message that lasts across recreation: setMsg stores it
 * before the view is built, onSaveInstanceState writes it under the key mMsg, and onCreateView
 * reads it back.
 */
package com.zalriria.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalriria.android.R;

import org.apache.commons.lang.ClassUtils;

public class ProgressDialogFragment extends DialogFragment
{
	private final String TAG = "DEBUG -- "+ClassUtils.getShortClassName(getClass());
	
	public String 	mMsg = null;
	
	//---------------------------------------------------------------------
	public static ProgressDialogFragment newInstance()
	{
		Log.d("DEBUG -- ","^^^ newInstance");
		ProgressDialogFragment f = new ProgressDialogFragment();
		return f;
	}
	//--------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle)
	{
		Log.d(TAG,"^^^ Creating Progress Dialog");
		View v = inflater.inflate(R.layout.fragment_progress, container, false);
		// A saved state replaces the field even if setMsg has run since, and a saved null leaves
		// the layout's own text.
		if (icicle != null)
		{
			mMsg = icicle.getString("mMsg"); // kept across a rotation or recreation
		}
		
		if (mMsg != null)
		{
			TextView msgText = (TextView) v.findViewById(R.id.progressTextMessage);
			msgText.setText(mMsg);
		}
		
		return v;
	}
	//---------------------------------------------------------------------
	public void setMsg(String aMsg)
	{
		// Takes effect only when called before onCreateView; a view that already exists is not
		// updated.
		mMsg = aMsg;
	}
	//---------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The key must match the one read in onCreateView.
		outState.putString("mMsg", mMsg);
	}
	//---------------------------------------------------------------------
}
