/*
 * Checks that the hand-kept numeric ids match the generated R constants and resolve to a real
 * string and layout.
 */
package com.sylano.vivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric id classes and the generated R name the same resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void numericIdsResolveToTheResourcesTheyName() {
		Context context = RuntimeEnvironment.getApplication();
		// A mismatch here means an id class was not updated after the resources changed.
		assertEquals(com.calnolio.mobile.R.string.pids_extr, StringIds.pids_extr);
		assertEquals(com.sylano.services.avi.R.layout.dlg_daq_options, LayoutIds.dlg_daq_options);
		assertEquals("SupportedPids", context.getString(StringIds.pids_extr));
		// Inflating the splash layout and finding its view by ViewIds shows that the layout and
		// view ids agree.
		View splash = LayoutInflater.from(context).inflate(LayoutIds.splashy_splashy, null);
		assertNotNull(splash.findViewById(ViewIds.splashy));
	}
}
