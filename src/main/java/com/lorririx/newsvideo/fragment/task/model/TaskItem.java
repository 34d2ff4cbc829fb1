package com.lorririx.newsvideo.fragment.task.model;

/**
 * One row of the task page, as /task/index sends it: its type (10 the user's golds and balance,
 * 20 a group title, 30 a task, 40 a banner) and the fields of that type. A task or a banner
 * leads to the page that gotype and goid name.
 */
public class TaskItem {
    /**
     * Gson fills these fields by their names, so renaming one stops it from being read.
     */
    private int type;
    private String title;
    private String desc;
    private String reward;
    /**
     * A reply without done parses as false, and the task then shows as to-do.
     */
    private boolean done;
    private String gotype;
    private String goid;
    private String golds;
    private String money;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getReward() {
        return reward;
    }

    public boolean isDone() {
        return done;
    }

    public String getGotype() {
        return gotype;
    }

    public String getGoid() {
        return goid;
    }

    public String getGolds() {
        return golds;
    }

    public String getMoney() {
        return money;
    }
}
