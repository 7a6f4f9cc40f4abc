/*
 * Stand-in for the Umeng share SDK: keeps what the app asks to share and opens nothing. The media set
 * and the number of times the share panel was asked for are readable through the getters.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.media.UMediaObject;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	private final String descriptor;
	// Every media set, in order (a WeChat friend content and a circle content are both kept).
	private final List<UMediaObject> shareMedias = new ArrayList<UMediaObject>();
	private int openShareCount;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedias.add(media);
	}

	/** The share panel would open here; the stand-in only counts the request. */
	public void openShare(Activity activity, boolean forceLogin) {
		openShareCount++;
	}

	/** The last media set, or null. */
	public UMediaObject getShareMedia() {
		return shareMedias.isEmpty() ? null : shareMedias.get(shareMedias.size() - 1);
	}

	/** The last media set of the given kind (e.g. CircleShareContent.class), or null. */
	public <T extends UMediaObject> T getShareMedia(Class<T> kind) {
		for (int i = shareMedias.size() - 1; i >= 0; i--) {
			if (kind.isInstance(shareMedias.get(i))) {
				return kind.cast(shareMedias.get(i));
			}
		}
		return null;
	}

	public int getOpenShareCount() {
		return openShareCount;
	}
}
