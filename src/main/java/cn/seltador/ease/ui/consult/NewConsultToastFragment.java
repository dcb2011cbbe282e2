/*
 * Same flow as ConsultToastFragment, but with its own layout and a different clipboard key. On
 * view creation it copies that key through ConsultViewModel, swallows clicks on the image, and
 * dismisses itself after five seconds unless the view is destroyed first. It registers under the
 * same tag as ConsultToastFragment, so a shown instance of either class blocks both entry points.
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

public class NewConsultToastFragment extends DialogFragment {

    public ConsultViewModel viewModel;
    /**
     * Holds only the delayed dismiss posted in onViewCreated; onDestroyView clears it so it cannot
     * run against a destroyed view.
     */
    public Handler handler = new Handler();

    /**
     * 将dialog显示在activity上
     */
    public static void showNewToast(FragmentManager fragmentManager) {
        // The check matches any DialogFragment under this tag, including a ConsultToastFragment
        // that is already showing.
        if (fragmentManager.findFragmentByTag("activity_main_consult_toast") instanceof DialogFragment) {
            KLog.debug("reuse pre dialog");
            return;
        }
        new NewConsultToastFragment()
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
        return inflater.inflate(R.layout.fragment_consult_toast_new, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the pending 5-second dismissAllowingStateLoss() call along with anything else posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so its copy result is separate from other consult screens.
        viewModel = new ViewModelProvider(this).get(ConsultViewModel.class);
        ImageView image = view.findViewById(R.id.image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅拦截点击
            }
        });
        // 5s 后自动 关闭
        handler.postDelayed(this::dismissAllowingStateLoss, 5000L);
        // Copies immediately, without waiting for a click, and uses a key different from the one
        // the other consult screens copy.
        viewModel.copyToClipboard(getContext(), "sample_contact_new");
        viewModel.getCopyResult().observe(getViewLifecycleOwner(), result -> {
            if (result == null) {
                return;
            }
            result.isSuccess();
        });
    }

}
