package com.ixvino.monsterdetector.gui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixvino.monsterdetector.R;

/**
 * Edits the settings that PrefsManager reads: record mode, flashlight, scan duration and end
 * sequence.
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
