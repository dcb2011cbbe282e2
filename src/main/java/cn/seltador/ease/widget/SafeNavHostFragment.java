/*
 * A NavHostFragment with static factories that store the graph id and start-destination arguments
 * in its argument bundle. Its onDestroyView catches an IllegalStateException from the parent's
 * teardown and then uses reflection to set the parent class's private mViewParent field to null.
 * If that field cannot be found or set, the failure is printed and teardown simply returns.
 */
package cn.seltador.ease.widget;

import android.os.Bundle;

import androidx.navigation.fragment.NavHostFragment;

import com.socks.library.KLog;

import java.lang.reflect.Field;

public class SafeNavHostFragment extends NavHostFragment
{
    /**
     * The argument keys written by the factories. They have to match the keys the navigation
     * library reads, or the graph id and arguments are not found.
     */
    private static final String KEY_GRAPH_ID = "android-support-nav:fragment:graphId";
    private static final String KEY_START_DESTINATION_ARGS = "android-support-nav:fragment:startDestinationArgs";

    public static NavHostFragment create(int graphResId) {
        return createWithArgs(graphResId, null);
    }

    public static NavHostFragment createWithArgs(int graphResId, Bundle startDestinationArgs) {
        Bundle b = null;
        // A graph id of 0 counts as no graph. Example: create(0) with no start arguments creates
        // no bundle, so setArguments is never called.
        if (graphResId != 0) {
            b = new Bundle();
            b.putInt(KEY_GRAPH_ID, graphResId);
        }
        if (startDestinationArgs != null) {
            if (b == null) {
                b = new Bundle();
            }
            b.putBundle(KEY_START_DESTINATION_ARGS, startDestinationArgs);
        }

        // The instance is this subclass, so the guarded onDestroyView applies, even though the
        // return type is NavHostFragment.
        final NavHostFragment result = new SafeNavHostFragment();

        if (b != null) {
            result.setArguments(b);
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        // The exception is only printed and not rethrown; the reflective cleanup then runs.
        try {
            super.onDestroyView();
        } catch (IllegalStateException ex ){
            ex.printStackTrace();
            // clear the stale parent view reference so the view can be torn down
            Field viewParentField = getViewParentField();
            if(viewParentField == null){
                return;
            }
            // The field is private in the parent class, so access has to be opened before it can
            // be set.
            viewParentField.setAccessible(true);
            try {
                viewParentField.set(this,null);
                KLog.d("clear success");
            } catch (IllegalAccessException ilegalAccessException) {
                ilegalAccessException.printStackTrace();
            }
        }
    }

    public final Field getViewParentField() {
        Field field = null;
        try {
            // This looks only one level above the runtime class. For a SafeNavHostFragment that is
            // NavHostFragment; when the field is absent, the exception is printed and null is
            // returned.
            field = this.getClass().getSuperclass().getDeclaredField("mViewParent");
        } catch (NoSuchFieldException noSuchField) {
            noSuchField.printStackTrace();
        }
        return field;
    }
}
