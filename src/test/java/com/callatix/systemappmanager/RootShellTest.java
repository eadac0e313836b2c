/*
 * Tests that RootShell.exec survives the end of its own su shell, and that
 * DetailsFragment.changeOwnerFor hands a package folder's contents to the given user while lib and
 * the parent folder keep owner 0.
 */
package com.callatix.systemappmanager;

import com.callatix.util.RootShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.callatix.systemappmanager.StartExample.*;
import static org.junit.Assert.*;

/** Rules the jobs rest on: the root shell starts again after its su ends; the ownership walk of J17's reinstall. */
@RunWith(RobolectricTestRunner.class)
public class RootShellTest {
	/**
	 * Reads the numeric owner through the unix attribute view, which throws
	 * UnsupportedOperationException where the file system has no such view.
	 */
	static int uid(File file) throws Exception {
		return (Integer) Files.getAttribute(file.toPath(), "unix:uid");
	}

	@Test
	public void theShellStartsAgainAfterItsSuEnds() {
		// Ending the shell first means the echo can only answer if exec starts a new one.
		RootShell.exec("exit");
		assertEquals("back\n", RootShell.exec("echo back"));
	}

	// The device's ls -la opens with a total line and ls -a lists . and ..: the walk pairs the rest and skips those
	@Test
	public void changeOwnerGivesTheFolderToTheUserButLibAndLeavesTheParent() throws Exception {
		File dir = new File(DEVICE, "data/data/" + SYSTEM);
		// Clearing the folder first keeps files and owners left by an earlier run out of the
		// checks.
		deleteAll(dir);
		write(new File(dir, "files/notes.txt"), "notes");
		write(new File(dir, "lib/libnative.so"), "native");
		DetailsFragment.changeOwnerFor(new DetailsFragment(), "10052", dir.getPath());
		assertEquals(10052, uid(new File(dir, "files")));
		assertEquals(10052, uid(new File(dir, "files/notes.txt")));
		assertEquals(0, uid(new File(dir, "lib")));
		assertEquals(0, uid(new File(dir, "lib/libnative.so")));
		assertEquals(0, uid(dir.getParentFile()));
	}
}
