package com.callatix.systemappmanager;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View klasa za red u listu backupa
 *
 */
final class ViewHolder2
{
	/**
	 * Filled once per inflated row and reused through the view tag.
	 */
	public ImageView icon;
	public TextView name;
	public ImageView safeIcon;
	public TextView size;
    public TextView details;               	
}
