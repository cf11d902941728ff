/*
 * Data record for one counter, whose feedback code selects vibration, flash, or both.
 */
package com.velnovel;

public class CountItem {
    public int id;
    public String title;
    public int count;
    public int step;
    public int colorIndex;


    //    1: 振动
    //    2: 闪光灯
    //    3: 振动 + 闪光灯
    public int feedback;


    public int sortOrder;

    public long createTime;
    public long updateTime;


    /**
     * Codes 2 and 3 enable flash and 1 and 3 enable vibration, so any other value enables neither.
     */
    public boolean isFlashFeedbackEnable() {
        return feedback == 2 || feedback == 3;
    }

    public boolean isVibrateFeedbackEnable() {
        return feedback == 1 || feedback == 3;
    }
}
