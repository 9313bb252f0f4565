/*
 * e-cology 宿主的替身(stand-in)：代替 com.engine.kq.util.PageUidFactory（列表页面的 pageUid）。
 */
package com.engine.kq.util;

public class PageUidFactory {

    public static String getHrmPageUid(String pageId) {
        return "hrm_" + pageId;
    }
}
