package com.welrovex.jdxksuper.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.wxapi.WXEntryActivity;

import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Steps the Me-area tests share: the Me tab, list rows, and WeChat's answer to an auth. */
final class MeFlow {

    private MeFlow() {
    }

    /** From the launcher to MainActivity, logged in as phone (AppFlow), on the Me tab. */
    static MainActivity openMeAs(String phone, String password) {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(phone, password);
        return openTab(main, 2);
    }

    /** Taps bottom-bar tab i (0 home, 1 bought, 2 me). */
    static MainActivity openTab(MainActivity main, int i) {
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(i).performClick();
        AppFlow.idle();
        return main;
    }

    /** The list's data rows (no headers or footers), each bound by the adapter. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The number of data rows of the list. */
    static int rowCount(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps data row i of the list as the user does. */
    static void clickRow(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppFlow.idle();
    }

    /**
     * The next screen from started for a result that matches wanted; the app's other starts
     * recorded before it are skipped. Null when there is none.
     */
    static ShadowActivity.IntentForResult nextForResult(Activity from, Predicate<Intent> wanted) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (wanted.test(next.intent)) {
                return next;
            }
        }
        return null;
    }

    /** nextForResult for a screen class. */
    static ShadowActivity.IntentForResult nextForResult(Activity from, Class<? extends Activity> screen) {
        return nextForResult(from, intent -> intent.getComponent() != null
                && screen.getName().equals(intent.getComponent().getClassName()));
    }

    /**
     * The intent the WeChat app sends back to WXEntryActivity after an auth (SendAuth) with that
     * state: ERR_OK with code, or errCode with no code.
     */
    static Intent wechatAuthReply(String state, String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = state;
        resp.code = code;
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=app";
        int sdkVersion = 0x27000D00;
        Intent intent = new Intent(AppFlow.app(), WXEntryActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        intent.putExtra("_wxapi_command_type", 1);
        return intent;
    }

    /** wechatAuthReply(state, code, ERR_OK). */
    static Intent wechatAuthReply(String state, String code) {
        return wechatAuthReply(state, code, BaseResp.ErrCode.ERR_OK);
    }

    /** Hands WeChat's reply to WXEntryActivity, as the platform does when WeChat sends it. */
    static void deliverWechat(Intent reply) {
        AppFlow.start(reply);
    }
}
