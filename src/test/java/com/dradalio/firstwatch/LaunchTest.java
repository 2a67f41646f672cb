package com.dradalio.firstwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradalio.firstwatch.findchildutils.FindChildActivityFragmentActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

	@Test
	public void trialEntryReachesTheMapWithTheSeededWatches() throws Exception {
		host.launch(intent(MainActivity.class));
		tap(R.id.tiyan_layout_id);
		waitUntil(() -> host.top() instanceof FindChildActivityFragmentActivity
				&& ((FindChildActivityFragmentActivity) host.top()).childId == 1);
		FindChildActivityFragmentActivity main = (FindChildActivityFragmentActivity) host.top();
		assertEquals(2, main.trackerList.size());
		assertTrue(main.trackerList.get(0).name.equals("小明"));
	}
}
