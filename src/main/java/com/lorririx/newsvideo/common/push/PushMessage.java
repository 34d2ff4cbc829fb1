/*
 * Serializable base for the push payloads that NotificationUtils displays. Title, content and id
 * come from abstract getters that each subclass supplies. The other display settings are plain
 * fields, with auto-cancel on and ongoing off unless a setter changes them.
 */
package com.lorririx.newsvideo.common.push;

import java.io.Serializable;

public abstract class PushMessage implements Serializable {

    private String notifyTitle;
    private String notifySubContent;
    private String notifyContent;
    private int notifyNumber;
    /**
     * Defaults to true, so a tapped notification is removed unless the sender turns this off.
     */
    private boolean notifyAutoCancel = true;
    private boolean notifyOnGoing = false;
    private int notifyId;
    private int notifyStyle;

    public abstract String getNotifyContent();

    /**
     * NotificationUtils uses this value both as the posted notification id and as the
     * PendingIntent request code, so messages with equal ids replace each other.
     */
    public abstract int getNotifyId();
    
    public int getNotifyNumber() {
        return notifyNumber;
    }

    public int getNotifyStyle() {
        return notifyStyle;
    }

    public String getNotifySubContent() {
        return notifySubContent;
    }

    public abstract String getNotifyTitle();

    public boolean isNotifyAutoCancel() {
        return notifyAutoCancel;
    }

    public boolean isNotifyOnGoing() {
        return notifyOnGoing;
    }

    public void setNotifyAutoCancel(boolean notifyAutoCancel) {
        this.notifyAutoCancel = notifyAutoCancel;
    }

    public void setNotifyContent(String notifyContent) {
        this.notifyContent = notifyContent;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setNotifyNumber(int notifyNumber) {
        this.notifyNumber = notifyNumber;
    }

    public void setNotifyOnGoing(boolean notifyOnGoing) {
        this.notifyOnGoing = notifyOnGoing;
    }

    public void setNotifyStyle(int notifyStyle) {
        this.notifyStyle = notifyStyle;
    }

    public void setNotifySubContent(String notifySubContent) {
        this.notifySubContent = notifySubContent;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

}
