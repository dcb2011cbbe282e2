/*
 * Shows a dialog in toast style that copies a fixed key to the clipboard as soon as its view is
 * created and closes itself after five seconds. A Handler owned by the fragment holds the delayed
 * dismiss, and onDestroyView clears it, so the timer never outlives the view. It shares its tag
 * with NewConsultToastFragment, so while either one is shown, the other's entry point adds
 * nothing.
 */
package cn.seltador.ease.ui.consult;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.consult.ConsultViewModel;

import cn.seltador.ease.R;

import com.socks.library.KLog;

public class ConsultToastFragment extends DialogFragment {

    public ConsultViewModel viewModel;
    /**
     * new Handler() binds to the looper of the thread constructing the fragment, normally the main
     * thread, so the posted dismiss runs there.
     */
    public Handler handler = new Handler();

    /**
     * 将dialog显示在activity上
     */
    public static void showToast(FragmentManager fragmentManager) {
        if (fragmentManager.findFragmentByTag("activity_main_consult_toast") instanceof DialogFragment) {
            KLog.debug("reuse pre dialog");
            return;
        }
        new ConsultToastFragment()
                .show(fragmentManager, "activity_main_consult_toast");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Toast的样式
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Ease_Dialog_Toast);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consult_toast, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback, including the delayed dismissAllowingStateLoss() from
        // onViewCreated, so it cannot fire after this point.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so its copy result is separate from the ones other consult
        // screens observe.
        viewModel = new ViewModelProvider(this).get(ConsultViewModel.class);
        ImageView copyRegion = view.findViewById(R.id.image);
        copyRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅拦截点击
            }
        });
        // 5s 后自动 关闭
        handler.postDelayed(this::dismissAllowingStateLoss, 5000L);
        // The copy runs without any user action, once for each view creation. A recreated view
        // therefore copies again and restarts the five-second timer above.
        viewModel.copyToClipboard(getContext(), "sample_contact");
        viewModel.getCopyResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            result.isSuccess();
        });
    }

}
