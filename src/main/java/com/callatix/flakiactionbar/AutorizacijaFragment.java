/*
 * Inflates the key screen, stores the target file path from its arguments in a static field and
 * wires the button to AuthButtonClickListener. authenticate writes to that stored path, so
 * onCreateView must have run before it is called; the static field holds the path of the last
 * screen created.
 */
package com.callatix.flakiactionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.FileWriter;
import java.io.IOException;

/**
 * The key screen opened by showAuthorization. Its "filePath" argument names the file whose first
 * line AppUtils.verifyStoredDeviceId compares with the device id.
 */
public final class AutorizacijaFragment extends Fragment {
	/** Set from the "filePath" argument; authenticate writes here. */
	private static String filePath;
	/**
	 * Read by AuthButtonClickListener for the typed key.
	 */
	EditText kljucAutorizacije;
	Button buttonAutorizacija;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments getArguments returns null and this throws.
		filePath = getArguments().getString("filePath");
		View layout = inflater.inflate(LayoutIds.activity_autorizacija, null);
		kljucAutorizacije = (EditText) layout.findViewById(ViewIds.kljucAutorizacije);
		buttonAutorizacija = (Button) layout.findViewById(ViewIds.buttonAutorizacija);
		buttonAutorizacija.setOnClickListener(new AuthButtonClickListener(this));
		return layout;
	}

	/**
	 * Stores an accepted key as the first line of the file, so the check at the next start
	 * passes.
	 */
	static void authenticate(String key) {
		// The file is overwritten, not appended, so the key is its only line; on an IOException
		// nothing is reported.
		try {
			FileWriter writer = new FileWriter(filePath);
			writer.write(key + "\n");
			writer.close();
		} catch (IOException ex) {
		}
	}
}
