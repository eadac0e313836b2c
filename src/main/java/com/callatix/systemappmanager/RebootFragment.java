/*
 * Screen that starts a reboot with three cache-clearing checkboxes. Tapping the reboot button sets
 * the static rebooting flag, locks the controls and runs RebootTask on a worker thread.
 * RebootDelayTask is started when the view is created. Worker threads report text through
 * postStatus, which posts to the main-looper handler. A rightward swipe returns to the previous
 * screen unless rebooting is set.
 */
package com.callatix.systemappmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callatix.flakiviews.CallatixCheckBox;

public class RebootFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	public static boolean rebooting = false;
	private View layout;
	private Button rebootButton;
	Handler handler;
	CallatixCheckBox dalvikCacheCheckBox, cacheCheckBox, extCacheCheckBox;
	TextView statusText;

	/**
	 * handler is created in onViewCreated, so this must not be called before the view exists.
	 */
	static void postStatus(RebootFragment fragment, String status) {
		fragment.handler.post(new StatusTextUpdater(fragment, status));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(com.callatix.systemappmanager.R.layout.reboot_fragment, null);
		return layout;
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		layout.setOnTouchListener(this);
		dalvikCacheCheckBox = (CallatixCheckBox) layout.findViewById(com.callatix.systemappmanager.R.id.callatixCheckBoxDalvik);
		cacheCheckBox = (CallatixCheckBox) layout.findViewById(com.callatix.systemappmanager.R.id.callatixCheckBoxCache);
		rebootButton = (Button) layout.findViewById(com.callatix.systemappmanager.R.id.reboot);
		rebootButton.setOnClickListener(this);
		statusText = (TextView) layout.findViewById(com.callatix.systemappmanager.R.id.textView1);
		layout.setOnClickListener(this);
		extCacheCheckBox = (CallatixCheckBox) view.findViewById(com.callatix.systemappmanager.R.id.callatixCheckBoxExtCache);
		cacheCheckBox.setMode(1);
		dalvikCacheCheckBox.setMode(1);
		extCacheCheckBox.setMode(1);
		handler = new Handler(Looper.getMainLooper());
		new Thread(new RebootDelayTask(this)).start();
	}

	@Override
	public void onClick(View v)
	{
		if (v == rebootButton)
		{
			// The flag is static and is read by onTouch to block swipe-back.
			rebooting = true;
			// Controls are disabled so options cannot change while RebootTask runs. Taps on the
			// layout itself also reach onClick but do nothing.
			rebootButton.setEnabled(false);
			dalvikCacheCheckBox.setEnabled(false);
			cacheCheckBox.setEnabled(false);
			extCacheCheckBox.setEnabled(false);
			new Thread(new RebootTask(this)).start();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (view == layout)
		{
			// The down position is kept in the layout's tag. For example, a down at x=100 sets the
			// threshold to 180, so an up at 190 goes back and an up at 170 does not.
			if (event.getAction() == MotionEvent.ACTION_DOWN) layout.setTag((Float)event.getRawX());
			if (event.getAction() == MotionEvent.ACTION_UP)
				try
				{
					// a swipe to the right goes back unless a reboot is running
					Float stag = (Float) layout.getTag();
					// If an up arrives with no stored down position, unboxing the null tag throws
					// and the catch ignores it.
					if (event.getRawX() > (stag + 80) && !rebooting) {
						((AppManager)getActivity()).goBack();
						((AppManager)getActivity()).updateSettingsButton();
					}
				}
				catch (Exception e) {}
		}
		// Returning false leaves the touch unconsumed, so the layout still handles it itself,
		// including click handling.
		return false;
	}
}
