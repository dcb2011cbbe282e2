/*
 * Drives the VIP centre's member pages in Robolectric against the server from ApiStandIn. Each
 * test builds its own main screen, logs in a phone and walks from one activity to the next through
 * the intents each one starts. The server is started once for the class, and its base URL reaches
 * the app through a system property. The stores are reset after every test, so a signed-in session
 * never carries into the next one. Tests set up server state through standIn.vip (gift codes, a
 * contract, a family card), then check what the screens show, copy and toast.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.ApiConfig;
import app.network.ApiClient;
import app.state.UserSession;
import cn.seltador.ease.storage.dao.AppDatabaseTest;
import cn.seltador.ease.ui.redemption.GiftCodeActivity;
import cn.seltador.ease.ui.redemption.RedemptionActivity;
import cn.seltador.ease.ui.vip.AddMemberActivity;
import cn.seltador.ease.ui.vip.ContractActivity;
import cn.seltador.ease.ui.vip.FamilyMemberActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.vip.VipCenterOtherActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.api.ApiStandIn;

/**
 * A member's side of the VIP centre: gift codes, redeeming a code, the auto-renew contract and
 * the family members, each reached as the VIP centre opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class VipMemberTest {
    /** A member given gift codes and a contract by the test's own calls only. */
    private static final String HOLDER = "13800138000";
    /**
     * Shared by every test in the class: started once before any of them and stopped after all of
     * them.
     */
    private static ApiStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = ApiStandIn.start(0);
        // The base URL is set before the cached clients are cleared, so any ApiClient made from
        // here on is made while the property already names this server.
        System.setProperty(ApiConfig.BASE_URL_SETTING, standIn.baseUrl());
        ApiClient.instances.clear();
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
        // Both the property and the cached clients are undone, so later test classes neither see
        // this server's URL nor reuse a client made for it.
        System.clearProperty(ApiConfig.BASE_URL_SETTING);
        ApiClient.instances.clear();
    }

    @After
    public void resetStores() throws Exception {
        // resetStores waits for the app's pool and HTTP calls to finish, then drops the singleton
        // stores, so this test's login and rows do not reach the next test.
        AppDatabaseTest.resetStores();
    }

    /** The VIP centre opened from the Me tab by the member logged in with that phone. */
    static VipCenterActivity centreFor(String phone) throws Exception {
        // The main screen is built first and the centre is opened only after logging in, so the
        // centre opens with that member already signed in.
        MainActivity main = VipCenterTest.mainScreen();
        VipCenterTest.logIn(standIn, phone);
        return VipCenterTest.openFromMe(main);
    }

    /** Follows the activity the given one started, checking its type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Robolectric pops the next recorded intent, so successive calls take the started
        // activities in order; with none started it gives null and getComponent throws, failing
        // the test.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the followed intent, so it
        // sees the extras its caller put in.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void clickText(Activity activity, String text) {
        // performClick returns true only when a click listener ran, so a label with no handler
        // fails here.
        View view = VipCenterTest.withText(activity.getWindow().getDecorView(), text);
        assertTrue(view.performClick());
    }

    @Test
    public void giftCodesGivenToAMemberAreListedAndAnUnusedOneIsCopied() throws Exception {
        String used = standIn.vip.giftCode(HOLDER, 12);
        // Both codes go to HOLDER; only the first is redeemed below, giving the list one used and
        // one unused code.
        String unused = standIn.vip.giftCode(HOLDER, 12);
        MainActivity main = VipCenterTest.mainScreen();
        VipCenterTest.logIn(standIn, HOLDER);
        AtomicBoolean redeemed = new AtomicBoolean();
        // The code is redeemed through the API rather than the screens; the error handler does
        // nothing, so a failure shows only as the wait below timing out.
        ApiClient.getInstance(1).activate(used).subscribe(r -> redeemed.set(r.isSuccess()), e -> { });
        assertTrue(StartTest.idleUntil(redeemed::get));
        // The centre is opened after the redemption, so the code list loads with the used state
        // already on the server.
        VipCenterActivity vip = VipCenterTest.openFromMe(main);
        clickText(vip, "我的兑换码");
        GiftCodeActivity codes = follow(vip, GiftCodeActivity.class);
        RecyclerView list = codes.findViewById(R.id.recycler_view);
        // a header, the member's two codes (and no others) and the player row
        assertTrue(StartTest.idleUntil(() -> list.getAdapter().getItemCount() == 4));
        // Draining the main looper lets the RecyclerView bind the new rows; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gift_code);
        // The test does not fix the order of the two codes, so the used one's position is 3 minus
        // the unused one's: unused at 1 puts used at 2, and unused at 2 puts used at 1.
        int unusedAt = unused.equals(first.getText().toString()) ? 1 : 2;
        TextView usedText = list.findViewHolderForAdapterPosition(3 - unusedAt).itemView.findViewById(R.id.gift_code);
        // A used code's row shows the redeemed label in place of the code text.
        assertEquals("已兑换", usedText.getText().toString());
        list.findViewHolderForAdapterPosition(unusedAt).itemView.performClick();
        ClipboardManager clipboard = codes.getSystemService(ClipboardManager.class);
        assertEquals(unused, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("兑换码已复制", VipCenterTest.toast());
    }

    @Test
    public void aCodeIsRedeemedOnceForTheRedeemersMembershipAndAnUnknownOrUsedCodeIsRefused() throws Exception {
        // The code is given to a different phone than the one that redeems it, so the membership
        // that changes belongs to the redeemer.
        String given = standIn.vip.giftCode("13800138008", 12);
        VipCenterActivity vip = centreFor("13800138005");
        vip.findViewById(R.id.exchange_image).performClick();
        RedemptionActivity redeem = follow(vip, RedemptionActivity.class);
        EditText input = redeem.findViewById(R.id.code_input);

        // This code is not one the test gave out, so the server refuses it as unknown.
        input.setText("EASE00000X");
        redeem.findViewById(R.id.redeem_button).performClick();
        // A refusal leaves the page open, so the wait is on the view model's result rather than on
        // the activity finishing.
        assertTrue(StartTest.idleUntil(() -> redeem.viewModel.getResult().getValue() != null));
        assertEquals("兑换码不存在，请核对后重试", VipCenterTest.toast());

        input.setText(given);
        redeem.findViewById(R.id.redeem_button).performClick();
        // Success finishes the page and shows a dialog, which the following lines read as the
        // latest dialog.
        assertTrue(StartTest.idleUntil(redeem::isFinishing));
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.R.id.text1);
        assertEquals("成功兑换月卡Ease专属会员", title.getText().toString());
        // The redeemer's account answers what the dialog says: a paid membership until that date.
        String until = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.text2)).getText().toString();
        // The end date is read only after the session reports a paid membership, so the date
        // compared is the one set by the redemption.
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().isPayVip()));
        assertEquals("会员有效期至 " + UserSession.getInstance().getProfile().getValue().getVipEndDate(), until);
        // The VIP centre still open below shows the same text in its status line.
        assertEquals(until, ((TextView) vip.findViewById(R.id.status_text)).getText().toString());

        // A second page is built directly, without the centre or an intent, to redeem the same
        // code again.
        RedemptionActivity again = Robolectric.buildActivity(RedemptionActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.code_input)).setText(given);
        again.findViewById(R.id.redeem_button).performClick();
        assertTrue(StartTest.idleUntil(() -> again.viewModel.getResult().getValue() != null));
        assertEquals("该兑换码已被使用", VipCenterTest.toast());
    }

    @Test
    public void aContractGivenToAMemberIsShownAndCancelled() throws Exception {
        VipCenterActivity vip = centreFor(HOLDER);
        // The centre's menu item starts VipCenterOtherActivity, which follow then builds.
        shadowOf(vip).clickMenuItem(R.id.menu_vip_other);
        VipCenterOtherActivity other = follow(vip, VipCenterOtherActivity.class);
        clickText(other, "常见问题");
        Intent faq = shadowOf(other).getNextStartedActivity();
        // The FAQ page is started with a url built from the configured base URL plus a fixed path.
        assertEquals(standIn.baseUrl() + "api/manual/member_page_faq/view", faq.getStringExtra("url"));
        // None until the test's own call says the member signed one.
        clickText(other, "自动续费管理");
        ContractActivity none = follow(other, ContractActivity.class);
        // Comparing with Boolean.FALSE waits for loading to end; a value that is still null or
        // TRUE keeps waiting.
        assertTrue(StartTest.idleUntil(() -> Boolean.FALSE.equals(none.contractViewModel.getLoading().getValue())));
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());

        // The contract is added only after the empty page was checked, and the page opened next
        // loads it fresh.
        standIn.vip.contract(HOLDER, "连续包月（微信）");
        // The other-services page is still on screen, so clicking again starts a new
        // ContractActivity.
        clickText(other, "自动续费管理");
        ContractActivity contract = follow(other, ContractActivity.class);
        TextView name = contract.findViewById(R.id.name);
        assertTrue(StartTest.idleUntil(() -> name.getText().length() > 0));
        assertEquals("连续包月（微信）", name.getText().toString());
        assertEquals("微信", ((TextView) contract.findViewById(R.id.wechat)).getText().toString());
        assertEquals(10, ((TextView) contract.findViewById(R.id.pay_date)).getText().length());

        // Tapping sign on a shown contract cancels it: the empty view appears and the contract
        // content is hidden.
        contract.findViewById(R.id.sign).performClick();
        assertTrue(StartTest.idleUntil(() -> contract.findViewById(R.id.empty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, contract.findViewById(R.id.contract_content).getVisibility());
    }

    /** Opens the adding page from the family page's add button and has a code sent to the phone. */
    static AddMemberActivity addMember(FamilyMemberActivity family, String phone) throws Exception {
        RecyclerView members = family.findViewById(R.id.recycler);
        // The add button sits in the row at position 0, the header that also shows how many
        // relatives can still be added.
        members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button).performClick();
        AddMemberActivity adding = follow(family, AddMemberActivity.class);
        ((EditText) adding.findViewById(R.id.phone)).setText(phone);
        adding.findViewById(R.id.send).performClick();
        // The page takes a code once it has heard that one was sent.
        String sent = adding.getString(R.string.phone_verify_is_sent);
        assertTrue(StartTest.idleUntil(() -> standIn.vip.familyCode(phone) != null && sent.equals(VipCenterTest.toast())));
        return adding;
    }

    @Test
    public void aMemberWhoBoughtTheFamilyCardAddsARelativeByPhoneAndCode() throws Exception {
        String master = "13800138006";
        MainActivity main = VipCenterTest.mainScreen();
        VipCenterTest.logIn(standIn, master);
        VipCenterActivity vip = VipCenterTest.openFromMe(main);
        // Only a family master with VIP opens the member list from the header.
        vip.findViewById(R.id.avatar_image).performClick();
        // Without the family card, tapping the avatar starts no activity.
        assertNull(shadowOf(vip).getNextStartedActivity());

        standIn.vip.familyCard(master, 14);
        // The centre is opened again so it reads the profile with the family card, and the wait
        // confirms the profile now marks a master.
        VipCenterActivity again = VipCenterTest.openFromMe(main);
        assertTrue(StartTest.idleUntil(() -> UserSession.getInstance().getProfile().getValue().isMaster()));
        again.findViewById(R.id.avatar_image).performClick();
        FamilyMemberActivity family = follow(again, FamilyMemberActivity.class);
        RecyclerView members = family.findViewById(R.id.recycler);
        // Before any relative is added, the list holds only the header row.
        assertTrue(StartTest.idleUntil(() -> members.getAdapter().getItemCount() == 1));
        shadowOf(Looper.getMainLooper()).idle();
        TextView remain = members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remain_count);
        assertEquals("还可添加2个亲友", remain.getText().toString());

        // The master's own phone receives a real code but is still refused.
        AddMemberActivity self = addMember(family, master);
        ((EditText) self.findViewById(R.id.verify_code)).setText(standIn.vip.familyCode(master));
        self.findViewById(R.id.confirm).performClick();
        assertTrue(StartTest.idleUntil(() -> "不能添加自己为亲友".equals(VipCenterTest.toast())));
        // The refused page is closed; the next add opens a fresh page from the family page.
        self.finish();

        AddMemberActivity adding = addMember(family, "13900139000");
        EditText code = adding.findViewById(R.id.verify_code);
        String sent = standIn.vip.familyCode("13900139000");
        // The wrong code is chosen to differ from the sent one: "000000" unless that was sent, in
        // which case "111111".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        View confirm = adding.findViewById(R.id.confirm);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(StartTest.idleUntil(() -> "验证码错误".equals(VipCenterTest.toast())));
        // After the wrong code the page stays open, so the right code is tried on the same page.
        code.setText(sent);
        confirm.performClick();
        assertTrue(StartTest.idleUntil(adding::isFinishing));

        assertTrue(StartTest.idleUntil(() -> members.getAdapter().getItemCount() == 2));
        shadowOf(Looper.getMainLooper()).idle();
        // The remain view fetched before the add is read again, so this relies on the header row
        // keeping its view holder as the list grows.
        assertEquals("还可添加1个亲友", remain.getText().toString());
        View added = members.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("13900139000", ((TextView) added.findViewById(R.id.title)).getText().toString());
        // The added relative's end date equals the master's own.
        assertEquals("会员有效期至：" + UserSession.getInstance().getProfile().getValue().getVipEndDate(),
                ((TextView) added.findViewById(R.id.vip_date)).getText().toString());
    }
}
