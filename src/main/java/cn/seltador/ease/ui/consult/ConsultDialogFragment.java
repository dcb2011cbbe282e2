/*
 * Shows a popup that cannot be cancelled. It loads an image from a URL supplied by
 * ConsultViewModel. Once the image has loaded, it reveals a region that copies a fixed key to the
 * clipboard through the same view model. The static entry point adds at most one instance under a
 * fixed tag, and both view-model observers are tied to the view lifecycle. An empty URL dismisses
 * the popup, a successful copy shows a toast and dismisses it, and a failed copy leaves it open
 * until the close button is pressed.
 */
package cn.seltador.ease.ui.consult;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.consult.ConsultViewModel;
import app.recycler.ToastUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.repository.Result;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.socks.library.KLog;

public class ConsultDialogFragment extends DialogFragment {

    /**
     * Scoped to this fragment by ViewModelProvider(this) in onViewCreated, so it is not the
     * instance other screens get from their own scopes.
     */
    public ConsultViewModel viewModel;

    /**
     * 将dialog显示在activity上
     */
    public static void showConsultDialog(FragmentManager fragmentManager) {
        // Any DialogFragment already registered under this tag blocks a second one, whatever its
        // class, so repeated calls while the popup is up add nothing.
        if (fragmentManager.findFragmentByTag("activity_main_consult_dialog") instanceof DialogFragment) {
            KLog.debug("reuse pre dialog");
            return;
        }
        new ConsultDialogFragment()
                .show(fragmentManager, "activity_main_consult_dialog");
        // 同样tag的dialog不创建新的
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup theme is applied here because setStyle only takes effect before onCreateDialog
        // builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Ease_Dialog_Popup);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consult_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ConsultViewModel.class);

        ImageView imageView = view.findViewById(cn.seltador.ease.R.id.image);
        ImageView copyRegion = view.findViewById(R.id.copy_region);
        // Each URL emission starts a Glide load into the same ImageView, and Glide.with(this) ties
        // that request to this fragment's lifecycle.
        viewModel.getImageUrl().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String url) {
                // A null or empty URL means there is nothing to show, so the whole popup is
                // dismissed rather than left blank.
                if (url == null || TextUtils.isEmpty(url)) {
                    KLog.debug("dismiss when no data");
                    dismiss();
                } else {
                    Glide.with(ConsultDialogFragment.this)
                            .load(url)
                            .addListener(new RequestListener<Drawable>() {

                                @Override
                                public boolean onResourceReady(
                                        Drawable resource,
                                        Object model,
                                        Target<Drawable> target,
                                        DataSource dataSource,
                                        boolean isFirstResource
                                ) {
                                    KLog.i("glide: load success");
                                    // The copy region stays hidden until a load succeeds, so
                                    // copying is only offered once the image is there. Returning
                                    // false lets Glide still set the drawable on the ImageView.
                                    copyRegion.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model,
                                                 Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false keeps Glide's default failure handling, and
                                    // the copy region stays hidden.
                                    KLog.i("glide: load fail: " + e.getMessage());
                                    e.printStackTrace();
                                    Thread.dumpStack();
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            }
        });
        copyRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome of the copy is not handled here; it arrives through getCopyResult,
                // observed just below.
                viewModel.copyToClipboard(getContext(), "sample_contact");
            }
        });
        viewModel.getCopyResult().observe(getViewLifecycleOwner(), this::handleResult);
        // 关闭按钮
        view.findViewById(R.id.cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the close button work even after the host has
                // saved its state; in that case the dismissal is not recorded in the saved state.
                dismissAllowingStateLoss();
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Together with the key listener below, this means neither a touch outside nor the back
        // key closes the popup.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK consumes both its down and up events, so back does
        // nothing; every other key returns false and is handled normally.
        dialog.setOnKeyListener((d, keyCode, event) ->
                keyCode == KeyEvent.KEYCODE_BACK);
        return dialog;
    }

    private void handleResult(Result result) {
        // A null result is skipped, and a result that is not a success is ignored, which leaves
        // the dialog open for another try.
        if (result == null) {
            return;
        }
        if (result.isSuccess()) {
            ToastUtils.makeToast(getContext(), R.string.copy_succeeded, Toast.LENGTH_SHORT)
                    .show();
            dismissAllowingStateLoss();
        }
    }

}
