/*
 * Home-screen widget whose tap starts Servis with action code 8. Both the regular update and a
 * custom WIDGET broadcast rebuild the widget view and rebind the click through
 * createServiceIntent. updateWidget applies the view to every instance of this provider rather
 * than to specific IDs.
 */
package com.callatix.systemappmanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

public class Widget extends AppWidgetProvider {
	private static PendingIntent createServiceIntent(Context context) {
		Intent i = new Intent(context, Servis.class);
		final Bundle b = new Bundle();
		b.putInt("akcija", 8);
		i.putExtras(b);
		// Request code 0 with no flags returns the same PendingIntent on later calls for an equal
		// intent, because extras do not count in intent matching.
		PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
		return pi;
	}

	private static void updateWidget(Context context, RemoteViews widgetView) {
		ComponentName compName = new ComponentName(context, Widget.class);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(compName, widgetView);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.callatix.systemappmanager.WIDGET")) {
			RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);
			widgetView.setOnClickPendingIntent(R.id.widget_layout, createServiceIntent(context));
			updateWidget(context, widgetView);
		}
		// The broadcast still goes to the superclass, which dispatches standard widget actions
		// such as updates to onUpdate.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget);
		widgetView.setOnClickPendingIntent(R.id.widget_layout, createServiceIntent(context));
		updateWidget(context, widgetView);
	}
}
