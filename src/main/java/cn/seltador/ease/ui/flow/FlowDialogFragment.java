/*
 * Shows a blocking dialog for the current flow, with a background image and enter and mute
 * buttons, and keeps at most one such dialog per fragment manager. Two observers on FlowManager's
 * current flow close it when the flow is null, muted or joined. The first observer also loads the
 * pop background image, and the buttons appear only once that image is ready. Enter records a
 * click event, joins the flow and opens FlowActivity. Mute and shadow taps go through FlowManager
 * or dismiss. The activity-scoped VoicePlayViewModel can also close the dialog through its
 * controlsVisible flag.
 */
package cn.seltador.ease.ui.flow;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.FlowManager;
import app.share2.VoicePlayViewModel;
import app.util.AnalyticsHelper;
import app.util.DeviceInfo;

import cn.seltador.ease.R;
import cn.seltador.ease.storage.dao.Flow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.Map;

public class FlowDialogFragment extends DialogFragment {
    /**
     * Serves both as the fragment tag when showing and as the lookup key in show.
     */
    private static final String TAG = "activity_main_flow_dialog";
    public VoicePlayViewModel viewModel;

    /**
     * If any DialogFragment already holds the tag, nothing is created and setFetching is not
     * called again. Only a newly shown dialog sets fetching to true.
     */
    public static void show(FragmentManager manager) {

        Fragment prev = manager.findFragmentByTag(TAG);

        if (prev instanceof DialogFragment) {
            com.socks.library.KLog.debug("reuse pre dialog");
        } else {
            DialogFragment newFragment = new FlowDialogFragment();
            newFragment.show(manager, TAG);
            FlowManager.getInstance().setFetching(true);
        }


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Flow_Dialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_flow_dialog, container, false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FlowManager.getInstance().markMuted();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the host activity, so controlsVisible is shared with whatever else in that
        // activity uses this view model.
        viewModel = new ViewModelProvider(getActivity()).get(VoicePlayViewModel.class);

        view.findViewById(R.id.content);
        ImageView bgView = view.findViewById(R.id.image);
        View shadowView = view.findViewById(R.id.flow_shadow);
        // The enter and mute views are made visible only in onResourceReady, after the background
        // image loads.
        ImageView enterView = view.findViewById(R.id.flow_enter);
        ImageView muteView = view.findViewById(R.id.flow_mute);

        FlowManager.getInstance().getCurrentFlow().observe(getViewLifecycleOwner(), new Observer<Flow>() {
            @Override
            public void onChanged(Flow flow) {

                // Returns before any image load, so a null or muted flow never starts a Glide
                // request.
                if (flow == null || flow.muted) {
                    com.socks.library.KLog.debug("dismiss when no data");
                    dismiss();
                    return;
                }

                // Without flowContent, no request is made and the buttons keep their inflated
                // visibility.
                if (flow.flowContent != null) {
                    Glide.with(FlowDialogFragment.this)
                            .load(flow.flowContent.popBgImg)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    com.socks.library.KLog.i("glide: load fail: " + (e != null ? e.getMessage() : null));
                                    if (e != null) {
                                        e.printStackTrace();
                                    }
                                    Thread.dumpStack();
                                    // Returning false lets Glide carry on with its default failure
                                    // handling for the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    com.socks.library.KLog.i("glide: load success");
                                    enterView.setVisibility(View.VISIBLE);
                                    muteView.setVisibility(View.VISIBLE);
                                    // Returning false lets Glide put the drawable into bgView
                                    // itself.
                                    return false;
                                }
                            })
                            .into(bgView);
                }
            }
        });
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flow is read at click time. The event is logged only for a non-null flow,
                // but join and the activity start happen either way.
                Flow flow = (Flow) FlowManager.getInstance().getCurrentFlow().getValue();
                if (flow != null) {
                    Map<String, String> analyticsMap = new HashMap<>();
                    analyticsMap.put("device_id", DeviceInfo.getDeviceId(getContext()));
                    analyticsMap.put("flow_id", flow.id + "");
                    analyticsMap.put("from", "dialog");
                    AnalyticsHelper.onEventWithParams(getContext(), "flow_click", analyticsMap);
                }
                FlowManager.getInstance().join();
                FlowActivity.start(getContext());
            }
        });
        muteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies FlowManager. If the current flow then reports muted, the observers
                // close the dialog.
                FlowManager.getInstance().markMuted();
            }
        });
        shadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Null is ignored here because the first observer already handles it. Joining from the
        // enter button leads to this dismissal once the flow reports joined.
        FlowManager.getInstance().getCurrentFlow().observe(getViewLifecycleOwner(), flow -> {
            if (flow == null) {
                return;
            }
            if (flow.muted || flow.joined) {
                dismiss();
            }
        });
        // Reset to FALSE before observing. LiveData delivers the current value on attach, so a
        // TRUE left over in the shared view model would otherwise close the new dialog at once.
        viewModel.getControlsVisible().setValue(Boolean.FALSE);
        viewModel.getControlsVisible().observe(getViewLifecycleOwner(), b -> onDismissRequested(b));
    }

    /**
     * Null and false are ignored, and true closes the dialog even if state has already been saved.
     */
    private void onDismissRequested(Boolean b) {
        if (b == null) {
            return;
        }
        if (b) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The dialog cannot be cancelled or closed by an outside touch.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK swallows both the down and up events of the back key,
        // while other keys pass through.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        return dialog;
    }
}
