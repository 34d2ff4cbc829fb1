/*
 * Holds the view that receives task list results and the query parameters sent with the request.
 */
package com.lorririx.newsvideo.fragment.task.data;

import com.lorririx.newsvideo.fragment.task.view.TaskView;

import java.util.Map;

public final class TaskRequest {

    public TaskView view;    

    public Map<String, String> params;

    public TaskRequest(TaskView view) {
        this.view = view;
    }
}
