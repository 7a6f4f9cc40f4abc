/*
 * Stand-in for the Umeng share SDK: what is shared to the WeChat friends' circle (image, title, text, link).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends SimpleShareContent {

	public CircleShareContent(UMImage image) {
		super(image);
	}
}
