/*
 * Shows a one-button alert whose title, message and button text all come from string resources.
 * The static show helper makes a new instance and adds it under TAG, and onCreateDialog builds the
 * alert when the fragment manager asks for the dialog.
 */
package cn.seltador.ease.ui.question;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import cn.seltador.ease.R;

/**
 * Tells the user that the free membership card was received (BasePlayerActivity shows it after a
 * successful claim).
 */
public class GiftResultDialogFragment extends DialogFragment {
    /**
     * Tag the dialog is added under, so the fragment manager can find it by this name.
     */
    public static final String TAG = "GiftResultDialogFragment";

    public static void show(FragmentManager fragmentManager) {
        new GiftResultDialogFragment().show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The button has no listener; a tap only closes the alert, as AlertDialog buttons do by
        // default.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.gift_result_title)
                .setMessage(R.string.gift_result_message)
                .setPositiveButton(R.string.gift_result_ok, null)
                .create();
    }
}
