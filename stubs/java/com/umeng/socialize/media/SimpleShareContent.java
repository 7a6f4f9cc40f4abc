/*
 * Stand-in for the Umeng share SDK: share content of one platform (image, title, text, link), as the
 * WeChat contents set it. It only keeps the values.
 */
package com.umeng.socialize.media;

public abstract class SimpleShareContent implements UMediaObject {
	private UMImage image;
	private String title;
	private String shareContent;
	private String targetUrl;

	public SimpleShareContent(UMImage image) {
		this.image = image;
	}

	public UMImage getShareImage() {
		return image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
