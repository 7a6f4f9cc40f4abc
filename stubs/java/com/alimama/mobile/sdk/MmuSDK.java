/*
 * Stand-in for the Alimama ad SDK: shows no ads; attach puts one empty view into the container the
 * activity gives (see config.MmuSDKFactory).
 */
package com.alimama.mobile.sdk;

import android.app.Application;

import com.alimama.mobile.sdk.config.ContainerProperties;

public interface MmuSDK {

	void init(Application application);

	void attach(ContainerProperties properties);
}
