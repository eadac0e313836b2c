/*
 * Robolectric tests that drive a launched AppManager through its menu, fragment switching, back
 * handling, theme setters, ad container, authorization screen and the reboot screen's check boxes.
 * start lays out the test device, launches the activity, waits until the list is loaded and its
 * dialog closed, and then caches the bar's views by their ViewIds. The helpers move two clocks:
 * idleFor advances only the main looper's time, while finishTransition and runUntil also let real
 * time pass, since some of the waited-on work runs on other threads.
 */
package com.callatix.systemappmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.flakiactionbar.AutorizacijaFragment;
import com.callatix.flakiactionbar.ViewIds;
import com.callatix.flakiviews.CallatixCheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.callatix.systemappmanager.StartExample.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J31-J38: the action-bar library and CallatixCheckBox, run through AppManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionBarTest {
	AppManager app;
	/**
	 * Looked up once in start; they stay valid only for the activity launched there.
	 */
	View settings, menuWrap, dimmer, overlay;
	ViewGroup menu, ads;

	@After
	public void end() throws Exception {
		finish();
	}

	@Before
	public void start() throws Exception {
		layDevice();
		app = launch().get();
		// Waits up to 20 s of real time for the static adapter to exist and the loading dialog to
		// close, so every test starts on a loaded list.
		settle(20000, () -> ListaFragment.adapter != null && !app.listaFragment.dialog.isShowing());
		settings = app.findViewById(ViewIds.settingsButton2);
		menuWrap = app.findViewById(ViewIds.linearniZaMenuWrap);
		dimmer = app.findViewById(ViewIds.dimerSettings);
		overlay = app.findViewById(ViewIds.prekrivacFrameMove);
		menu = (ViewGroup) app.findViewById(ViewIds.linearniZaMenu);
		ads = (ViewGroup) app.findViewById(ViewIds.layoutZaReklamu);
	}

	/** Advances the main looper's clock: animations and delayed posts run. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the switch's thread and its posted end run (real time and looper clock). */
	static void finishTransition() throws InterruptedException {
		idleFor(500);
		settle(600);
	}

	/** Advances the looper clock step by step while real time runs, until done. */
	static void runUntil(long realMs, BooleanSupplier done) throws InterruptedException {
		// Bounded by real time, not looper time: each pass moves the looper 50 ms and sleeps 50
		// ms, so a 14000 ms limit allows at most 280 passes.
		long end = System.currentTimeMillis() + realMs;
		while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
			idleFor(50);
			Thread.sleep(50);
		}
	}

	void key(int code) {
		// Both down and up are dispatched so the activity sees a complete key press.
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	List<String> labels() {
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			// Each menu row must hold a TextView with id textMenija; a row without one throws
			// here.
			labels.add(((TextView) menu.getChildAt(i).findViewById(ViewIds.textMenija)).getText().toString());
		}
		return labels;
	}

	View item(String label) {
		// indexOf gives -1 for an unknown label and getChildAt(-1) returns null, so a missing item
		// makes the caller's click fail with a null pointer.
		return menu.getChildAt(labels().indexOf(label));
	}

	void openMenu() {
		settings.performClick();
		// 300 ms of looper time is taken as long enough for the open animation to end.
		idleFor(300);
		assertEquals(View.VISIBLE, menuWrap.getVisibility());
		assertEquals(View.VISIBLE, dimmer.getVisibility());
	}

	void assertClosed() {
		assertEquals(View.GONE, menuWrap.getVisibility());
		assertEquals(View.GONE, dimmer.getVisibility());
	}

	int timesShown(Dialog dialog) {
		// Counts how often this dialog appears in Robolectric's shown-dialog list, so a dialog
		// shown twice counts 2 even after it was dismissed.
		return Collections.frequency(ShadowDialog.getShownDialogs(), dialog);
	}

	Fragment top() {
		// The tests treat the fragment tagged "new" as the one most recently switched in.
		return app.getSupportFragmentManager().findFragmentByTag("new");
	}

	// J31
	@Test
	public void j31_menuButtonOpensItemSelectsOnceDimmerBackAndMenuKeyClose() throws Exception {
		assertEquals(View.VISIBLE, settings.getVisibility());
		openMenu();
		assertEquals(Arrays.asList("Batch", "Backup manager", "Reboot"), labels());
		screenshot(app, new File("target/lib-menu.png"));
		View batch = item("Batch");
		// Clicking twice before the close animation runs checks that the second click is ignored;
		// the count below expects one showing.
		batch.performClick();
		batch.performClick();
		idleFor(300);
		assertClosed();
		assertEquals("item 2 reached onMenuItemSelected once", 1, timesShown(app.batchDialog));
		app.batchDialog.dismiss();

		openMenu();
		// A tap on the dimmer closes the menu just as choosing an item does.
		dimmer.performClick();
		idleFor(300);
		assertClosed();
		openMenu();
		int toasts = ShadowToast.shownToastCount();
		key(KeyEvent.KEYCODE_BACK);
		idleFor(300);
		assertClosed();
		assertFalse("back closed the menu only", app.isFinishing());
		// An unchanged toast count means back was taken by the menu and did not start the
		// press-back-again-to-exit sequence of J33.
		assertEquals(toasts, ShadowToast.shownToastCount());
		key(KeyEvent.KEYCODE_MENU);
		idleFor(300);
		assertEquals(View.VISIBLE, menuWrap.getVisibility());
		key(KeyEvent.KEYCODE_MENU);
		idleFor(300);
		assertClosed();
		assertEquals(1, timesShown(app.batchDialog));
		assertEquals(0, app.getSupportFragmentManager().getBackStackEntryCount());

		app.addMenuItem(7, "Seven");
		app.insertMenuItem("One");
		app.insertMenuItem("Uno");
		app.removeMenuItem(3);
		openMenu();
		// One is gone and Uno holds id 1, so the second insert did not add a fifth row.
		assertEquals(Arrays.asList("Batch", "Reboot", "Seven", "Uno"), labels());
		assertEquals(1, item("Uno").getTag());
		key(KeyEvent.KEYCODE_BACK);
		idleFor(300);
		// These are exactly the ids of the four rows left, so afterwards the menu is empty.
		for (int id : new int[] {2, 4, 7, 1}) {
			app.removeMenuItem(id);
		}
		assertEquals("no items: no menu button", View.INVISIBLE, settings.getVisibility());
	}

	// Rules: duplicate ids, a second toggle while animating, goBack while transitioning
	@Test
	public void rules_duplicateIdsSecondToggleWhileAnimatingAndGoBackWhileTransitioning() throws Exception {
		app.addMenuItem(1, "A");
		app.addMenuItem(1, "B");
		app.insertMenuItem("C");
		app.addMenuItem(4, "Again");
		app.removeMenuItem(4);
		// The second click lands while the open animation runs, yet the menu still ends open, as
		// asserted below.
		settings.performClick();
		settings.performClick();
		// Clicked before idleFor, while the menu is still animating; the back-stack count of 0
		// below shows the item did nothing.
		item("Reboot").performClick();
		idleFor(300);
		assertEquals("the last id 1 replaced in place, the last id 4 removed",
				Arrays.asList("Batch", "Backup manager", "Reboot", "A", "C"), labels());
		assertEquals("no item acts while the menu opens", 0, app.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, menuWrap.getVisibility());

		// Clicked on the fully open menu, then the settings button closes it; exactly one
		// back-stack entry results.
		item("Backup manager").performClick();
		settings.performClick();
		idleFor(300);
		assertClosed();
		assertEquals(1, app.getSupportFragmentManager().getBackStackEntryCount());
		// Called 500 ms into the switch, before finishTransition lets it end, so it is expected to
		// be ignored.
		app.goBack();
		idleFor(500);
		assertEquals("goBack is ignored while switching", 1, app.getSupportFragmentManager().getBackStackEntryCount());
		finishTransition();
		app.switchFragments(new RebootFragment(), top());
		finishTransition();
		assertEquals(2, app.getSupportFragmentManager().getBackStackEntryCount());
		// Two goBack calls before the pop finishes; only the first is expected to take effect.
		app.goBack();
		app.goBack();
		finishTransition();
		assertEquals("one pop per transition", 1, app.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(top() instanceof BackupManagerFragment);
	}

	// J32 (and J31 after it)
	@Test
	public void j32_switchFragmentsAndBackOneSwitchAtATime() throws Exception {
		ListView list = app.listaFragment.listView;
		View row = list.getAdapter().getView(1, null, list);
		// Position 1 is a list row; the overlay becomes visible at once, showing that a switch is
		// under way.
		list.performItemClick(row, 1, 1);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A second item click during that switch must not push another fragment.
		list.performItemClick(row, 2, 2);
		finishTransition();
		assertEquals("one switch at a time", 1, app.getSupportFragmentManager().getBackStackEntryCount());
		// The DetailsFragment that ListaFragment keeps is the same object as the one tagged "new".
		assertSame(app.listaFragment.detailsFragment, top());
		assertTrue(app.listaFragment.isHidden());
		assertEquals(View.GONE, overlay.getVisibility());

		key(KeyEvent.KEYCODE_BACK);
		// The second back arrives while the first pop runs; it must neither pop again nor finish
		// the activity.
		key(KeyEvent.KEYCODE_BACK);
		finishTransition();
		assertEquals(0, app.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(app.listaFragment.isHidden());
		assertFalse("the second back came while popping", app.isFinishing());
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals("the list has its menu button again", View.VISIBLE, settings.getVisibility());
		openMenu();
		item("Backup manager").performClick();
		finishTransition();
		assertTrue(top() instanceof BackupManagerFragment);
		app.goBack();
		finishTransition();
		assertEquals(0, app.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(View.VISIBLE, settings.getVisibility());
	}

	// J33
	@Test
	public void j33_backTwiceToExit() throws Exception {
		String again = app.getString(R.string.press_back_again_to_exit);
		int toasts = ShadowToast.shownToastCount();
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(again, ShadowToast.getTextOfLatestToast());
		assertFalse(app.isFinishing());
		// 1200 ms of real time counts as too late for the second press, while the 350 ms below
		// counts as in time.
		Thread.sleep(1200);
		key(KeyEvent.KEYCODE_BACK);
		// toasts + 2 counts the first prompt and the repeated one.
		assertEquals("the window had closed: asked again", toasts + 2, ShadowToast.shownToastCount());
		assertFalse(app.isFinishing());
		Thread.sleep(350);
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}

	// J34
	@Test
	public void j34_detailsManageIsTheBarsChildView() throws Exception {
		ListView list = app.listaFragment.listView;
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		finishTransition();
		DetailsFragment details = app.listaFragment.detailsFragment;
		// The manage button gets its parent only after the switch ends, so the test waits up to 5
		// s for it.
		settle(5000, () -> details.manageButton != null && details.manageButton.getParent() != null);
		RelativeLayout bar = (RelativeLayout) app.findViewById(ViewIds.childMaster);
		assertSame(bar, details.manageButton.getParent());
		assertEquals(3221, details.manageButton.getId());
		RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) details.manageButton.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, child.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		RelativeLayout.LayoutParams button = (RelativeLayout.LayoutParams) settings.getLayoutParams();
		// The settings button is placed relative to the manage button by its id; after back that
		// rule is reset to 0 and the button stays visible.
		assertEquals(3221, button.getRules()[RelativeLayout.ALIGN_LEFT]);
		key(KeyEvent.KEYCODE_MENU);
		idleFor(300);
		assertEquals("the menu key is off while a child is shown", View.GONE, menuWrap.getVisibility());
		screenshot(app, new File("target/lib-child.png"));

		key(KeyEvent.KEYCODE_BACK);
		finishTransition();
		assertNull(details.manageButton.getParent());
		assertEquals(0, ((RelativeLayout.LayoutParams) settings.getLayoutParams()).getRules()[RelativeLayout.ALIGN_LEFT]);
		assertEquals(View.VISIBLE, settings.getVisibility());
		key(KeyEvent.KEYCODE_MENU);
		idleFor(300);
		assertEquals(View.VISIBLE, menuWrap.getVisibility());
	}

	// J35
	@Test
	public void j35_themeBackgroundAndAppNameColor() throws Exception {
		Drawable dark = app.getDarkBackground();
		// The second argument colors the top and bottom bars; passing null, as below, gives gray.
		app.setThemeBackground(dark, Color.BLUE);
		app.setAppNameColor(Color.YELLOW);
		assertSame(dark, app.findViewById(ViewIds.rootMaster).getBackground());
		assertEquals(Color.BLUE, ((ColorDrawable) app.findViewById(ViewIds.top).getBackground()).getColor());
		assertEquals(Color.BLUE, ((ColorDrawable) app.findViewById(ViewIds.bottom).getBackground()).getColor());
		assertEquals(Color.YELLOW, ((TextView) app.findViewById(ViewIds.textImeAplikacije)).getCurrentTextColor());
		screenshot(app, new File("target/lib-theme.png"));
		Drawable light = app.getLightBackground();
		app.setThemeBackground(light, null);
		assertSame(light, app.findViewById(ViewIds.rootMaster).getBackground());
		assertEquals(Color.GRAY, ((ColorDrawable) app.findViewById(ViewIds.top).getBackground()).getColor());
		assertEquals(Color.GRAY, ((ColorDrawable) app.findViewById(ViewIds.bottom).getBackground()).getColor());
	}

	// J36
	@Test
	public void j36_loadingImageSlidesInHidesAndComesBackAfter45s() throws Exception {
		if (ads.getChildCount() == 0) {
			idleFor(46000); // a slow start outlasted the first round
		}
		assertEquals("the failed ad gave way to the loading image", 1, ads.getChildCount());
		ImageView image = (ImageView) ads.getChildAt(0);
		assertNotNull(image.getDrawable());
		// The image is 60 dp tall, computed as 60 times the display density and truncated to int;
		// at density 1.5 that is 90 px.
		assertEquals((int) (60 * app.getResources().getDisplayMetrics().density), image.getLayoutParams().height);
		// Both clocks are advanced here until the container empties or 14 s of real time have
		// passed.
		runUntil(14000, () -> ads.getChildCount() == 0);
		assertEquals("hidden after a while", 0, ads.getChildCount());
		// 43 s and then 3 s more bracket the 45 s return: still empty at 43 s, back by 46 s after
		// it was hidden.
		idleFor(43000);
		assertEquals(0, ads.getChildCount());
		idleFor(3000);
		assertEquals("back after 45 s", 1, ads.getChildCount());
		// The same ImageView instance is put back rather than a new one.
		assertSame(image, ads.getChildAt(0));
	}

	// J37
	@Test
	public void j37_fifthCallOpensKeyScreenWrongKeyRefusedResultHidesAds() throws Exception {
		File keyFile = new File(DEVICE, "auth.key");
		// The first four calls return false and push nothing; only the fifth opens the key screen.
		for (int i = 0; i < 4; i++) {
			assertFalse(app.showAuthorization(keyFile.getPath(), "app", app.listaFragment));
		}
		assertEquals(0, app.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(app.showAuthorization(keyFile.getPath(), "app", app.listaFragment));
		finishTransition();
		assertTrue(top() instanceof AutorizacijaFragment);
		assertEquals(View.INVISIBLE, settings.getVisibility());
		View screen = top().getView();
		((EditText) screen.findViewById(ViewIds.kljucAutorizacije)).setText("not a key");
		Button ok = (Button) screen.findViewById(ViewIds.buttonAutorizacija);
		ok.performClick();
		// The button is disabled while the key is checked and enabled again when the check ends,
		// here within 3 s.
		assertFalse(ok.isEnabled());
		settle(3000, ok::isEnabled);
		assertTrue(ok.isEnabled());
		assertEquals("NOT AUTHORIZED", ShadowToast.getTextOfLatestToast());
		assertFalse(app.isAuthorized());
		assertFalse("no key stored", keyFile.exists());

		// Request code 9989 with ok=false leaves the ad container visible; with ok=true it is
		// hidden and emptied.
		shadowOf(app).callOnActivityResult(9989, Activity.RESULT_OK, new Intent().putExtra("ok", false));
		assertEquals(View.VISIBLE, ads.getVisibility());
		shadowOf(app).callOnActivityResult(9989, Activity.RESULT_OK, new Intent().putExtra("ok", true));
		assertEquals(View.GONE, ads.getVisibility());
		assertEquals(0, ads.getChildCount());

		// CheckedManager reads this wrong key from the file at start, and isAuthorized stays
		// false.
		StartExample.write(keyFile, "not the device's key\n");
		CheckedManager checked = Robolectric.buildActivity(CheckedManager.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertFalse("a stored key that does not match", checked.isAuthorized());
	}

	/** AppManager with the library's stored-key check on, as setupContent turns it on. */
	public static class CheckedManager extends AppManager {
		@Override
		public void setupContent() {
			// Set before super.setupContent so that the parent's setup sees both values.
			checkAuth = true;
			authKey = new File(DEVICE, "auth.key").getPath();
			super.setupContent();
		}
	}

	// J38
	@Test
	public void j38_rebootScreenChecksItsCallatixCheckBoxes() throws Exception {
		openMenu();
		item("Reboot").performClick();
		idleFor(300);
		finishTransition();
		RebootFragment reboot = (RebootFragment) top();
		CallatixCheckBox[] boxes = {reboot.dalvikCacheCheckBox, reboot.cacheCheckBox, reboot.extCacheCheckBox};
		// The boxes become checked some time after the screen appears, so the test waits up to 3 s
		// for all three.
		settle(3000, () -> boxes[0].isChecked() && boxes[1].isChecked() && boxes[2].isChecked());
		for (CallatixCheckBox box : boxes) {
			assertTrue(box.isChecked());
			assertEquals("mode 1: white text", Color.WHITE, box.getCurrentTextColor());
		}
		// Each click flips the state, so two clicks return the box to checked.
		boxes[1].performClick();
		assertFalse(boxes[1].isChecked());
		boxes[1].performClick();
		assertTrue(boxes[1].isChecked());
	}
}
