/*
 * Main screen host. It stores a uid passed in the launch Intent, turns auto-login on, and adds the
 * map fragment and a hidden menu fragment into their containers. Both fragments read the watch
 * list and the selection through this activity's public fields.
 */
package com.dradalio.firstwatch.findchildutils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dradalio.firstwatch.R;
import com.dradalio.firstwatch.model.TrackerObjectEntity;
import com.dradalio.firstwatch.util.UserPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the map, with the right-hand menu over it.
 */
public class FindChildActivityFragmentActivity extends FragmentActivity {
	/** The selected watch, 1-based; 0 when none is bound. */
	public int childId = 0;
	/**
	 * Filled by the map fragment from the server's watch list; childId indexes into it counting
	 * from 1.
	 */
	public List<TrackerObjectEntity> trackerList = new ArrayList<TrackerObjectEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findchild_main);
		String uid = getIntent().getStringExtra("uid");
		// A missing or empty uid keeps whichever uid is already stored.
		if (uid != null && !uid.equals("")) {
			UserPreference.getInstance(this).storeUid(uid);
		}
		UserPreference.getInstance(this).storeAutoLogin(1);
		RightFragment menu = new RightFragment();
		// The menu is added hidden; the map's menu button shows and hides it later.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.map_container, new FindChildMapFragment())
				.add(R.id.menu_container, menu).hide(menu).commit();
	}
}
