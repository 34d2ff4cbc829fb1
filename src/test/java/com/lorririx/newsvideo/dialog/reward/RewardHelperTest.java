/*
 * Checks RewardHelper's reminder toast and its reward request to the stub server. The reminder is
 * read back from the two text views of the latest Robolectric toast. The request is checked by
 * watching the server-side user's golds and the per-day counts kept in RewardCounts.
 */
package com.lorririx.newsvideo.dialog.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.R;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class RewardHelperTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    /**
     * Joins the number view and the content view with a space, the form the assertions compare.
     */
    private static String popup() {
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(R.id.reward_remind_num)).getText() + " "
                + ((TextView) view.findViewById(R.id.reward_remind_content)).getText();
    }

    /**
     * Polls for up to about 5 s for golds to reach the target, then sleeps 200 ms more and idles
     * the main looper so the response's toast work runs. The extra wait also gives an unchanged
     * value time to show any late change.
     */
    private static void waitFor(ApiServer.User user, int golds) throws InterruptedException {
        for (int i = 0; i < 100 && user.golds != golds; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(golds, user.golds);
    }

    @Test
    public void theReminderShowsTheScoreWithTheMessageOrTheHintAndNothingForZero() {
        // Neither "0" nor "" shows anything, so no toast exists yet.
        RewardHelper.showRewardReminder("0", "x");
        RewardHelper.showRewardReminder("", "x");
        assertNull(ShadowToast.getLatestToast());
        // A null message falls back to the fixed hint text after the score.
        RewardHelper.showRewardReminder("30", null);
        assertEquals("+30金币 继续完成任务，赚取更多金币", popup());
        RewardHelper.showRewardReminder("5", "邀请成功");
        assertEquals("+5金币 邀请成功", popup());
    }

    @Test
    public void aRewardIsAskedOnlyWhenLoggedInAndWhileTheDayLeavesSome() throws Exception {
        ApiServer.User user = serverRule.server.newUser("13800000000");
        AppPreferences prefs = AppPreferences.getInstance(App.context);
        prefs.putString("token", user.token);
        prefs.putString("tokenExpireTime", "1999999999");
        // The token is valid but userId "-" is not this user's id, so no reward is expected and
        // golds stay 0.
        prefs.putString("userId", "-");
        RewardHelper.requestReward("shareInvite", "QQ");
        waitFor(user, 0);

        prefs.putString("userId", user.id);
        RewardHelper.requestReward("shareInvite", "QQ");
        waitFor(user, 20);
        assertEquals("+20金币 完成任务奖励已到账", popup());
        RewardCounts counts = RewardCounts.getInstance(App.context);
        // After the first 20-gold reward the stored shareInvite count is "2".
        assertEquals("2", counts.getString("shareInvite", null));

        // Forcing the count to "0" blocks the next request, so golds stay at 20.
        counts.putString("shareInvite", "0");
        RewardHelper.requestReward("shareInvite", "QQ");
        waitFor(user, 20);

        // An old startDate is expected to start a new day: the request pays again (golds 20 to 40)
        // and the count becomes "1".
        counts.putString("startDate", "2000年01月01日");
        RewardHelper.requestReward("shareInvite", "QQ");
        waitFor(user, 40);
        assertEquals("1", counts.getString("shareInvite", null));
    }
}
