/*
 * Renders the buy-button header for the vip page. It labels the button from the card selected in
 * the shared VipViewModel and forwards clicks to whichever host has onClickBuy. A pending recover
 * action of buy replays the click for a non-vip user, even when the new-center layout hides the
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

import java.util.Optional;

public class VipNormalHeadFragment extends Fragment {

	public VipViewModel viewModel;

	public VipNormalHeadFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The layout depends on isNewVipCenter; in that mode the button is hidden further down.
		viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);
		// Inflate the layout for this fragment
		return inflater.inflate(
				RestrictManager.getInstance().isNewVipCenter() ?
						R.layout.fragment_vip_normal_top_head : R.layout.fragment_vip_normal_head, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView button = view.findViewById(R.id.button_buy);
		View title = view.findViewById(R.id.button_half_year);
		viewModel.getCardSelection().observe(getViewLifecycleOwner(), new Observer<VipDetail.Card>() {
			@Override
			public void onChanged(VipDetail.Card item) {
				// The text is cleared first, so a card without ext data, or no card at all, leaves
				// the button blank instead of keeping the previous card's label.
				button.setText("");
				if (item != null && item.getExt() != null) {
					button.setText(item.getExt().buyButtonText);
				}
				// findViewById may return null for the half-year view, hence the Optional; the
				// view is shown only for continue-half-year or continue-year cards.
				if (item != null && RestrictManager.getInstance().isOriginPriceRight()) {
					Optional.ofNullable(title).ifPresent(v -> {
						v.setVisibility(!item.isContinueHalfYearCard() && !item.isContinueYearCard() ? View.GONE : View.VISIBLE);
					});
				}
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hosts are checked in order: VipCenterActivity, then a VipSheetFragment or
				// VipTopFragment parent; with any other host the click does nothing.
				if (getActivity() instanceof VipCenterActivity) {
					((VipCenterActivity) getActivity()).onClickBuy(v);
				} else if (getParentFragment() instanceof VipSheetFragment) {
					((VipSheetFragment) getParentFragment()).onClickBuy(v);
				} else if (getParentFragment() instanceof VipTopFragment) {
					((VipTopFragment) getParentFragment()).onClickBuy(v);
				}
			}
		});
		if (RestrictManager.getInstance().isNewVipCenter()) {
			button.setVisibility(View.GONE);
		}
		UserSession.getInstance().getState().getRecoverAction().observe(getViewLifecycleOwner(), new Observer<String>() {
			@Override
			public void onChanged(String value) {
				// performClick goes through the forwarding listener above, just as a real tap
				// would; users who are already vip are skipped.
				if ("buy".equals(value) && !UserSession.getInstance().isVip()) {
					button.performClick();
				}
			}
		});
	}

	public static VipNormalHeadFragment newInstance() {
		VipNormalHeadFragment fragment = new VipNormalHeadFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
}
