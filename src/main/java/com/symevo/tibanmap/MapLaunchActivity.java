/*
 * Launch screen that does no preparation and opens MapActivity as its target.
 */
package com.symevo.tibanmap;

import aobo.comm.LaunchActivity;

public class MapLaunchActivity extends LaunchActivity {
	@Override
	protected void prepare() {}
	
	@Override
	protected Class<?> getTargetActivityClass() {
		return MapActivity.class;
	}
}
