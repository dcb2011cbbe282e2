/*
 * Shows the buy button for the selected family card and sends taps to whichever host can handle
 * them. The label comes from the selected card's ext.buyButtonText via the shared VipViewModel. A
 * tap goes to VipCenterActivity if that is the host, otherwise to a VipSheetFragment or
 * VipTopFragment parent, checked in that order, and does nothing otherwise. A "buy" recover action
 * from UserSession replays the tap when the user is not a VIP, and the new vip center hides the
 * button.
 */
package cn.seltador.ease.ui.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VipDetail;

import app.state.RestrictManager;
import app.state.UserSession;
import app.vip2.VipViewModel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FamilyHeadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FamilyHeadFragment extends Fragment {

    public VipViewModel viewModel;

    public FamilyHeadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FamilyHeadFragment.
     */
    public static FamilyHeadFragment newInstance() {
        // No arguments are stored; the empty bundle only gives the fragment a non-null arguments
        // object.
        FamilyHeadFragment fragment = new FamilyHeadFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);

        // Both layouts must contain buy_button, which onViewCreated looks up.
        int layout = RestrictManager.getInstance().isNewVipCenter() ? R.layout.head_vip_new : R.layout.head_vip;

        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView buyButton = view.findViewById(R.id.buy_button);

        viewModel.getFamilyCardSelection().observe(getViewLifecycleOwner(), new Observer<VipDetail.Card> () {
            @Override
            public void onChanged(VipDetail.Card card) {
                // Cleared first, so a card without ext, or no card at all, leaves an empty label
                // rather than the previous one.
                buyButton.setText("");
                if (card != null && card.getExt() != null) {
                    buyButton.setText(card.getExt().buyButtonText);
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity check comes first, so when hosted in VipCenterActivity the parent
                // fragment is never asked.
                if (getActivity() instanceof VipCenterActivity) {
                    ((VipCenterActivity) getActivity()).onClickBuy(v);
                } else if (getParentFragment() instanceof VipSheetFragment) {
                    ((VipSheetFragment) getParentFragment()).onClickBuy(v);
                } else if (getParentFragment() instanceof VipTopFragment) {
                    ((VipTopFragment) getParentFragment()).onClickBuy(v);
                }
            }
        });

        // performClick runs the listener above, so a resumed purchase goes through the same host
        // routing as a real tap; VIP users skip it.
        UserSession.getInstance().getRecoverAction().getRecoverAction().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if ("buy".equals(s)) {
                    if (!UserSession.getInstance().isVip()) {
                        buyButton.performClick();
                    }
                }
            }
        });

        // Only visibility changes; the label observer, click listener and recover-action observer
        // are still set up.
        if (RestrictManager.getInstance().isNewVipCenter()) {
            buyButton.setVisibility(View.GONE);
        }
    }
}
