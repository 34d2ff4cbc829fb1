/*
 * Shows the user's account page: a logged-out block with phone and WeChat login entries, or a
 * logged-in block whose gold, balance and apprentice counters are filled from a user-info request.
 * onResume and setUserVisibleHint pick the block from the stored login state. On the logged-in
 * path they reset the counters and ask LoginPresenter for user info, which answers through
 * showUserInfo or one of three load-failure callbacks. WeChat login arrives as a DBus event, goes
 * to presenter.bindWeixin, then onBindSuccess reports the login and onNotifySuccess reloads user
 * info. Most row clicks only report statistics and tracking events, and an activity corner badge
 * is requested through ActivePresenter. Views and the presenter are bound in onCreateView, so
 * every callback that touches them relies on it having run first.
 */
package com.lorririx.newsvideo.fragment.mine.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.NetworkUtils;
import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.login.view.LoginActivity;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.base.BaseFragment;
import com.lorririx.newsvideo.common.util.AppInstallUtil;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.dialog.active.model.bean.ActiveBean;
import com.lorririx.newsvideo.dialog.active.presenter.ActivePresenter;
import com.lorririx.newsvideo.dialog.active.view.ActiveConstants;
import com.lorririx.newsvideo.dialog.active.view.ActiveCornerView;
import com.lorririx.newsvideo.dialog.active.view.ActiveFragmentListener;
import com.lorririx.newsvideo.dialog.active.view.ActiveViewHelper;
import com.lorririx.newsvideo.dialog.active.view.ShareDialog;
import com.lorririx.newsvideo.dialog.reward.RewardHelper;
import com.lorririx.newsvideo.fragment.mine.login.LoginPresenter;
import com.lorririx.newsvideo.fragment.mine.login.LoginPresenterImpl;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;
import com.lorririx.newsvideo.statistics.ClickStatistic;
import com.lorririx.newsvideo.statistics.page.ExtraIntents;
import com.lorririx.newsvideo.statistics.page.PageTracker;
import com.lorririx.newsvideo.widgets.NoData;
import com.lorririx.newsvideo.widgets.RoundImageView;
import com.lorririx.newsvideo.widgets.RowItemView;
import com.lorririx.newsvideo.widgets.risenumview.RiseNumberTextView;

import java.util.HashMap;

public final class MineFragment extends BaseFragment implements View.OnClickListener,  ActiveFragmentListener, LoginView {

    RoundImageView userIcon;//登录头像
    TextView userName;//登录用户名
    RiseNumberTextView goldNum;//收益枚数
    RiseNumberTextView moneyNum;//我的余额
    RiseNumberTextView tudiNum;//收徒数量
    RowItemView shoutuItem;//我要收徒
    private RowItemView myMoneyItem;//我的钱包
    private RowItemView takeMoneyItem;//现金提取
    private RowItemView questionItem;//我要问答
    private RowItemView settingItem;//设置
    RowItemView taskItem;//新手任务
    private RowItemView gameItem;//游戏

    RelativeLayout userCenterPage;//数据一起的时候出现个人中心的界面;一开始不出现
    LinearLayout progressLayout;
    private NoData noDataView;
    private RelativeLayout loggedInAccount;
    private RelativeLayout loggedOutAccount;

    /**
     * Login entry views: tapping either the name or the icon opens LoginActivity tagged as coming
     * from "me".
     */
    private TextView userName2;
    private RoundImageView userIcon2;//登录头像


    private String param;


    /**
     * Runs the delayed counter animations posted by setRiseNumber; onDestroy drops whatever is
     * still queued on it.
     */
    private Handler handler = new Handler();

    /**
     * Created in onCreateView; user-info loads, WeChat binding and login reports all go through it
     * and answer through the LoginView callbacks below.
     */
    private LoginPresenter presenter;

    private ScrollView scrollView;

    private RoundImageView wechatIcon;

    private ActiveCornerView activeCornerView;


    @Override
    protected void onFragmentHide() {
        // activeCornerView is bound in onCreateView, so this hide callback assumes the view has
        // been created.
        Logger.debug("life_test", "MineFragment onFragmentHide");
        String currentPage = "me";

        // The page extra comes from ExtraIntents for the same "me" key that onFragmentShow
        // reports, so show and hide events pair up in PageTracker.
        String newExtra = ExtraIntents.getExtra(currentPage);
        PageTracker.onPageHide(appContext(), currentPage, newExtra);
        activeCornerView.onPageHide();
    }


    /**
     * True while the page is hidden or paused; eventWxLoginSuccess ignores bus events while it is
     * set. setUserVisibleHint, onResume and onPause all write it.
     */
    private boolean paused = false;

    /**
     * Refreshes the account area when the pager shows the page and its view exists (before that,
     * onResume does it); the logged-out branch shows the login entry and placeholders, the
     * logged-in branch reloads user info.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept as the inverse of visibility, so a WeChat result delivered while another page is
        // shown does not start a bind here.
        paused = !isVisibleToUser;
        if (isVisibleToUser && getView() != null) {
            if (!AppPreferences.getInstance(hostActivity()).isLoggedIn()) {
                loggedOutAccount.setVisibility(View.VISIBLE);
                loggedInAccount.setVisibility(View.GONE);
                scrollView.scrollTo(0, 0);
                showPlaceholders();
                progressLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
            } else {
                // Counters drop to 0 / 0.00 before the request so values left from an earlier
                // account are not shown while loading.
                resetNumbers();
                loggedOutAccount.setVisibility(View.GONE);
                loggedInAccount.setVisibility(View.VISIBLE);
                AppPreferences.getInstance(hostActivity()).getString("token", "");//获取token
                loadUserInfo();
            }

            //event tracking
            EventTracker.startEvent("meShow");
        }


    }

    @Override
    protected void onFragmentShow(boolean isFirstShow) {
        Logger.debug("life_test", "MineFragment onFragmentShow isFirstShow = " + isFirstShow);

        // Uses the same "me" page name that onCreate passes to setPageName.
        PageTracker.onPageShow("me");
        activeCornerView.onPageShow();
    }

    /**
     * After WeChat binding succeeds, the login is reported with the saved token and the bind
     * type; the result comes back through onNotifySuccess or onNotifyFailed.
     */
    @Override
    public void onBindSuccess(String type) {
        // presenter exists only after onCreateView, so a bind result cannot be handled before the
        // view was created.
        presenter.notifyLogin(AppPreferences.getInstance(hostActivity()).getString("token", ""), type, hostActivity());
    }

    /**
     * Empty golds mean no reward was granted, so a plain success toast is shown instead of
     * the reward reminder.
     */
    @Override
    public void onNotifySuccess(String golds, String taskShow) {
        // For example golds "50" shows the reward reminder with taskShow, while golds "" or null
        // shows the "登录成功" toast.
        if (!TextUtils.isEmpty(golds)) {
            RewardHelper.showRewardReminder(golds, taskShow);
        } else {
            Toast.makeText(hostActivity(), "登录成功", Toast.LENGTH_LONG).show();
        }
        // Switches to the logged-in block the same way onResume does, then refetches user info
        // with the token now saved.
        resetNumbers();
        loggedOutAccount.setVisibility(View.GONE);
        loggedInAccount.setVisibility(View.VISIBLE);

        AppPreferences.getInstance(hostActivity()).getString("token", "");//获取token
        loadUserInfo();//获取用户信息

    }

    @Override
    public void onNotifyFailed() {
        // 帐号异常，重置用户帐号
        AppPreferences.getInstance(hostActivity()).putString("tokenExpireTime", "0");
        // Together with the tokenExpireTime of "0" above, these overwrite the saved account so no
        // token remains in preferences; the page itself is left as it is.
        AppPreferences.getInstance(hostActivity()).putString("userId", "-");
        AppPreferences.getInstance(hostActivity()).putString("token", "");
        Toast.makeText(hostActivity(), resources().getString(R.string.operation_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onWeixinLoginFailed() {
        Toast.makeText(hostActivity(), resources().getString(R.string.operation_error), Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Every view below is looked up once here; showPlaceholders, the visibility switches and
        // the click handler all rely on these fields being set.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);

        activeCornerView = (ActiveCornerView) view.findViewById(R.id.active_corner_view);

        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        loggedInAccount = (RelativeLayout) view.findViewById(R.id.user_account1);
        loggedOutAccount = (RelativeLayout) view.findViewById(R.id.user_account2);

        userName2 = (TextView) view.findViewById(R.id.user_name2);
        userIcon2 = (RoundImageView) view.findViewById(R.id.user_icon2);
        wechatIcon = (RoundImageView) view.findViewById(R.id.user_wechat_icon);

        userCenterPage = (RelativeLayout) view.findViewById(R.id.user_center_page);
        progressLayout = (LinearLayout) view.findViewById(R.id.layout_progressbar);
        noDataView = (NoData) view.findViewById(R.id.nodata_view);

        userIcon = (RoundImageView) view.findViewById(R.id.user_icon);
        goldNum = (RiseNumberTextView) view.findViewById(R.id.user_gold_num);
        moneyNum = (RiseNumberTextView) view.findViewById(R.id.user_money_num);
        tudiNum = (RiseNumberTextView) view.findViewById(R.id.user_tudi_num);
        userName = (TextView) view.findViewById(R.id.user_name);

        shoutuItem = (RowItemView) view.findViewById(R.id.shoutu_item);
        myMoneyItem = (RowItemView) view.findViewById(R.id.mymoney_item);
        takeMoneyItem = (RowItemView) view.findViewById(R.id.takemoney_item);
        questionItem = (RowItemView) view.findViewById(R.id.question_item);
        settingItem = (RowItemView) view.findViewById(R.id.setting_item);
        taskItem = (RowItemView) view.findViewById(R.id.task_item);
        gameItem = (RowItemView) view.findViewById(R.id.game_item);

        // The badge is shown each time the view is created; only a tap on the item in onClick
        // dismisses it.
        shoutuItem.showBadge();
        // Only the presence of the key is checked, not its value: any stored entry hides the game
        // row.
        if (AppPreferences.getInstance(hostActivity()).contains(AppInstallUtil.AS_PLUGIN_KEY)) {
            Logger.verbose("MineFragment", "tk------isAsPlugin---not show game item");
            gameItem.setVisibility(View.GONE);
        }


        //点击事件
        gameItem.setOnClickListener(this);
        goldNum.setOnClickListener(this);
        moneyNum.setOnClickListener(this);
        tudiNum.setOnClickListener(this);
        shoutuItem.setOnClickListener(this);
        myMoneyItem.setOnClickListener(this);
        takeMoneyItem.setOnClickListener(this);
        questionItem.setOnClickListener(this);
        settingItem.setOnClickListener(this);
        taskItem.setOnClickListener(this);

        userName2.setOnClickListener(this);
        noDataView.setOnClickListener(this);
        userIcon2.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);

        // The fragment passes itself as the LoginView, so every presenter result comes back
        // through this class's callbacks.
        presenter = new LoginPresenterImpl(this);

        //请求活动角标
        if(!ActiveViewHelper.isShown(ActiveConstants.ActivePageType.PAGE_MINE,appContext())){
            Logger.debug("activelog", "requestActive mine");
            // The result arrives in requestActiveSuccess. The page is marked as shown right after
            // the request is sent, not when it succeeds, so later view creations skip it while
            // ActiveViewHelper reports it shown.
            new ActivePresenter(this).loadActive(appContext(),ActiveConstants.ActivePageId.PAGE_MINE_ID.id);
            ActiveViewHelper.markShown(ActiveConstants.ActivePageType.PAGE_MINE,appContext());
        }

        // The spinner stays up until a load callback or showUserInfo hides it, or until the
        // logged-out path in onResume or setUserVisibleHint does.
        progressLayout.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegister in onDestroy, so bus events reach this fragment from onCreate
        // until it is destroyed.
        DBus.getBus().register(this);
        if (getArguments() != null) {
            param = getArguments().getString("param1");
        }
        setPageName("me");

    }


    /**
     * Receives the login result posted on bus port 10; str1 carries the WeChat openid and str2 the
     * nickname passed on to the presenter.
     */
    @DBusInject(port = 10)
    private void eventWxLoginSuccess(DData d) {
        Logger.info("wlx", "MineFragment wx login success dbus recieve  :   " + d.str1);
        // A login delivered while the page is hidden or paused is dropped, not queued for later.
        if(!paused) {
            String openId = d.str1;
            String nickName = d.str2;
            presenter.bindWeixin(openId, nickName, appContext());
        }
    }

    private void loadUserInfo() {
        noDataView.setVisibility(View.GONE);
        HashMap<String, String> params = new HashMap<>();
        // CommonParams fills in the shared request parameters; the map starts empty, so those are
        // all that is sent.
        CommonParams.append(hostActivity(), params);
        presenter.loadUserInfo("http://api.videonews.example/user/index", params);
    }

    private void resetNumbers() {
        // Null checks let this run before onCreateView has bound the counters; showPlaceholders
        // has no such checks.
        if (goldNum != null) {
            goldNum.setText("0");
        }

        if (moneyNum != null) {
            // The balance resets to two decimals, matching the non-integer mode setRiseNumber uses
            // for moneyNum.
            moneyNum.setText("0.00");
        }

        if (tudiNum != null) {
            tudiNum.setText("0");
        }
    }

    /**
     * Every load failure path ends here; the progress layout is hidden by the caller first. An
     * answer that arrives after the page left its screen is dropped.
     */
    private void showLoadError() {
        // isAdded is false once the fragment is detached, so no view or toast work happens after
        // that.
        if (!isAdded()) return;
        // When logged in, the name falls back to the same "已登录" label that showUserInfo uses for
        // an empty name.
        if(AppPreferences.getInstance(hostActivity()).isLoggedIn()){
            userName.setText("已登录");
        }
        scrollView.scrollTo(0, 0);
        showPlaceholders();
        noDataView.setVisibility(View.GONE);
        ToastUtil.show("获取数据失败，请稍后重试！");
    }

    private void showPlaceholders() {
        // "--" marks unknown values, used both when logged out and after a failed load, in
        // contrast to the "0" of resetNumbers.
        goldNum.setText("--");
        moneyNum.setText("--");
        tudiNum.setText("--");
    }

    @Override
    public void onLoadFailed() {

        // All three failure callbacks do the same thing: hide the spinner, then show the shared
        // error state.
        progressLayout.setVisibility(View.GONE);
        showLoadError();
    }

    @Override
    public void onLoadError() {
        progressLayout.setVisibility(View.GONE);
        showLoadError();
    }

    @Override
    public void onLoadEmpty() {
        progressLayout.setVisibility(View.GONE);
        showLoadError();
    }

    @Override
    public void showUserInfo(final UserInfo info) {
        // Results that arrive after the fragment is detached are dropped before anything is
        // stored.
        if (!isAdded()) return;
        // These preference writes happen on the calling thread; only the view updates are moved to
        // the UI thread below.
        AppPreferences.getInstance(appContext()).putString("invitecode", info.inviteCode);
        AppPreferences.getInstance(appContext()).putString("weixin_banding", info.weixinBanding);
        AppPreferences.getInstance(appContext()).putString("phoneNumber", info.phone);

        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise, so the presenter may call this from any thread.
        hostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String user_name = info.userName;
                String goldnum = info.golds;
                String user_tudi_num = info.tudiNum;
                String user_money_num = info.money;
                String shoutu_title = info.shoutuTitle;
                String task_title = info.taskTitle;

                //个人信息初始化
                setRiseNumber(goldnum, goldNum, true);
                // Gold and apprentice counts use integer mode and the balance does not, so "3.5"
                // goes to moneyNum as a decimal value; each riseTo starts 500 ms later through
                // setRiseNumber.
                setRiseNumber(user_money_num, moneyNum, false);
                setRiseNumber(user_tudi_num, tudiNum, true);

                // Glide is bound to this fragment, so the load follows the fragment lifecycle; the
                // unlogin drawable shows while the avatar loads or when none is given.
                Glide.with(MineFragment.this).load(info.userImg).placeholder(R.drawable.unlogin)
                        .into(userIcon);
                // A null or empty name shows "已登录", so the header never stays blank once data has
                // loaded.
                if (user_name != null && !"".equals(user_name)) {
                    userName.setText(user_name);
                } else {
                    userName.setText("已登录");
                }


                //收徒条目名
                if (shoutu_title != null && !"".equals(shoutu_title)) {
                    // Empty titles keep whatever title the row already has; only a non-empty
                    // server title replaces it.
                    shoutuItem.setCenterTitle(shoutu_title);
                }

                //新手任务条目名
                if (task_title != null && !"".equals(task_title)) {
                    taskItem.setCenterTitle(info.taskTitle);
                }

                // The user center block is shown at the end of a successful load, after the
                // spinner is hidden.
                progressLayout.setVisibility(View.GONE);
                userCenterPage.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * Animates a counter to the given text; isInt picks whole-number display, as used for
     * gold and apprentice counts, against the two-decimal balance.
     */
    public void setRiseNumber(final String value, final RiseNumberTextView numberTextView, final boolean isInt) {

        //设置增长数字
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread after the 500 ms delay; if onDestroy runs first,
                // the queued call is removed and never touches the view.
                numberTextView.riseTo(value, isInt, true);
            }
        }, 500);
    }

    @Override
    public void onResume() {
        // Cleared before super.onResume, so a bus event arriving during the rest of resume is no
        // longer ignored.
        paused = false;
        super.onResume();
        // Same two branches as setUserVisibleHint: the logged-out path hides both spinner and
        // no-data view so only the login entries and placeholders remain.
        if (AppPreferences.getInstance(hostActivity()).isLoggedIn() == false) {
            loggedOutAccount.setVisibility(View.VISIBLE);
            loggedInAccount.setVisibility(View.GONE);
            //到顶部
            scrollView.scrollTo(0, 0);
            noDataView.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            showPlaceholders();
        } else {
            resetNumbers();
            loggedOutAccount.setVisibility(View.GONE);
            loggedInAccount.setVisibility(View.VISIBLE);
            AppPreferences.getInstance(hostActivity()).getString("token", "");//获取token
            loadUserInfo();
        }

        //tracking on resume
        EventTracker.resumeEvent("meShow");
        // resumeEvent always runs, but a new "meShow" event starts only when the tracker's current
        // page is "me".
        if ("me".equals(EventTracker.currentPage)) {
            EventTracker.startEvent("meShow");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Set after super.onPause, together with pausing the "meShow" event below.
        paused = true;
        //tracking on pause
        EventTracker.pauseEvent("meShow");


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here ends bus delivery, matching the registration in onCreate.
        DBus.getBus().unRegister(this);
        // A null token removes every pending callback and message, so no counter animation runs on
        // a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        // Cases are matched by view id; ids not wired in onCreateView fall to default and do
        // nothing.
        switch (view.getId()) {

            case R.id.user_icon2://登录
                //tracking
                EventTracker.startEvent("meMobileClick");
                // Only the icon tap is tracked; the name tap below opens the same LoginActivity
                // without any statistics.
                ClickStatistic.reportClickWithTitle(hostActivity(), "tel_logclick", "me");

                Intent intent2 = new Intent(hostActivity(), LoginActivity.class);
                intent2 = ExtraIntents.withFrom(intent2, "me");
                startActivity(intent2);
                break;
            case R.id.user_wechat_icon:// 微信登录
                // The WeChat action is reported only with a network connection; without one a
                // toast is shown instead, and the tracking below runs in both cases.
                if(NetworkUtils.isNetworkAvailable(hostActivity())) {
                    ClickStats.reportAction(hostActivity(), ShareDialog.ShareDialogType.WX_LOGIN, "me");
                } else {
                    Toast.makeText(hostActivity(), "请安装微信客户端", Toast.LENGTH_LONG).show();
                }
                //tracking
                EventTracker.startEvent("meWechatClick");
                ClickStatistic.reportClickWithTitle(hostActivity(), "wechat_logclick", "me");

                break;
            case R.id.user_name2://登录
                // Same "me" from-tag as the icon path, so LoginActivity cannot tell the two entry
                // points apart.
                Intent intent = new Intent(hostActivity(), LoginActivity.class);
                intent = ExtraIntents.withFrom(intent, "me");
                startActivity(intent);
                break;
            case R.id.shoutu_item://我要收徒
                //tracking
                EventTracker.startEvent("meInviteClick");

                ClickStats.report(hostActivity(), "3", "106", "me");
                // The badge set in onCreateView is dismissed on the first tap and stays off until
                // the view is created again.
                if(shoutuItem.isShowBadge()){
                    shoutuItem.dismissBadge();
                }

                break;
            case R.id.mymoney_item://我的钱包

                ClickStats.report(hostActivity(), "3", "107", "me");
                //tracking
                EventTracker.startEvent("meWalletClick");
                break;
            case R.id.takemoney_item://现金提取

                ClickStats.report(hostActivity(), "3", "109", "me");
                //tracking
                EventTracker.startEvent("meWithdrawalClick");
                break;
            case R.id.question_item://我要问答

                ClickStats.report(hostActivity(), "3", "9002", "me");
                //tracking
                EventTracker.startEvent("meQaClick");
                break;
            case R.id.setting_item://设置
                ClickStats.report(hostActivity(), "3", "9001", "me");
                //tracking
                EventTracker.startEvent("meSetClick");
                break;
            case R.id.task_item://任务
                ClickStats.report(hostActivity(), "3", "102", "me");
                //tracking
                EventTracker.startEvent("meTaskClick");
                break;
            case R.id.game_item://游戏
                //tracking
                EventTracker.startEvent("meGameClick");
                ToastUtil.show("跳转游戏页");
                break;
            case R.id.user_gold_num://收益

                // The gold counter reports the same "107" code as the wallet row, and the
                // apprentice counter below reuses the "106" of the invite row.
                ClickStats.report(hostActivity(), "3", "107", "me");
                //tracking
                EventTracker.startEvent("meCoinClick");
                break;
            case R.id.user_money_num://余额

                ClickStats.report(hostActivity(), "3", "108", "me");
                //tracking
                EventTracker.startEvent("meMoneyClick");
                break;
            case R.id.user_tudi_num://收徒

                //tracking
                EventTracker.startEvent("mePurpleClick");
                ClickStats.report(hostActivity(), "3", "106", "me");
                break;
            case R.id.nodata_view:
                // Tapping the no-data view retries the same user-info request; loadUserInfo hides
                // the view first.
                loadUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void requestActiveSuccess(ActiveBean activeBean) {
        //界面已销毁时不处理
        if (hostActivity() == null || hostActivity().isFinishing()) {
            return;
        } else{
            Logger.debug("activelog", "showActive mine");
            // Runs only while the host activity exists and is not finishing, so a late response
            // cannot touch a closing screen.
            ActiveViewHelper.showActive(ActiveConstants.ActivePageType.PAGE_MINE, activeCornerView, activeBean, "me");
        }
    }





}
