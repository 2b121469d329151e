package com.brivavel.dian.listenner;

/**
 * Header listener
 */
public interface HeaderListenner {
    /**
     * Left click action
     */
    void onLeftClick();

    /**
     * Right click action
     */
    void onRightClick();
}
