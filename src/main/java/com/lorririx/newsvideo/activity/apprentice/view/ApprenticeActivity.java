/*
 * Shows the user's apprentices as a paged list and lets the user share or copy their invite code.
 * onCreate wires the views, creates the presenter and calls requestApprentices(true). Replies come
 * back through showApprentices or showLoadError, which classify each one with PageStateHelper
 * using the shared counters pageNum, prevPage and nextPage. onLoadmore advances those counters
 * until the server's finish flag is "1". Share clicks take text and link from buildShareContent
 * into one of two share dialogs, and share outcomes arrive as DBus events, received only between
 * onAttachedToWindow and onDetachedFromWindow.
 */
package com.lorririx.newsvideo.activity.apprentice.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.tencent.tauth.Tencent;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ActivityStack;
import com.lorririx.common.util.ClickUtils;
import com.lorririx.common.util.DisplayUtils;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.ShareHelper;
import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.apprentice.presenter.ApprenticeCallback;
import com.lorririx.newsvideo.activity.apprentice.presenter.ApprenticePresenter;
import com.lorririx.newsvideo.activity.apprentice.adapter.ApprenticeAdapter;
import com.lorririx.newsvideo.activity.apprentice.repository.ApprenticeRepositoryImpl;
import com.lorririx.newsvideo.activity.apprentice.repository.model.ApprenticeResponse;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.statistics.ClickStatistic;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.statistics.page.ExtraIntents;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.common.util.AppInstallUtil;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;
import com.lorririx.newsvideo.dialog.active.presenter.ActivePresenter;
import com.lorririx.newsvideo.dialog.active.view.ActiveConstants;
import com.lorririx.newsvideo.dialog.active.view.ActiveCornerView;
import com.lorririx.newsvideo.dialog.active.view.ActiveFragmentListener;
import com.lorririx.newsvideo.dialog.active.view.ActiveViewHelper;
import com.lorririx.newsvideo.dialog.active.view.ShareDialog;
import com.lorririx.newsvideo.dialog.reward.RewardHelper;
import com.lorririx.newsvideo.dialog.share.ShareConfigUtils;
import com.lorririx.newsvideo.widgets.NoData;
import com.lorririx.newsvideo.widgets.RecordFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApprenticeActivity extends BaseActivity implements View.OnClickListener,
        OnLoadmoreListener,
        ApprenticeAdapter.ItemClickListener, ApprenticeView, ActiveFragmentListener
{
    /**
     * Taken from ShareHelper.getInstance in onCreate; builds the share payloads and sends them to
     * WeChat or QQ.
     */
    ShareHelper shareHelper;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView apprenticeList;
    private NoData noDataView;
    private LinearLayout loadingLayout;
    private TextView goQuestionView;
    /**
     * Corner view for the active content; onResume and onPause tell it when the page is shown or
     * hidden, and requestActiveSuccess fills it.
     */
    private ActiveCornerView cornerView;

    /**
     * Read from the AppPreferences key "invitecode" with "" as default; an empty value makes
     * buildShareContent return null, so nothing is shared.
     */
    private String inviteCode;
    private ApprenticeAdapter adapter;

    private String screen;
    /**
     * Copy of the response's finish field; "1" marks the last page and makes onLoadmore stop
     * requesting. It is null until the first reply, so the first load-more always goes out.
     */
    private String lastPageFlag;

    /**
     * Accumulates the items of every page shown; after each reply the adapter is pointed at this
     * same list.
     */
    private List<ApprenticeResponse.ApprenticeItem> apprentices = new ArrayList<>();
    /**
     * Page counters read by PageStateHelper: pageNum is the page being requested and is sent as
     * the "screen" parameter, and nextPage is the page onLoadmore will ask for next.
     */
    private int pageNum = 1;
    /**
     * Only ever set to -1 here, so PageStateHelper's pull_down case needs pageNum 0.
     */
    private int prevPage = -1;
    private int nextPage = 2;

    /**
     * Sends an already built payload and records click statistics for the channel. Types 1 and 2
     * both go to shareToWechat, with 1 and 0 as its second argument, and 3 goes to QQ. Any other
     * value does nothing.
     */
    private void shareInvite(int shareType, ShareHelper.ShareInfo shareInfo) {
        switch (shareType) {
            case 1:
                shareHelper.shareToWechat(shareInfo, 1);
                ClickStatistic.reportClickWithTitle(this, "wechat2", "invite");
                EventTracker.onEvent("inviteMomentClick");
                break;
            case 2:
                shareHelper.shareToWechat(shareInfo, 0);
                ClickStatistic.reportClickWithTitle(this, "wechat1", "invite");
                EventTracker.onEvent("inviteWechatClick");
                break;
            case 3:
                shareHelper.shareToQQ(this, shareInfo);
                ClickStatistic.reportClickWithTitle(this, "QQ1", "invite");
                EventTracker.onEvent("inviteQqClick");
                break;
        }
    }

    /**
     * Does nothing when fromContext is null; otherwise the invite code is attached to the intent
     * by ExtraIntents.withExtra.
     */
    public static void start(Context fromContext, String inviteCode) {
        if (fromContext != null) {
            fromContext.startActivity((ExtraIntents.withExtra(new Intent(fromContext, ApprenticeActivity.class), inviteCode)));
        }
    }

    /**
     * With hide true, the list is shown and both the loading and no-data views go away. The
     * no-data view is also disabled, so its retry click stays off until showLoadError enables it
     * again. With false, only the spinner shows and the no-data view is left as it was.
     */
    private void toggleLoadingView(boolean hide) {
        if (hide) {
            noDataView.setVisibility(View.GONE);
            noDataView.setEnabled(false);
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A refresh resets the counters to pageNum 1, prevPage -1, nextPage 2, which PageStateHelper
     * reads as "first_in". Any other call keeps them as onLoadmore or showLoadError left them.
     */
    private void requestApprentices(boolean refresh) {
        if (refresh) {
            pageNum = 1;
            prevPage = -1;
            nextPage = 2;
        }

        // The page number travels as the "screen" parameter, and CommonParams.append then adds the
        // shared request parameters. The callback wraps presenter, so presenter must be set before
        // the first call, as onCreate does.
        HashMap<String, String> params = new HashMap<>();
        params.put("screen", String.valueOf(pageNum));
        CommonParams.append(this, params);
        new ApprenticeRepositoryImpl()
                .fetchApprentices("http://api.newsapp.example/related/disciplelist", params, new ApprenticeCallback(presenter));
    }

    /**
     * Returns {text, link}, or null when no invite code is known; every caller checks for null and
     * a length of 2 before use.
     */
    public final String[] buildShareContent() {
        String[] strings = null;
        if (TextUtils.isEmpty(inviteCode)) {
            Logger.log("kestrel share", "code is null");
        } else {
            strings = new String[2];
            String shareText = AppPreferences.getInstance(this).
                    getString("share_shareInvite");
            // The preference text wins; the built-in sentence is used only when it is missing or
            // empty.
            shareText = TextUtils.isEmpty(shareText) ? "阅读赚零花，这样的捷径，我们一起去看看" : shareText;
            if (AppPreferences.getInstance(this).isInviteCodeEnabled()) {
                // Appends two spaces and the invite line with inviteCode put in place of the
                // [@code@] placeholder, so code "AB12" leaves the text ending in ":AB12" plus two
                // spaces.
                shareText = shareText + "  " + "填我邀请码:[@code@]  ".replace("[@code@]", inviteCode);
            }

            String shareUrl = AppPreferences.getInstance(this).
                    getString("share_shareInviteUrl");
            // The invite URL from preferences is combined with the code by CommonParams.buildUrl.
            shareUrl = CommonParams.buildUrl(this, shareUrl, inviteCode);
            strings[0] = shareText;
            strings[1] = shareUrl;
        }
        return strings;
    }

    @Override
    public void requestActiveSuccess(ActiveBean activeBean) {
        // A finishing activity skips the display, so the corner view of a closing page is not
        // filled.
        if (!isFinishing()) {
            Logger.debug("activelog", "showActive apprentice");
            ActiveViewHelper.showActive(ActiveConstants.ActivePageType.PAGE_PRENTICE, cornerView,
                    activeBean, "invite");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hand QQ share results over to the QQ SDK listener.
        if (resultCode == RESULT_OK
                && (requestCode == 10103
                || requestCode == 11103)) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.getInstance(this).qqListener);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lets the @DBusInject handlers below receive share results;
        // onDetachedFromWindow undoes it.
        DBus.getBus().register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_question:
                ClickStats.report(this, "3", "9002", "invite");
                break;
            // The share button and the empty-list view take the same path.
            case R.id.share_btn:
            case R.id.noApprentice:
                EventTracker.onEvent("inviteShareClick");
                // With a share app present, the active-dialog ShareDialog is used: it sends
                // straight away when its static directShare flag is set and otherwise shows the
                // dialog. Without one, the fallback dialog below offers moments, WeChat and QQ
                // buttons.
                if (AppInstallUtil.isShareAppInstalled(this)) {
                    if (ShareDialog.directShare) {
                        String[] shareContent = buildShareContent();
                        if (shareContent != null && shareContent.length == 2) {
                            String shareText = shareContent[0];
                            String shareUrl = shareContent[1];
                            // The payload is a web share carrying the stored share image, cast to
                            // ShareImageInfo for ShareDialog.share.
                            ShareHelper.ShareImageInfo shareImageInfo = (ShareHelper.ShareImageInfo) shareHelper.buildWebShare(shareText, "", shareUrl, AppPreferences.getInstance(this).getShareImage());
                            ShareDialog.share(this, shareImageInfo);
                        }
                    } else {
                        new ShareDialog().show(this, ShareDialog.ShareDialogType.SHARE, "invite");
                    }
                } else {
                    // Each button rebuilds the content. It then picks a plain text share when
                    // ShareConfigUtils enables that channel number, and otherwise a web share
                    // without an image. The numbers 1, 2 and 3 match shareInvite's cases.
                    new com.lorririx.newsvideo.dialog.share.ShareDialog(this, new com.lorririx.newsvideo.dialog.share.ShareDialog.ShareListener() {
                        @Override
                        public void onMomentClick() {
                            String[] shareContent = buildShareContent();
                            if (shareContent != null && shareContent.length == 2) {
                                String shareText = shareContent[0];
                                String shareUrl = shareContent[1];
                                ShareHelper.ShareInfo shareInfo = null;
                                if (ShareConfigUtils.isShareEnabled(ApprenticeActivity.this, 1)) {
                                    shareInfo = shareHelper.buildTextShare(shareText, shareUrl);
                                } else {
                                    shareInfo = shareHelper.buildWebShare(shareText, "", shareUrl, null);
                                }
                                shareInvite(1, shareInfo);
                                Logger.log("kestrel shareToFriend", "shareInvite =" + shareText + ",shareInviteUrl=" + shareUrl);
                            }
                        }

                        @Override
                        public void onWeChatClick() {
                            String[] shareContent = buildShareContent();
                            if (shareContent != null && shareContent.length == 2) {
                                ShareHelper.ShareInfo shareInfo = null;
                                String shareText = shareContent[0];
                                String shareUrl = shareContent[1];
                                if (ShareConfigUtils.isShareEnabled(ApprenticeActivity.this, 2)) {
                                    shareInfo = shareHelper.buildTextShare(shareText, shareUrl);
                                } else {
                                    shareInfo = shareHelper.buildWebShare(shareText, "", shareUrl, null);
                                }
                                shareInvite(2, shareInfo);
                                Logger.log("kestrel shareToFriend", "shareInvite =" + shareText + ",shareInviteUrl=" + shareUrl);
                            }
                        }

                        @Override
                        public void onQqClick() {
                            String[] shareContent = buildShareContent();
                            if (shareContent != null && shareContent.length == 2) {
                                ShareHelper.ShareInfo shareInfo = null;
                                String shareText = shareContent[0];
                                String shareUrl = shareContent[1];
                                if (ShareConfigUtils.isShareEnabled(ApprenticeActivity.this, 3)) {
                                    shareInfo = shareHelper.buildTextShare(shareText, shareUrl);
                                } else {
                                    shareInfo = shareHelper.buildWebShare(shareText, "", shareUrl, null);
                                }
                                shareInvite(3, shareInfo);
                                Logger.log("kestrel shareToFriend", "shareInvite =" + shareText + ",shareInviteUrl=" + shareUrl);
                            }
                        }
                    }).show();
                }
                break;
            case R.id.top_back:
                ApprenticeActivity.this.finish();
                break;
            case R.id.copy_code:
                EventTracker.onEvent("inviteCodecopy");
                // The system returns android.content.ClipboardManager, a subclass of the
                // android.text class cast to here, so setText copies the code, which may be an
                // empty string.
                ClipboardManager cmb = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cmb != null) {
                    cmb.setText(inviteCode);
                    toast("复制成功");
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apprentice);
        setPvTitle("invite");
        cornerView = (ActiveCornerView) findViewById(R.id.active_corner_view);
        ImageButton backBtn = (ImageButton) findViewById(R.id.top_back);
        noDataView = (NoData) findViewById(R.id.mNoData);
        loadingLayout = (LinearLayout) findViewById(R.id.layout_progressbar);
        apprenticeList = (RecyclerView) findViewById(R.id.apprenticeList);
        goQuestionView = (TextView) findViewById(R.id.go_question);

        // These ClassicsFooter fields are static, so the texts apply to every ClassicsFooter in
        // the process, not only this page's.
        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.tixian_refresh_footer_pulling);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.tixian_refresh_footer_release);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.tixian_refresh_footer_loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.tixian_refresh_footer_finish);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.tixian_refresh_footer_failed);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.tixian_refresh_footer_nothing);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefreshLayout);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setEnableAutoLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        // The later call wins, leaving automatic load-more on.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.autoRefresh();
        RecordFooter footer = new RecordFooter(this);
        // getDimension returns pixels; the value goes through DisplayUtils.px2dp before
        // setFooterHeight.
        float height = getResources().getDimension(R.dimen.dp_43);
        refreshLayout.setFooterHeight(DisplayUtils.px2dp(this, height));
        refreshLayout.setRefreshFooter(footer);

        adapter = new ApprenticeAdapter(this);
        adapter.itemClickListener = this;
        apprenticeList.setAdapter(adapter);

        backBtn.setOnClickListener(this);
        goQuestionView.setOnClickListener(this);

        // The spinner stays until the first reply or error calls toggleLoadingView(true).
        toggleLoadingView(false);

        // The page is marked right after the request is issued, not when it succeeds, so the mark
        // does not depend on the reply.
        if (!ActiveViewHelper.isShown(ActiveConstants.ActivePageType.PAGE_PRENTICE, this)) {
            Logger.debug("activelog", "requestActive apprentice");
            new ActivePresenter(this).loadActive(this,
                    ActiveConstants.ActivePageId.PAGE_PRENTICE_ID.id);
            ActiveViewHelper.markShown(ActiveConstants.ActivePageType.PAGE_PRENTICE, this);
        }

        shareHelper = ShareHelper.getInstance(this);
        // Must come before requestApprentices, whose callback wraps this presenter.
        presenter = new ApprenticePresenter(this);

        inviteCode = AppPreferences.getInstance(this)
                .getString("invitecode", "");
        // Shows a count of 0 until showApprentices passes the server's count.
        adapter.setDisciples(0, inviteCode);
        requestApprentices(true);
        EventTracker.onEvent("inviteShow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DBus.getBus().unRegister(this);
    }

    /**
     * Created in onCreate and handed to every ApprenticeCallback.
     */
    private ApprenticePresenter presenter;

    // Loads the next page unless the server reported the last one.
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        if (!TextUtils.isEmpty(lastPageFlag) && lastPageFlag.equals("1")) {
            toast("没有更多了");
            refreshLayout.finishLoadmore(true);
        } else {
            // pageNum takes the old nextPage and nextPage moves one ahead, e.g. 1/2 becomes 2/3.
            // pageNum == nextPage - 1 then holds, so the result is classed as "push_up".
            pageNum = nextPage;
            ++nextPage;
            requestApprentices(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so page time is tracked for each visible stretch.
        EventTracker.onPageEnd(this, getClass().getSimpleName());
        cornerView.onPageHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart(this, getClass().getSimpleName());
        cornerView.onPageShow();
    }

    @Override
    public void showApprentices(ApprenticeResponse response) {
        // The spinner goes and the list shows whether or not the response is null.
        toggleLoadingView(true);
        // screen and lastPageFlag keep their earlier values when the response is null.
        if (response != null) {
            screen = response.screen;
            lastPageFlag = response.finish;
        } else {
            // Nothing to show: handled as a failed load.
            showLoadError(null);
            return;
        }

        List<ApprenticeResponse.ApprenticeItem> newApprentices = response.result;
        // Classification uses the counters as they were when the reply arrived: pageNum 1 gives
        // first_in, and after onLoadmore from 1/2 the values 2/3 give push_up.
        String pageState = PageStateHelper.resolvePageState(pageNum, prevPage, nextPage);
        if ("first_in".equals(pageState)) {
            if (newApprentices != null) {
                apprentices.addAll(newApprentices);
            }
            refreshLayout.finishRefresh(true);
        } else if ("push_up".equals(pageState)) {
            if (newApprentices != null) {
                apprentices.addAll(newApprentices);
            }
            refreshLayout.finishLoadmore(true);
        }

        // Runs whichever branch was taken, so the load-more spinner also ends when the state is
        // neither first_in nor push_up.
        refreshLayout.finishLoadmore(true);
        // Points the adapter at the shared list again before the redraw.
        adapter.apprentices = apprentices;
        adapter.notifyDataSetChanged();
        // response.count is parsed as a decimal integer for the header count.
        adapter.setDisciples(Integer.parseInt(response.count), inviteCode);
        adapter.setFooterState(View.GONE);
        // A final page also stops the layout from offering further load-more.
        if (response.finish.equals("1")) {
            refreshLayout.setLoadmoreFinished(true);
        }
    }

    @Override
    public void showLoadError(String errStr) {
        toggleLoadingView(true);
        Logger.log("ApprenticeActivity", errStr);
        // Classified before the counters are stepped back below.
        String pageState = PageStateHelper.resolvePageState(pageNum, prevPage, nextPage);
        if ("first_in".equals(pageState)) {
            noDataView.showMessage(R.string.load_fail_click_retry);
            // Retry is a full refresh that resets the counters; it is ignored when ClickUtils
            // reports a fast repeat click.
            noDataView.setOnAllPageClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtils.isFastClick()) {
                        requestApprentices(true);
                    }
                }
            });
            noDataView.setEnabled(true);
        } else if ("push_up".equals(pageState)) {
            // A failed later page shows the adapter's footer and turns load-more off until
            // onLoadMoreClick turns it back on. The list scrolls to the last adapter position.
            adapter.setFooterState(View.VISIBLE);
            refreshLayout.setEnableLoadmore(false);
            apprenticeList.scrollToPosition(adapter.getItemCount() - 1);
        }
        // Step the page counters back after a failed request.
        pageNum = nextPage;
        // A failed page 2 (pageNum 2, nextPage 3) leaves pageNum 3 and nextPage 2, so the next
        // onLoadmore asks for page 2 again. For a failed first page the values become 2 and 1, but
        // its retry goes through requestApprentices(true), which resets them.
        --nextPage;
        refreshLayout.finishLoadmore(true);
    }

    @Override
    public void onLoadMoreClick() {
        // Undoes what showLoadError's push_up branch set. autoLoadmore then starts onLoadmore,
        // which requests the page left for retry.
        adapter.setFooterState(View.GONE);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.autoLoadmore();
    }

    @DBusInject(port = 11)
    private void eventQQShareSuccess(DData dData) {
        // Returns unless this activity is on top, so shares made from other screens earn no invite
        // reward here.
        if (!(ActivityStack.currentActivity() instanceof ApprenticeActivity)) {
            return;
        }
        Logger.log("tql", "QQ分享成功" + ShareHelper.getShareType());
        ToastUtil.show("QQ分享成功");
        RewardHelper.requestReward("shareInvite", "QQ");
        EventTracker.onEvent("inviteQqSuc");
    }

    @DBusInject(port = 12)
    private void eventQQShareFail(DData dData) {
        // Unlike the success handler, this shows its toast without checking which activity is on
        // top.
        Logger.log("tql", "QQ分享失败");
        ToastUtil.show("QQ分享失败");
    }

    @DBusInject(port = 4)
    private void eventWxShareSuccess(DData dData) {
        if (!(ActivityStack.currentActivity() instanceof ApprenticeActivity)) {
            return;
        }
        ToastUtil.show("微信分享成功");
        Logger.log("tql", "微信分享成功" + ShareHelper.getShareType());
        String shareReportName = null;
        // The share type selects the reward channel name: 0 gives wechat, 1 moments and 2 QQ. Any
        // other value passes null to requestReward.
        switch (ShareHelper.getShareType()) {
            case 0:
                shareReportName = "wechat";
                EventTracker.onEvent("inviteWechatSuc");
                break;
            case 1:
                shareReportName = "moments";
                EventTracker.onEvent("inviteMomentSuc");
                break;
            case 2:
                shareReportName = "QQ";
                break;
        }
        RewardHelper.requestReward("shareInvite", shareReportName);
    }

    @DBusInject(port = 5)
    private void eventWxShareFail(DData dData) {
        Logger.log("tql", "微信分享失败");
        ToastUtil.show("微信分享失败");
    }
}
