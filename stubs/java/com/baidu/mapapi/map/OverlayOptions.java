/*
 * Stand-in for the Baidu map SDK: something to lay over the map (see MarkerOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
