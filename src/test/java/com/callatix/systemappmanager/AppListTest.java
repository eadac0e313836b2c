/*
 * Checks, under Robolectric, that starting the app on the fake device lists its four packages in a
 * fixed order, measures each one, styles rows by package state and saves the list to preferences.
 * start() lays the device, launches the activity and waits for the list to load before the test
 * reads it. end() calls finish() after every test. layDevice, launch, settle, finish and the
 * package constants come from the StartExample static import.
 */
package com.callatix.systemappmanager;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.callatix.systemappmanager.StartExample.*;
import static org.junit.Assert.*;

/** J1: the start lists the device's packages. */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
	AppManager app;

	@After
	public void end() throws Exception {
		finish();
	}

	@Before
	public void start() throws Exception {
		layDevice();
		app = launch().get();
		// Waits, for up to 20000 ms, until the static adapter exists and the loading dialog has
		// closed; the checks below read item sizes, which are only in once the dialog is gone.
		settle(20000, () -> ListaFragment.adapter != null && !app.listaFragment.dialog.isShowing());
	}

	@Test
	public void startListsUserAppsThenSystemAppsAndSavesTheList() throws Exception {
		assertFalse("the loading dialog closes once sizes are in", app.listaFragment.dialog.isShowing());
		ArrayList items = ListaFragment.adapter.getAllItems();
		// User apps come first (Game is DISABLED, Notes is USER), then Browser (UPDATED) and
		// Calculator (SYSTEM).
		String[] expected = {DISABLED, USER, UPDATED, SYSTEM};
		assertEquals(expected.length, items.size());
		for (int i = 0; i < expected.length; i++) {
			AppItem item = (AppItem) items.get(i);
			assertEquals(expected[i], item.getPackageName());
			// A code size above zero shows that the size pass reached every item, not just the
			// first ones.
			assertTrue(item.getLabel() + " measured", item.getCodeSize() > 0);
		}

		ListView list = app.listaFragment.listView;
		assertSame(ListaFragment.adapter, list.getAdapter());
		// Position 0 is Game, the disabled package, so its name is drawn white and struck through.
		View game = list.getAdapter().getView(0, null, list);
		TextView gameName = (TextView) game.findViewById(R.id.redNaziv);
		assertEquals(Color.WHITE, gameName.getCurrentTextColor());
		assertTrue("disabled is struck through", (gameName.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// Position 2 is Browser, the updated system app, which gets red text on a translucent grey
		// background.
		View browser = list.getAdapter().getView(2, null, list);
		assertEquals(Color.RED, ((TextView) browser.findViewById(R.id.redNaziv)).getCurrentTextColor());
		assertEquals(Color.parseColor("#99999999"), ((ColorDrawable) browser.getBackground()).getColor());

		// The list is saved after it is shown, so the test polls for up to 5000 ms until the
		// "lista" preference is no longer empty.
		settle(5000, () -> !AppUtils.getPrefString("lista", app).equals(""));
		String saved = AppUtils.getPrefString("lista", app);
		for (String pkg : expected) {
			// Each package must appear followed by ",,,", so one package name sitting inside
			// another does not count as a match.
			assertTrue(pkg + " saved", saved.contains(pkg + ",,,"));
		}
	}
}
