/*
 * Stand-in for the Alimama ad SDK: gives the SDK object. There are no ads here: attach adds one empty
 * view, filling the container, and nothing else.
 */
package com.alimama.mobile.sdk.config;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.mobile.sdk.MmuSDK;

public class MmuSDKFactory {
	private static final MmuSDK sdk = new MmuSDK() {
		public void init(Application application) {
		}

		public void attach(ContainerProperties properties) {
			View empty = new View(properties.getActivity());
			properties.getContainer().addView(empty, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	};

	public static MmuSDK getMmuSDK() {
		return sdk;
	}
}
