// Stand-in for the Baidu map SDK overlay options base.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay createOverlay();
}
