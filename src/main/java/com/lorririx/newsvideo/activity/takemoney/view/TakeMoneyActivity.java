/*
 * Runs the withdrawal screen. It loads the balance and binding state on each resume, lets the user
 * pick an amount from a grid, checks that pick, confirms it in a dialog and sends the withdrawal
 * request. Replies come back through the WithdrawView methods on this activity, which
 * WithdrawPresenter is built with. Binding results come back through the WxBindCallback methods
 * after a login event arrives on DBus port 2. The fields amount, balance and bindStatus are the
 * shared state: the grid listener and showResult write them, and the exchange_now branch of
 * onClick reads them.
 */
package com.lorririx.newsvideo.activity.takemoney.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ActivityStack;
import com.lorririx.common.util.HttpClient;
import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.takemoney.AmountAdapter;
import com.lorririx.newsvideo.activity.takemoney.bean.AmountItem;
import com.lorririx.newsvideo.activity.takemoney.bean.TiXianItem;
import com.lorririx.newsvideo.activity.takemoney.presenter.WithdrawPresenter;
import com.lorririx.newsvideo.statistics.ClickStatistic;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.statistics.page.ExtraIntents;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.util.AppInstallUtil;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.dialog.reward.RewardHelper;
import com.lorririx.newsvideo.dialog.wxbind.WxBinderImpl;
import com.lorririx.newsvideo.dialog.wxbind.callback.WxBindCallback;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;
import com.lorririx.newsvideo.widgets.risenumview.RiseNumberTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TakeMoneyActivity extends BaseActivity implements View.OnClickListener, WithdrawView, WxBindCallback {

    private TextView withdrawTips;
    private RelativeLayout wechatContainer;
    private TextView wechatNum;
    private TextView wechatStat;//显示绑定微信状态
    private ImageView wechatRightIcon;
    private TextView sumMoney;
    private TextView tixianHistory;
    private ImageView topBack;///返回按钮
    private TextView exchangeNow;
    private RiseNumberTextView itemMoney;///账户余额
    private GridView gridView;
    /**
     * Holds the last confirmation dialog shown, so that onDestroy can dismiss it if it is still
     * open when the activity goes away.
     */
    Dialog dialog;

    WithdrawPresenter presenter;
    AmountAdapter adapter;
    private boolean pendingFlag = false;
    ArrayList<AmountItem> amountItems = new ArrayList<>();

    /**
     * Amount picked in the grid, kept as text. "0" means nothing is picked yet, and the withdraw
     * click rejects that value.
     */
    String amount = "0";
    /**
     * The amount of the last withdrawal sent, which the success screen shows.
     */
    private String sentAmount;
    /**
     * Balance parsed from the last user info reply. It stays 0 until showResult sets it, so a
     * withdraw click made before that reply fails the balance check.
     */
    private float balance = 0f;
    /**
     * Binding state from the server. "0" means not bound, and every other value is treated as
     * bound.
     */
    private String bindStatus = "0";
    /**
     * Runs the delayed balance animation. Its pending callbacks are cleared in onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * HTML tip text that onCreate renders into withdrawTips through Html.fromHtml.
     */
    private final String tipHtml = "\u63d0\u73b0\u9700\u8981\u5fae\u4fe1 <strong><font color=\"#FF0000\">\u5df2\u7ed1\u5b9a\u94f6\u884c\u5361\u5e76\u5b9e\u540d\u8ba4\u8bc1\uff0c</font></strong>\u5fae\u4fe1\u5b9e\u540d\u8ba4\u8bc1\u53ef\u901a\u8fc7\u5728\u5fae\u4fe1<strong><font color=\"#FF0000\">\"\u6211-\u94b1\u5305-\u70b9\u51fb\u53f3\u4e0a\u89d2-\u652f\u4ed8\u7ba1\u7406-\u5b9e\u540d\u8ba4\u8bc1-\u5df2\u8ba4\u8bc1\u4fe1\u606f\"</font></strong>\u67e5\u770b\u3002<br>\u63d0\u73b0\u8ba2\u5355\u4f1a\u5728<strong><font color=\"#FF0000\">2-5\u4e2a\u5de5\u4f5c\u65e5</font></strong>\u5ba1\u6838\u901a\u8fc7\u540e\u5230\u5e10\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u3002</br>";

    /**
     * Opens this screen with the caller's source tag attached by ExtraIntents.withFrom. A null
     * context does nothing.
     */
    public static void start(Context context, String from) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, TakeMoneyActivity.class);
        context.startActivity(ExtraIntents.withFrom(intent, from));
    }

    //监听微信登陆success回调
    @DBusInject(port = 2)
    private void eventWxLoginSuccess(DData dData) {
        // Binds with the login event's data and passes this activity as the callback, so the
        // outcome lands in onSuccess or onFailure.
        new WxBinderImpl().bindWeixin(this, dData, this);
    }


    /**
     * Applies a user info reply. The money text is parsed into balance for the withdraw check, and
     * the binding row is set from weixinBanding. When money is null, balance keeps its old value.
     */
    @Override
    public void showResult(Object data) {
        final UserInfo userInfo = (UserInfo) data;
        if (userInfo.money != null) {
            balance = Float.parseFloat(userInfo.money);
            final String text = userInfo.money;
            // The balance view animates half a second after the reply. For example, money "12.50"
            // sets balance to 12.5 at once, and the view rises to "12.50" 500 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    itemMoney.riseTo(text, false, true);
                }
            }, 500);
        }
        // Only the exact value "0" shows the bind prompt and keeps the row clickable. Any other
        // value, null included, shows the bound state.
        if ("0".equals(userInfo.weixinBanding)) {
            wechatStat.setText(R.string.connect_to_wechat_tip);
            wechatContainer.setClickable(true);
            wechatRightIcon.setVisibility(View.VISIBLE);
        } else {
            wechatStat.setText(R.string.connected_to_wechat);
            wechatRightIcon.setVisibility(View.GONE);
            wechatContainer.setClickable(false);
        }
        // Stored so that the next withdraw click sees this reply's binding state.
        bindStatus = userInfo.weixinBanding;
    }

    /**
     * Binding succeeded. Setting bindStatus to "1" lets the next withdraw click pass the binding
     * check without waiting for a new user info reply. The reply data is handed to the reward
     * reminder.
     */
    @Override
    public void onSuccess(String data) {
        Toast.makeText(App.context, "\u7ed1\u5b9a\u5fae\u4fe1\u6210\u529f", Toast.LENGTH_LONG).show();
        wechatStat.setText(R.string.connected_to_wechat);
        wechatRightIcon.setVisibility(View.GONE);
        bindStatus = "1";
        RewardHelper.showRewardReminder(data, null);
    }

    @Override
    public void onFailure() {
        Toast.makeText(App.context, "\u7ed1\u5b9a\u5fae\u4fe1\u5931\u8d25", Toast.LENGTH_LONG).show();

    }




    @Override
    public void showRecords(ArrayList<TiXianItem> data) {


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_money);
        setPvTitle("withdrawal");
        // The amount choices come from a preference whose values are separated by '|'. split takes
        // a regex, so the pipe has to be escaped. For example, the default value yields six items
        // in order: "11", "5", "10", "20", "50" and "100".
        String amountString = AppPreferences.getInstance(this).getString("tixian_tixianwenan", "11|5|10|20|50|100");
        String[] amounts = amountString.split("\\|");
        for (String amount : amounts) {
            AmountItem item = new AmountItem();
            item.amount = amount;
            amountItems.add(item);
        }

        withdrawTips = (TextView) findViewById(R.id.withdraw_tips);
        wechatRightIcon = (ImageView) findViewById(R.id.wechat_right_icon);
        exchangeNow = (TextView) findViewById(R.id.exchange_now);
        sumMoney = (TextView) findViewById(R.id.sum_money);
        tixianHistory = (TextView) findViewById(R.id.tixian_history);
        topBack = (ImageView) findViewById(R.id.top_back);
        wechatStat = (TextView) findViewById(R.id.wechat_stat);
        itemMoney = (RiseNumberTextView) findViewById(R.id.item_money);
        wechatContainer = (RelativeLayout) findViewById(R.id.wechat_container);
        wechatNum = (TextView) findViewById(R.id.wechat_num);
        gridView = (GridView) findViewById(R.id.gridView);
        wechatContainer.setOnClickListener(this);
        exchangeNow.setOnClickListener(this);
        tixianHistory.setOnClickListener(this);
        topBack.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap marks the cell as selected in the adapter, redraws the grid and stores
                // that cell's amount. With the default list, position 2 sets amount to "10" and
                // shows it in the total line.
                adapter.selectedPosition = position;
                adapter.notifyDataSetChanged();
                amount = amountItems.get(position).amount;
                sumMoney.setText("\u603b\u8ba1\uff1a" + amount + "\u5143");
                EventTracker.onEvent("withdrawMoneyClick");
            }
        });
        withdrawTips.setText(Html.fromHtml(tipHtml));
        // When AppInstallUtil reports the app as not installed, the button shows an alternate
        // label and onClick takes the install path instead of withdrawing.
        if (!AppInstallUtil.isInstalled(App.context)) {
            exchangeNow.setText(R.string.withdrawal_from_toutiao_app);
        }
        // Registers for the port 2 login event that eventWxLoginSuccess handles. onDestroy undoes
        // this registration.
        DBus.getBus().register(this);
        presenter = new WithdrawPresenter(this);
        adapter = new AmountAdapter(amountItems, TakeMoneyActivity.this);
        gridView.setAdapter(adapter);
    }

    /**
     * A failed or unparsable user info request shows "--" in place of the balance. The balance
     * field itself keeps its last value.
     */
    @Override
    public void onRequestFailed() {
        if (itemMoney != null) {
            itemMoney.setText("--");
        }
    }

    @Override
    public void onParseError() {
        if (itemMoney != null) {
            itemMoney.setText("--");
        }

    }

    /**
     * Opens the success screen with sentAmount, which was set when the request went out, and then
     * requests the withdrawal reward.
     */
    @Override
    public void onWithdrawAccepted() {
        Intent intent = new Intent(TakeMoneyActivity.this, TiXianSuccessActivity.class);
        intent.putExtra("amount", sentAmount);
        startActivity(intent);
        RewardHelper.requestReward("withdrawal", null);
    }

    /**
     * Maps server status codes "1" through "5" to a reason text. Any other code keeps the default
     * reason. The reason is appended to a fixed failure prefix and shown as a short toast.
     */
    @Override
    public void showError(String status) {
        String msg = "\u7f51\u7edc\u9519\u8bef";
        switch (status) {
            case "1":
                msg = "token\u9a8c\u8bc1\u5931\u8d25";
                break;
            case "2":
                msg = "\u5fae\u4fe1\u672a\u7ed1\u5b9a";
                break;
            case "3":
                msg = "\u91d1\u989d\u9519\u8bef";
                break;
            case "4":
                msg = "\u91d1\u989d\u4e0d\u8db3";
                break;
            case "5":
                msg = "\u7cfb\u7edf\u9519\u8bef";
                break;
        }

        Toast.makeText(App.context, "\u7533\u8bf7\u63d0\u73b0\u5931\u8d25\uff01\u5931\u8d25\u539f\u56e0\u662f" + msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onNoMoreRecords() {
        if (itemMoney != null) {
            itemMoney.setText("--");
        }

    }


    /**
     * Unregisters from DBus, drops the pending balance animation and dismisses an open
     * confirmation dialog, so none of them act on this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBus.getBus().unRegister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_now:
                // When the app is not installed, a downloaded package is installed and every
                // activity in ActivityStack is finished. Without a download, only a tip is shown.
                if (!AppInstallUtil.isInstalled(this)) {
                    if (AppInstallUtil.isApkDownloaded()) {
                        AppInstallUtil.install(this);
                        ActivityStack.finishAll();
                    } else {
                        ToastUtil.show(R.string.tips_please_download_app);
                    }
                } else {
                    // Copied into a final local so the anonymous confirm listener can read the
                    // amount picked at click time.
                    final String chosenAmount = amount;
                    float requested = Float.parseFloat(chosenAmount);
                    // The checks run in this order: bound, amount picked, enough balance. For
                    // example, with a balance of 8.5, picking "10" fails the third check, while
                    // picking "5" reaches the dialog.
                    if ("0".equals(bindStatus)) {
                        Toast.makeText(App.context, R.string.withdrawal_tip_not_connected_to_wechat, Toast.LENGTH_SHORT).show();

                    } else if ("0".equals(chosenAmount)) {
                        toast("\u8bf7\u9009\u62e9\u63d0\u73b0\u91d1\u989d\u540e\u518d\u63d0\u53d6");
                    } else if (balance < requested) {
                        Toast.makeText(App.context, R.string.withdrawal_tip_not_have_enough_money, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle("\u63d0\u73b0\u63d0\u793a")
                                .setMessage("\u786e\u5b9a\u7acb\u5373\u63d0\u73b0\uff1f")
                                .setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This button sends the request: the amount plus the
                                        // common parameters go to the withdraw endpoint, and the
                                        // reply goes to presenter.withdrawCallback. sentAmount is
                                        // set here so onWithdrawAccepted can pass it on.
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("amount", chosenAmount);
                                        sentAmount = chosenAmount;
                                        CommonParams.append(TakeMoneyActivity.this, map);
                                        HttpClient.request("https://api.service.example/pay/withdrawl", map, presenter.withdrawCallback());

                                    }
                                })
                                .setPositiveButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This button only closes the dialog, and nothing is sent.
                                        dialog.dismiss();
                                    }
                                }).create();
                        alertDialog.show();
                        dialog = alertDialog;
                    }
                }
                // Logged on every exchange_now tap, whichever branch ran above.
                EventTracker.onEvent("withdrawExchangeClick");
                break;
            case R.id.tixian_history:
                EventTracker.onEvent("withdrawHistory");
                startActivity(new Intent(this, TiXianHistoryActivity.class));
                break;
            case R.id.wechat_container:
                // A tap on the binding row only reports click statistics, to three trackers.
                ClickStatistic.reportClickWithTitle(this, "wechat_bandclick", "withdrawal");
                EventTracker.onEvent("withdrawbindwechat");
                ClickStats.report(this, "3", "104", "withdrawal");
                break;
            case R.id.top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        // Each resume resets the balance view to "0.00" and requests user info with the stored
        // token (empty if none is stored) plus the common parameters. The reply goes to
        // presenter.userInfoCallback.
        super.onResume();
        EventTracker.onPageStart(this, getClass().getSimpleName());
        EventTracker.onEvent("withdrawShow");
        if (itemMoney != null) {
            itemMoney.setText("0.00");
        }
        String token = AppPreferences.getInstance(this).getString("token", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        CommonParams.append(TakeMoneyActivity.this, map);
        presenter.userInfoClient.request("https://api.service.example/user/index", map, presenter.userInfoCallback());
    }
}
