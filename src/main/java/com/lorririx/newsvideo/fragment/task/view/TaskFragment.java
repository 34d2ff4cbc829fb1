/*
 * Shows the task page: a pull-to-refresh list whose rows come from a network request, with a
 * progress view while no tasks are held and a no-data view when loading fails. loadTasks rebuilds
 * the common parameters into the shared TaskRequest, whose view is this fragment, and its callback
 * routes success to showTasks and onComplete to onLoadFailed. Reloads happen on resume, when the
 * fragment is unhidden, on pull-to-refresh, after a successful WeChat bind and from the retry
 * click. The fragment is registered on DBus between onAttach and onDestroy so a login event can
 * trigger a WeChat bind once setBindingWx has flagged one. The refresh header texts are static
 * ClassicsHeader fields, so they are shared by every header and are set and overwritten here.
 */
package com.lorririx.newsvideo.fragment.task.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ClickUtils;
import com.lorririx.common.util.ConnectionUtils;
import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.statistics.page.ExtraIntents;
import com.lorririx.newsvideo.statistics.page.PageTracker;
import com.lorririx.newsvideo.callback.Callback;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.base.BaseFragment;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;
import com.lorririx.newsvideo.dialog.active.presenter.ActivePresenter;
import com.lorririx.newsvideo.dialog.active.view.ActiveConstants;
import com.lorririx.newsvideo.dialog.active.view.ActiveCornerView;
import com.lorririx.newsvideo.dialog.active.view.ActiveFragmentListener;
import com.lorririx.newsvideo.dialog.active.view.ActiveViewHelper;
import com.lorririx.newsvideo.dialog.reward.RewardHelper;
import com.lorririx.newsvideo.dialog.wxbind.WxBinderImpl;
import com.lorririx.newsvideo.dialog.wxbind.callback.WxBindCallback;
import com.lorririx.newsvideo.fragment.task.data.TaskRequest;
import com.lorririx.newsvideo.fragment.task.model.TaskItem;
import com.lorririx.newsvideo.fragment.task.model.TaskListRequest;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.widgets.NoData;

import java.util.HashMap;
import java.util.List;

public final class TaskFragment extends BaseFragment implements OnRefreshListener, WxBindCallback, ActiveFragmentListener, TaskView {
    private String mParam1;
    /**
     * Set through setBindingWx; together with wxLoginHandled being false and a logged-in user, it
     * gates the bind in eventWxLoginSuccess.
     */
    private boolean isBindingWx = false;
    private boolean wxLoginHandled = false;

    private RecyclerView taskRecyclerView;
    private LinearLayoutManager layoutManager;
    private TaskPageAdapter taskAdapter;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout progressLayout;
    private NoData noDataView;
    private ActiveCornerView activeCornerView;

    /**
     * Created in onViewCreated with this fragment as its view; loadTasks does nothing while it is
     * still null.
     */
    private TaskRequest taskRequest;

    /**
     * True only when the adapter exists and holds a non-null, non-empty list; this decides between
     * the progress view and keeping the shown list on a reload or failure.
     */
    private boolean hasTasks() {
        return this.taskAdapter != null && this.taskAdapter.tasks != null && (taskAdapter.tasks == null || taskAdapter.tasks.size() != 0);
    }

    /**
     * These are static fields, so each assignment changes the text of every ClassicsHeader.
     * onLoadFailed overwrites the failed text, and this method restores it each time the page is
     * shown again.
     */
    private void applyRefreshHeaderTexts() {
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.tixian_refresh_header_pulling);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.tixian_refresh_header_release);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.tixian_refresh_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.tixian_refresh_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.tixian_refresh_header_failed);
    }

    /**
     * Hiding only shows the progress layout and hides the list; the no-data view is left as it is,
     * and it is hidden only on the visible path.
     */
    private void setContentVisible(boolean visible) {
        if (visible) {
            this.noDataView.setVisibility(View.GONE);
            this.noDataView.setEnabled(false);
            this.progressLayout.setVisibility(View.GONE);
            this.refreshLayout.setVisibility(View.VISIBLE);
            return;
        }
        this.progressLayout.setVisibility(View.VISIBLE);
        this.refreshLayout.setVisibility(View.GONE);
    }

    // Binds WeChat after a login result arrives on DBus port 2, if a bind was requested
    @DBusInject(port = 2)
    private void eventWxLoginSuccess(DData msg) {
        Logger.debug("wxlog", "isBindingWX: " + this.isBindingWx);
        if (!this.wxLoginHandled && this.isBindingWx && AppPreferences.getInstance(App.context).isLoggedIn()) {
            // This fragment is passed as the WxBindCallback, so the bind result comes back through
            // onSuccess or onFailure.
            new WxBinderImpl().bindWeixin(App.context, msg, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        View contentView = inflater.inflate(R.layout.fragment_task, rootView, false);
        this.activeCornerView = (ActiveCornerView) contentView.findViewById(R.id.active_corner_view);
        this.refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.smartRefreshLayout);
        // Registers this fragment as the refresh listener, so a pull gesture calls onRefresh and reloads.
        this.refreshLayout.setOnRefreshListener(this);
        // Only the pull-down refresh is used; the whole list comes back in one request, so there
        // is nothing to page in.
        this.refreshLayout.setEnableLoadmore(false);
        // The texts are set before the header is first drawn, so it starts with this page's
        // wording.
        applyRefreshHeaderTexts();
        this.taskRecyclerView = (RecyclerView) contentView.findViewById(R.id.task_recyclerView);
        // The layout manager and adapter are only created while a host activity is attached;
        // otherwise taskAdapter stays null and hasTasks reports false.
        if (!(hostActivity() == null || !isAdded())) {
            this.layoutManager = new LinearLayoutManager(hostActivity());
            this.taskRecyclerView.setLayoutManager(this.layoutManager);
            this.taskAdapter = new TaskPageAdapter(hostActivity(), this);
            this.taskRecyclerView.setAdapter(this.taskAdapter);
        }
        this.noDataView = (NoData) contentView.findViewById(R.id.common_no_data);
        this.progressLayout = (LinearLayout) contentView.findViewById(R.id.layout_progressbar);
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this registration, the @DBusInject handler gets no events; the matching
        // unRegister is in onDestroy.
        DBus.getBus().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.mParam1 = getArguments().getString("param1");
        }
        setPageName("task");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.taskRequest = new TaskRequest(this);
        HashMap<String, String> params = new HashMap<>();
        // The common parameters are filled in here, but loadTasks replaces them with a fresh map
        // on every load.
        CommonParams.append(hostActivity(), params);
        this.taskRequest.params = params;
        // The promotion request is marked as shown right after it is sent, before any result
        // arrives, so a later onViewCreated will not request it again even if this request never
        // succeeds.
        if (!ActiveViewHelper.isShown(ActiveConstants.ActivePageType.PAGE_TASK, App.context)) {
            Logger.info("activelog", "requestActive task");
            new ActivePresenter(this).loadActive(App.context, ActiveConstants.ActivePageId.PAGE_TASK_ID.id);
            ActiveViewHelper.markShown(ActiveConstants.ActivePageType.PAGE_TASK, App.context);
        }
        if (getClassicsHeader() != null) {
            // A finish duration of zero makes the header close as soon as finishRefresh is called.
            getClassicsHeader().setFinishDuration(0);
        }
    }

    @Override
    public void onSuccess(String golds) {
        Toast.makeText(App.context, "绑定微信成功", Toast.LENGTH_LONG).show();
        // After the reward reminder, the list is reloaded so task states reflect the completed
        // bind.
        RewardHelper.showRewardReminder(golds, null);
        loadTasks();
    }

    @Override
    public void showTasks(List<TaskItem> tasks) {
        // A result can arrive after the fragment has been detached; in that case it is dropped.
        if (hostActivity() != null && isAdded()) {
            setContentVisible(true);
            // The adapter's list is replaced by the given reference rather than copied, and the
            // whole list is redrawn.
            this.taskAdapter.tasks = tasks;
            this.taskAdapter.notifyDataSetChanged();
            this.refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Only the hidden-to-shown transition reloads: the header texts are restored first, then
        // the list is fetched and the "taskShow" timing event is restarted.
        if (!isHidden) {
            applyRefreshHeaderTexts();
            loadTasks();
            EventTracker.startEvent("taskShow");
        }
    }

    @Override
    public void setBindingWx(boolean binding) {
        // This logs the value from before the assignment, not the new one.
        Logger.debug("wxlog", "set  isBindingWX: " + this.isBindingWx);
        this.isBindingWx = binding;
    }

    @Override
    public void onFailure() {
        Toast.makeText(App.context, "绑定微信失败", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onFragmentShow(boolean isFirstShow) {
        Logger.info("life_test", "TaskFragment onFragmentShow isFirstShow = " + isFirstShow);
        PageTracker.onPageShow("task");
        this.activeCornerView.onPageShow();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTasks();
        EventTracker.resumeEvent("taskShow");
        // The timing event is started again only when the tracker's current page is this one; in
        // other cases it is just resumed.
        if ("task".equals(EventTracker.currentPage)) {
            EventTracker.startEvent("taskShow");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventTracker.pauseEvent("taskShow");
    }

    @Override
    public void onLoadFailed() {
        if (hostActivity() != null && isAdded()) {
            // When a list is already shown, it is kept. The failure is reported through the
            // header's failed text and a toast, with wording chosen by whether a connection
            // exists.
            if (hasTasks()) {
                if (ConnectionUtils.isConnected(hostActivity())) {
                    ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.home_refresh_header_failed_or_xml_error);
                    ToastUtil.show(R.string.home_refresh_header_failed_or_xml_error);
                } else {
                    ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.home_refresh_header_no_net);
                    ToastUtil.show(R.string.home_refresh_header_no_net);
                }
                // Passing false ends the refresh in its failed state, so the header shows the
                // REFRESH_HEADER_FAILED text that was just set.
                this.refreshLayout.finishRefresh(false);
                return;
            }
            // When no list is held, the no-data view carries the error. With a connection it
            // offers a tap to retry; offline it only shows a message and stays disabled.
            this.refreshLayout.finishRefresh(false);
            if (ConnectionUtils.isConnected(hostActivity())) {
                this.noDataView.showMessage(R.string.load_fail_click_retry);
                this.noDataView.setOnAllPageClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Taps that ClickUtils reports as too fast are ignored, so quick repeated
                        // taps do not start several loads.
                        if (!ClickUtils.isFastClick()) {
                            TaskFragment.this.loadTasks();
                        }
                    }
                });
                this.noDataView.setEnabled(true);
                return;
            }
            this.noDataView.showMessage(R.string.home_channel_tips_no_net);
            this.noDataView.setEnabled(false);
        }
    }

    @Override
    protected void onFragmentHide() {
        Logger.info("life_test", "TaskFragment onFragmentHide");
        String param = ExtraIntents.getExtra("task");
        PageTracker.onPageHide(appContext(), "task", param);
        this.activeCornerView.onPageHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DBus.getBus().unRegister(this);
    }

    @Override
    public void requestActiveSuccess(ActiveBean activeBean) {
        // A promotion result that comes back after the activity is gone or finishing is ignored.
        if (!(hostActivity() == null || hostActivity().isFinishing())) {
            Logger.info("activelog", "showActive task");
            ActiveViewHelper.showActive(ActiveConstants.ActivePageType.PAGE_TASK, this.activeCornerView, activeBean, "task");
        }
    }

    private ClassicsHeader getClassicsHeader() {
        // Returns null when the layout is not created yet or its header is of another type, so
        // callers must check for null.
        return (this.refreshLayout == null || !(this.refreshLayout.getRefreshHeader() instanceof ClassicsHeader)) ? null : (ClassicsHeader) this.refreshLayout.getRefreshHeader();
    }

    public final void loadTasks() {
        // The progress view is only shown when no tasks are held; a refresh over an existing list
        // keeps it on screen.
        if (!hasTasks()) {
            setContentVisible(false);
        }
        if (isAdded() && hostActivity() != null && this.taskRequest != null) {
            // A new map is built on each load, so common parameter values are current when the
            // request is sent.
            HashMap<String, String> params = new HashMap<>();
            CommonParams.append(hostActivity(), params);
            // A final local copy is captured so the anonymous callback can reach the view without
            // going through the fragment's field.
            final TaskRequest taskRequest = this.taskRequest;
            taskRequest.params = params;
            TaskListRequest taskListRequest = new TaskListRequest(taskRequest.params);
            // Forwards the task list result to the request's view
            Callback listCallback = new Callback() {
                @Override
                public final void onComplete() {
                    // onComplete is routed to the failure path, so the fragment shows its error
                    // states.
                    taskRequest.view.onLoadFailed();
                }

                @Override
                public final void onSuccess(Object result) {
                    // This is an unchecked cast; the result is assumed to be a list of TaskItem.
                    List<TaskItem> tasks = (List) result;
                    taskRequest.view.showTasks(tasks);
                }
            };
            taskListRequest.request("http://api.videonews.example/task/index", listCallback);
        }
    }
}
