/*
 * Stand-in for the Alimama ad SDK: where an ad slot goes (activity, slot id, container view).
 */
package com.alimama.mobile.sdk.config;

import android.app.Activity;
import android.view.ViewGroup;

public class ContainerProperties {
	private final Activity activity;
	private final String slotId;
	private final ViewGroup container;

	public ContainerProperties(Activity activity, String slotId, ViewGroup container) {
		this.activity = activity;
		this.slotId = slotId;
		this.container = container;
	}

	public Activity getActivity() {
		return activity;
	}

	public String getSlotId() {
		return slotId;
	}

	public ViewGroup getContainer() {
		return container;
	}
}
