package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.UserSession;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.ui.login.NewLoginActivity;
import cn.seltador.ease.ui.pay.AliPayActivity;
import cn.seltador.ease.ui.pay.WxPayActivity;
import cn.seltador.ease.ui.vip.DiscountDialogFragment;
import cn.seltador.ease.ui.vip.PaySheetFragment;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import java.util.Collections;
import java.util.function.Consumer;

import standin.api.ApiStandIn;

/**
 * The VIP centre as a user meets it: opened from the Me tab and from a locked item, its cards and
 * privileges from the stand-in, and a purchase through each pay channel, which the billing
 * stand-in answers unpaid; the app stays non-VIP.
 */
@RunWith(RobolectricTestRunner.class)
public class VipCenterTest {
    private static ApiStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    @After
    public void resetStores() throws Exception {
        AppDatabaseTest.resetStores();
    }

    /** The main screen, with the privacy policy agreed earlier. */
    static MainActivity mainScreen() throws Exception {
        AppPrefs.getInstance().setPolicyPrivacyAgreed(true);
        return StartTest.follow(StartTest.launch().get()).get();
    }

    /** Logs in through the app's ApiClient with the SMS code the stand-in sent to the phone. */
    static void logIn(ApiStandIn standIn, String phone) throws Exception {
        ApiClient.getInstance(1).triggerEvent(phone).subscribe(r -> { }, e -> { });
        assertTrue(StartTest.idleUntil(() -> standIn.smsCode(phone) != null));
        ApiClient.getInstance(1).login(phone, standIn.smsCode(phone))
                .subscribe(r -> UserSession.getInstance().saveProfile(r.data), e -> { });
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().hasProfile()));
    }

    /** The Me tab's VIP banner, clicked, opens the VIP centre; returns it once its cards are in. */
    static VipCenterActivity openFromMe(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_me);
        shadowOf(Looper.getMainLooper()).idle();
        View banner = main.findViewById(R.id.vipBanner);
        assertTrue(banner.isShown());
        banner.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("me", next.getStringExtra("from"));
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class, next).setup().get();
        RecyclerView cards = vip.findViewById(R.id.cards);
        assertTrue(StartTest.idleUntil(() -> cards.getAdapter().getItemCount() == 3 && vip.vipViewModel.isActivityLoaded()));
        return vip;
    }

    /** The text of the last toast shown (the app's toasts carry their own view). */
    static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void meTabOpensTheCentreWithCardsPrivilegesAndFamilyCards() throws Exception {
        MainActivity main = mainScreen();
        VipCenterActivity vip = openFromMe(main);
        // The buy bar is on screen as the centre opens, before any scrolling.
        int[] at = new int[2];
        vip.buyButton.getLocationInWindow(at);
        assertTrue(at[1] + vip.buyButton.getHeight() <= vip.getWindow().getDecorView().getHeight());
        // The downloads, locked for a non-member, open the centre too, sliding in from below.
        main.findViewById(R.id.me_download).performClick();
        Intent locked = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals("download_list", locked.getStringExtra("from"));
        assertTrue(locked.getBooleanExtra("bottomIn", false));

        RecyclerView cards = vip.findViewById(R.id.cards);
        RecyclerView privileges = vip.findViewById(R.id.list);
        assertEquals(4, privileges.getAdapter().getItemCount());
        cards.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("年卡", vip.vipViewModel.getCurrentCard().name);
        assertEquals("登录后开通会员", ((TextView) vip.findViewById(R.id.status_text)).getText().toString());

        ViewPager2 pager = vip.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView familyPrice = pager.findViewById(R.id.price_text);
        assertEquals("398", familyPrice.getText().toString());
        pager.findViewById(R.id.img_increase).performClick();
        assertEquals("598", familyPrice.getText().toString());

        // A guest who buys is sent to log in first, with the purchase to resume.
        vip.buyButton.performClick();
        Intent login = shadowOf(vip).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("buy", login.getStringExtra("actionThrough"));
    }

    @Test
    public void freeCardIsClaimedForAGuestsDeviceAndOrderedForAMemberAndRefusedBoth() throws Exception {
        // A guest's main screen claims the free card for the device as soon as the card and its
        // activity are known; the stand-in refuses it.
        MainActivity main = mainScreen();
        assertTrue(StartTest.idleUntil(() -> main.vipViewModel.getGiftBuyResult().getValue() != null));
        Result<Integer> claim = main.vipViewModel.getGiftBuyResult().getValue();
        assertFalse(claim.isSuccess());
        assertEquals("免费会员体验暂不可领取", ((Result.Error) claim).getError().getMessage());
        assertFalse(UserSession.getInstance().isVip());

        // A member takes the free card in the VIP centre as a free order, also refused.
        logIn(standIn, "13800138002");
        VipCenterActivity vip = openFromMe(main);
        assertTrue(vip.vipViewModel.isCurrentCardFree());
        vip.buyButton.performClick();
        assertTrue(StartTest.idleUntil(() -> vip.vipViewModel.getCardBuyResult().getValue() != null));
        assertEquals("免费会员体验暂不可领取", toast());
        assertFalse(UserSession.getInstance().isVip());
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the month card, buys it and picks the channel in the pay sheet; returns the pay step started. */
    static Intent buyMonthCardWith(VipCenterActivity vip, String channel) throws Exception {
        RecyclerView cards = vip.findViewById(R.id.cards);
        cards.findViewHolderForAdapterPosition(1).itemView.performClick();
        vip.buyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PaySheetFragment sheet = (PaySheetFragment) vip.getSupportFragmentManager().findFragmentByTag("vip_pay_dialog");
        RecyclerView channels = sheet.getDialog().findViewById(R.id.recycler);
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView label = channels.getChildAt(i).findViewById(R.id.title);
            if (label.getText().toString().equals(channel)) {
                channels.getChildAt(i).performClick();
            }
        }
        assertTrue(StartTest.idleUntil(() -> shadowOf(vip).peekNextStartedActivity() != null));
        return shadowOf(vip).getNextStartedActivity();
    }

    @Test
    public void purchaseThroughEitherChannelEndsUnpaidAndTheUserStaysNonVip() throws Exception {
        MainActivity main = mainScreen();
        logIn(standIn, "13800138001");
        VipCenterActivity vip = openFromMe(main);

        Intent wx = buyMonthCardWith(vip, "微信");
        assertEquals(WxPayActivity.class.getName(), wx.getComponent().getClassName());
        WxPayActivity wxPay = Robolectric.buildActivity(WxPayActivity.class, wx).setup().get();
        assertTrue(wxPay.isFinishing());
        assertEquals("微信支付失败", toast());

        Intent ali = buyMonthCardWith(vip, "支付宝");
        assertEquals(AliPayActivity.class.getName(), ali.getComponent().getClassName());
        AliPayActivity aliPay = Robolectric.buildActivity(AliPayActivity.class, ali).setup().get();
        assertTrue(StartTest.idleUntil(aliPay::isFinishing));
        assertEquals("支付宝支付未完成", toast());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserSession.getInstance().isVip());
        assertFalse(UserSession.getInstance().isPayVip());
        assertEquals(View.GONE, vip.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void aPaidOrCancelledAnswerGoesThroughTheCodesHandlingAndVipStillComesFromTheServer() throws Exception {
        MainActivity main = mainScreen();
        logIn(standIn, "13800138003");
        VipCenterActivity vip = openFromMe(main);
        UserProfile before = UserSession.getInstance().getProfile().getValue();
        try {
            // Only the test's own call makes the Alipay stand-in answer paid (9000).
            PayTask.answer(Collections.singletonMap("resultStatus", "9000"));
            AliPayActivity aliPay = Robolectric.buildActivity(AliPayActivity.class, buyMonthCardWith(vip, "支付宝")).setup().get();
            assertTrue(StartTest.idleUntil(aliPay::isFinishing));
        } finally {
            PayTask.answer(null);
        }
        assertEquals("购买成功", toast());
        // The app asks the server again, and the server has been paid nothing.
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().getProfile().getValue() != before));
        assertFalse(UserSession.getInstance().isVip());
        assertEquals("你还不是会员", ((TextView) vip.findViewById(R.id.status_text)).getText().toString());

        // WeChat's answer for a payment the user backed out of.
        WxPayActivity wxPay = Robolectric.buildActivity(WxPayActivity.class, buyMonthCardWith(vip, "微信")).setup().get();
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wxPay.onResp(cancelled);
        assertEquals("支付已取消", toast());
    }

    /** A cohort whose stored Restrict row has the given flags, as the app reads them at start. */
    static void cohort(Consumer<Restrict> flags) throws Exception {
        RestrictManager manager = RestrictManager.getInstance();
        manager.resetRestrict(false, false, false, false, "");
        assertTrue(StartTest.idleUntil(() -> manager.restrictLive.getValue() != null && manager.restrictLive.getValue().id > 0));
        Restrict row = manager.restrictLive.getValue();
        flags.accept(row);
        AppDatabaseTest.io(() -> AppDatabase.getInstance().restrictDao().insertAll(row));
        AppPrefs.getInstance().setDeviceActivated(true);
        assertTrue(StartTest.idleUntil(() -> manager.restrictLive.getValue() != row));
    }

    @Test
    public void discountDialogWithThePopUpAdShowsOnTheOffersLastDayAndLeadsToTheCentre() throws Exception {
        cohort(row -> {
            row.discount = true;
            row.discountDialog = true;
        });
        MainActivity main = mainScreen();
        // The discount card's offer ends at midnight, so the main screen shows the dialog.
        assertTrue(StartTest.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("activity_main_discount_dialog") != null));
        DiscountDialogFragment dialog = (DiscountDialogFragment) main.getSupportFragmentManager().findFragmentByTag("activity_main_discount_dialog");
        assertTrue(StartTest.idleUntil(() -> dialog.discountViewModel.getAdImage().getValue() != null));
        assertTrue(dialog.discountViewModel.getAdImage().getValue().endsWith("/media/img/D9534F.png"));
        dialog.getView().findViewById(R.id.ad).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VipCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("discount_dialog", next.getStringExtra("from"));

        // In the centre the discount card leads the cards, and the dialog shows there once too.
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class, next).setup().get();
        RecyclerView cards = vip.findViewById(R.id.cards);
        assertTrue(StartTest.idleUntil(() -> cards.getAdapter().getItemCount() == 4));
        assertEquals("限时年卡", vip.vipViewModel.getCurrentCard().name);
        assertTrue(StartTest.idleUntil(() -> vip.getSupportFragmentManager().findFragmentByTag("activity_main_discount_dialog") != null));
        // The user reads it while the centre's loads and its stored flag come in.
        assertTrue(StartTest.idleUntil(() -> AppDatabaseTest.appIdle() && RestrictManager.getInstance().isDiscountDialogShowed()));
        DiscountDialogFragment again = (DiscountDialogFragment) vip.getSupportFragmentManager().findFragmentByTag("activity_main_discount_dialog");
        again.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vip.getSupportFragmentManager().findFragmentByTag("activity_main_discount_dialog"));
        assertTrue(RestrictManager.getInstance().isDiscountDialogShowed());
    }
}
