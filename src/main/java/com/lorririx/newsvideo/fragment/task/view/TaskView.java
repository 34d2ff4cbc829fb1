/*
 * Callbacks a task page exposes: show a list, report a failed load, and flag a WeChat bind.
 */
package com.lorririx.newsvideo.fragment.task.view;

import com.lorririx.newsvideo.fragment.task.model.TaskItem;

import java.util.List;

public interface TaskView {
    void showTasks(List<TaskItem> tasks);

    void setBindingWx(boolean binding);

    void onLoadFailed();
}
