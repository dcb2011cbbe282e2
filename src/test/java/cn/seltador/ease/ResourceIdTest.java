/*
 * Checks that two generated resource ids equal fixed literal values, and that the string literal
 * resolves in a Robolectric application to the same text as its R field.
 */
package cn.seltador.ease;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdTest {

    @Test
    public void literalIdsKeepTheirValuesAndResolve() {
        assertEquals(2131951729, R.string.request_failed);
        assertEquals(0x7f030000, R.array.alarm_questions);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.request_failed), app.getString(2131951729));
    }
}
