/*
 * Stand-in for the Umeng share SDK: common type of everything the app hands to
 * UMSocialService.setShareMedia (an image or a WeChat share content).
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
