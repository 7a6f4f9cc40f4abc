/*
 * Stand-in for the Umeng share SDK: what is shared to a WeChat friend (image, title, text, link).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent extends SimpleShareContent {

	public WeiXinShareContent(UMImage image) {
		super(image);
	}
}
