/*
 * A callback with no arguments, fired after a DIY option is picked; TeapotDiyOptionsPop uses it to
 * recompute prices.
 */
package com.dallara.diy_teapot.entity;

public interface DiyItemSelectedListener {
    void onSelected();
}
