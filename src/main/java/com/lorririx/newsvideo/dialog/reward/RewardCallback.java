/*
 * Callback through which a fetched reward score and message get displayed.
 */
package com.lorririx.newsvideo.dialog.reward;

public interface RewardCallback {
    /**
     * 展示奖励
     */
    void showReward(String score, String msg);
}
