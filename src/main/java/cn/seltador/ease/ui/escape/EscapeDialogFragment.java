/*
 * Shows a non-cancelable dialog where the user ticks mood checkboxes for one voice passed in the
 * "media" argument. Each checkbox click toggles its String tag in a fragment-scoped
 * TagSelectViewModel, and the selected-tags LiveData enables the confirm button only while the
 * selection is non-empty. Confirming asks the view model to load tags for the voice id and closes
 * the dialog; a result from the view model, the close button, or a missing voice close it too.
 */
package cn.seltador.ease.ui.escape;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import cn.seltador.ease.R;

import app.tags.TagSelectViewModel;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

public class EscapeDialogFragment extends DialogFragment {

    /**
     * Read from the "media" argument; when it is null, setup stops early and the dialog is
     * dismissed.
     */
    public VoiceContent voiceContent;
    /**
     * Scoped to this fragment and created in onViewCreated; the checkbox handlers call into it.
     */
    public TagSelectViewModel viewModel;

    /**
     * dismissAllowingStateLoss() is called right after loadTags, without waiting for the result
     * observed in onResult.
     */
    private void onConfirmClicked(View view) {
        viewModel.loadTags(voiceContent.id);
        dismissAllowingStateLoss();
    }

    /**
     * Any result, whatever it holds, closes the dialog.
     */
    private void onResult(Result result) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before onCreateDialog builds the dialog, for the
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.AppBaseTheme_Dialog);
        if (getArguments() != null) {
            // The argument must be a VoiceContent, or the cast throws.
            this.voiceContent = (VoiceContent) getArguments().getSerializable("media");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_escape, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Obtained before the checkbox listeners are bound, because their clicks call toggleTag.
        viewModel = new ViewModelProvider(this).get(TagSelectViewModel.class);

        ImageView imageView = view.findViewById(R.id.image);
        View confirmButton = view.findViewById(R.id.confirm);
        bindCheckListener(view.findViewById(R.id.check_mood_depressed));
        bindCheckListener(view.findViewById(R.id.check_mood_anxious));
        bindCheckListener(view.findViewById(R.id.check_mood_moody));
        bindCheckListener(view.findViewById(R.id.check_mood_stressed));
        bindCheckListener(view.findViewById(R.id.check_mood_uneasy));

        Glide.with(this).load(R.drawable.image_guide_guide_item_sleep).into(imageView);

        // Without a voice, dismissAllowingStateLoss() is called and setup stops before confirm, the
        // observers or close are wired. The checkboxes and image are already bound by then.
        if (voiceContent == null) {
            dismissAllowingStateLoss();
            return;
        }

        confirmButton.setOnClickListener(this::onConfirmClicked);
        // Confirming is only possible once at least one tag is selected
        viewModel.getSelectedTags().observe(getViewLifecycleOwner(), tagList -> {
            // A null or empty tag list disables confirm; for example, a list of one tag enables
            // it.
            boolean canConfirm = Optional.ofNullable(tagList).map(list -> !list.isEmpty()).orElse(false);
            confirmButton.setEnabled(canConfirm);
        });
        viewModel.getResult().observe(getViewLifecycleOwner(), this::onResult);
        view.findViewById(R.id.close).setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with the key listener below, this blocks every built-in way of dismissing the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Swallow the back key so the dialog can only be closed by its own controls
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        return dialog;
    }

    /**
     * Replaces any click listener already on the view.
     */
    public void bindCheckListener(View checkBox) {
        checkBox.setOnClickListener(this::onCheckboxClicked);
    }

    public void onCheckboxClicked(View view) {
        if (view instanceof CheckBox) {
            // CompoundButton flips its state before the click listener runs, so this is the new
            // checked state.
            boolean checked = ((CheckBox) view).isChecked();
            KLog.d("onCheckboxClicked: " + checked + " tag: " + view.getTag());
            // A checkbox without a String tag is logged but changes no selection.
            if (view.getTag() instanceof String) {
                viewModel.toggleTag((String) view.getTag(), checked);
            }
        }
    }
}
