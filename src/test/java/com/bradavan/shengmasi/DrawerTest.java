/*
 * Checks the drawer's entries on MainActivity. A pushed share message lights the unread dot until
 * the messages screen opens; feedback is refused when empty and otherwise kept by the store; the
 * about screen compares its version with store.latestVersion; and help shows its string resource.
 * Each test signs a new account in through openList, which also keeps the opened MainActivity in
 * main for the drawer clicks.
 */
package com.bradavan.shengmasi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.bradavan.shengmasi.model.db.User;
import com.bradavan.shengmasi.ui.activity.AboutActivity;
import com.bradavan.shengmasi.ui.activity.FeedBackActivity;
import com.bradavan.shengmasi.ui.activity.HelpActivity;
import com.bradavan.shengmasi.ui.activity.MainActivity;
import com.bradavan.shengmasi.ui.activity.NewsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;


import stubcloud.Purifier;
import stubcloud.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's messages with the red dot, feedback, about and help, opened from MainActivity.
 */
public class DrawerTest extends CloudTest {

    private MainActivity main;

    /** Signs a new account in and opens the list as the app does. */
    private Store.Account openList() {
        Store.Account me = signedIn();
        main = openMain();
        return me;
    }

    @Test
    public void pushedShareShowsRedDotAndMessagesClearIt() {
        Store.Account me = openList();
        // A push can only reach the account once it has a registration id, so the message is sent
        // after this wait.
        waitFor(() -> me.regId != null);
        View dot = main.findViewById(R.id.mTvNewMessage);
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // another account shares its purifier with this user, as the server's device/share does
        Store.Account friend = newAccount();
        Purifier p = store.addPurifier(friend.uid);
        p.users.add(me.uid);
        String content = "用户" + friend.phone + "与您共享了设备“" + p.name + "”";
        // The notice text built above is the one the messages row must show word for word.
        store.message(me, "设备共享", content);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        assertTrue(User.getUserById(me.uid).have_unread_msg);

        NewsActivity news = from(main, R.id.rl_news, NewsActivity.class);
        // Opening the messages screen clears both the dot and the stored unread flag at once, with
        // no wait needed.
        assertEquals(View.INVISIBLE, dot.getVisibility());
        assertFalse(User.getUserById(me.uid).have_unread_msg);
        assertEquals("消息", text(news, R.id.tv_title));
        waitFor(() -> list(news).getChildCount() == 1);
        View row = list(news).getChildAt(0);
        assertEquals(content, text(row, R.id.tv_warn));
        // The date is expected as a four-digit year, then month and day, separated by dots,
        // followed by hours and minutes.
        assertTrue(text(row, R.id.tv_date).matches("\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void feedbackIsKeptByTheServerAndEmptyIsRefused() {
        Store.Account me = openList();
        FeedBackActivity feedBack = from(main, R.id.mTvFeedBack, FeedBackActivity.class);
        // Empty text is refused on the device: the toast shows immediately and the screen stays
        // open.
        click(feedBack.findViewById(R.id.btn_submit));
        assertEquals("请输入反馈内容", toast());
        assertFalse(feedBack.isFinishing());

        ((EditText) feedBack.findViewById(R.id.et_feedback)).setText("希望增加童锁功能");
        click(feedBack.findViewById(R.id.btn_submit));
        // With text entered, the screen closes only after the submission completes, so the toast
        // is read after that.
        waitFor(feedBack::isFinishing);
        assertEquals("提交成功，感谢您的反馈", toast());
        // The store keeps each feedback as a pair of user id and text, with the newest last.
        String[] kept = store.feedback.get(store.feedback.size() - 1);
        assertEquals(me.uid, kept[0]);
        assertEquals("希望增加童锁功能", kept[1]);
    }

    @Test
    public void aboutOffersANewerVersionElseSaysLatest() {
        openList();
        AboutActivity about = from(main, R.id.mTvSetting, AboutActivity.class);
        assertEquals("当前版本 V1", text(about, R.id.tv_version));
        // The try/finally puts latestVersion back to 1 even if an assertion fails. The check after
        // it relies on that value to get the already-latest toast.
        store.latestVersion = 2;
        try {
            click(about.findViewById(R.id.tv_check_update));
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            // The offer dialog's message must be the store's updateReason.
            assertEquals(store.updateReason, shadowOf(offer).getMessage().toString());
            click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
            // Confirming starts an ACTION_VIEW intent on the download address, which is read from
            // the shadow instead of being launched.
            Intent download = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            assertEquals(Uri.parse("http://127.0.0.1:18080/app.apk"), download.getData());
        } finally {
            store.latestVersion = 1;
        }
        click(about.findViewById(R.id.tv_check_update));
        waitFor(() -> "已是最新版本".equals(toast()));
    }

    @Test
    public void helpOpensFromTheDrawerWithItsText() {
        openList();
        HelpActivity help = from(main, R.id.mTvHelp, HelpActivity.class);
        assertEquals("帮助", text(help, R.id.tv_title));
        assertEquals(help.getString(R.string.help_content), text(help, R.id.tv_help));
    }
}
