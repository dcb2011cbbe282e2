/*
 * Checks that RestrictManager.isVoiceAllowed starts false on reset stores and turns true once a
 * Restrict row with vipIcon set is inserted. The flag is polled for up to about ten seconds while
 * the main looper is idled, because the change is not seen at once.
 */
package app.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Restrict;

/** A RestrictManager flag reads the stored Restrict row. */
@RunWith(RobolectricTestRunner.class)
public class RestrictManagerTest {

    @org.junit.Before
    public void setUp() throws Exception {
        // The stores are reset first, so no row left by another test can set the flag.
        cn.seltador.ease.storage.dao.AppDatabaseTest.resetStores();
    }

    @Test
    public void flagFollowsTheStoredRow() throws Exception {
        RestrictManager manager = RestrictManager.getInstance();
        assertFalse(manager.isVoiceAllowed());

        Restrict row = new Restrict();
        // vipIcon is the field that is set, yet isVoiceAllowed is what gets read, so the flag
        // follows that column.
        row.vipIcon = true;
        cn.seltador.ease.storage.dao.AppDatabaseTest.io(() -> AppDatabase.getInstance().restrictDao().insertAll(row));
        for (int i = 0; i < 1000 && !manager.isVoiceAllowed(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(manager.isVoiceAllowed());
    }
}
