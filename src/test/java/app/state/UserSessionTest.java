/*
 * Tests UserSession from reset stores in three steps. First, a saved profile is reloaded by a new
 * instance and cleared by logoutLocal from both the session and AppPrefs. Second, isVip falls back
 * to the device VIP info for a guest, and the profile's VIP type decides between isPayVip and
 * isVipNotPay. Third, a VIP voice shows its lock until it is unlocked for a later time or the
 * shared session holds a paying VIP. profile builds one fixed member with uid 42.
 */
package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.domain.model.VoiceContent;

/** The session's save / reload / logout, and the VIP and lock rules that rest on it. */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @org.junit.Before
    public void setUp() throws Exception {
        cn.seltador.ease.storage.dao.AppDatabaseTest.resetStores();
    }

    static UserProfile profile(boolean vip, UserProfile.VipType type) {
        UserProfile p = new UserProfile();
        p.uid = 42;
        p.token = "t-42";
        p.name = "Lin";
        p.vip = vip;
        p.vipType = type;
        return p;
    }

    @Test
    public void profileIsSavedReloadedAndLoggedOut() throws Exception {
        UserSession.getInstance().saveProfile(profile(true, UserProfile.VipType.PAY));

        // A new instance is used instead of getInstance, so the reload has to come from storage
        // rather than from the first instance's memory.
        UserSession fresh = new UserSession();
        UserProfile[] loaded = new UserProfile[1];
        fresh.loadProfile().subscribe(p -> loaded[0] = p, e -> { });
        // loadProfile answers asynchronously, so the loop idles the main looper for up to about
        // ten seconds until a profile arrives.
        for (int i = 0; i < 1000 && loaded[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(42, loaded[0].uid);
        assertEquals("t-42", loaded[0].token);
        assertTrue(fresh.isLoggedIn());

        fresh.logoutLocal();
        assertNull(fresh.getProfile().getValue());
        assertFalse(AppPrefs.getInstance().getUserProfile().isLogged());
    }

    @Test
    public void vipRules() {
        UserSession s = new UserSession();
        assertFalse(s.isVip());
        DeviceVipInfo device = new DeviceVipInfo();
        device.vip = true;
        s.setDeviceVip(device);
        assertTrue(s.isVip());                                   // a guest falls back to the device

        s.updateProfile(profile(false, UserProfile.VipType.NONE));
        assertFalse(s.isVip());                                  // a profile decides over the device
        s.updateProfile(profile(true, UserProfile.VipType.FREE));
        assertTrue(s.isVipNotPay());
        assertFalse(s.isPayVip());
        s.updateProfile(profile(true, UserProfile.VipType.PAY));
        assertTrue(s.isPayVip());
        assertFalse(s.isVipNotPay());
    }

    @Test
    public void vipContentLocksUntilUnlockedOrVip() {
        VoiceContent voice = new VoiceContent();
        voice.id = 5;
        voice.type = VoiceContent.TYPE_STORY;
        voice.isVip = true;
        assertTrue(voice.showLock());

        // An unlock end one hour ahead (3,600,000 ms) counts as unlocked.
        voice.unlockEndDate = System.currentTimeMillis() + 3_600_000L;
        assertTrue(voice.isUnlocked());
        assertFalse(voice.showLock());

        voice.unlockEndDate = 0;
        // Setting unlockEndDate to 0 removes the unlock, so from here only the shared session's
        // paying VIP profile keeps the lock hidden.
        UserSession.getInstance().updateProfile(profile(true, UserProfile.VipType.PAY));
        assertFalse(voice.showLock());

        voice.isVip = false;
        // With isVip false and no profile at all, the voice still shows no lock.
        UserSession.getInstance().updateProfile(null);
        assertFalse(voice.showLock());
    }
}
