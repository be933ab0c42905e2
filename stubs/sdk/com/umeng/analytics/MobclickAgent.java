package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (page statistics only). Instead of
 * reporting to the analytics service, page starts and ends are recorded in order, in memory.
 */
public class MobclickAgent {
    private static final List<String> pageEvents = new ArrayList<String>();

    /** Records "start:" + the page name. */
    public static synchronized void onPageStart(String pageName) {
        pageEvents.add("start:" + pageName);
    }

    /** Records "end:" + the page name. */
    public static synchronized void onPageEnd(String pageName) {
        pageEvents.add("end:" + pageName);
    }

    /** A copy of the recorded page events, oldest first. */
    public static synchronized List<String> getPageEvents() {
        return new ArrayList<String>(pageEvents);
    }
}
