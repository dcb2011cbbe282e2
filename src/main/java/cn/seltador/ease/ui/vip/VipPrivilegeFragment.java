/*
 * Shows the vip privilege icons in a two-row grid that scrolls sideways, taking its data from the
 * shared VipViewModel. The adapter is seeded with whatever detail is already loaded. It is then
 * updated from either the privileges list or the detail, chosen by a RestrictManager flag.
 */
package cn.seltador.ease.ui.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VipDetail;

import app.state.RestrictManager;
import app.vip2.PrivilegeAdapter;
import app.vip2.VipViewModel;
import app.recycler.ScrollIndicatorDecoration;

/**
 * 会员页面 - 会员权益
 */
public class VipPrivilegeFragment extends Fragment {

	public VipViewModel viewModel;

	public VipPrivilegeFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String mParam1 = getArguments().getString("param1");
			String mParam2 = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_vip_privilege, container, false);

		RecyclerView listView = view.findViewById(R.id.list);
		// A span count of 2 with horizontal orientation gives two rows that scroll sideways.
		GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		listView.setLayoutManager(layoutManager);
		ScrollIndicatorDecoration decoration = new ScrollIndicatorDecoration(getContext());
		listView.addItemDecoration(decoration);
		// Seeding from the current value shows cached icons at once; with no detail yet, the
		// adapter starts with null.
		PrivilegeAdapter adapter = new PrivilegeAdapter(viewModel.getDetail().getValue() != null ? viewModel.getDetail().getValue().getPrivilegeIcons() : null);
		listView.setAdapter(adapter);

		// Observers use the view lifecycle owner, so they stop when this view is destroyed and
		// each new view registers its own.
		if (RestrictManager.getInstance().isNewVipPrivilege()) {
			// Null privileges are skipped so the existing items stay; the detail path below passes
			// getPrivilegeIcons() as it is, null included.
			viewModel.getPrivileges().observe(getViewLifecycleOwner(), privileges -> {
				if (privileges != null) {
					adapter.setPrivileges(privileges);
				}
			});
		} else {
			viewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<VipDetail>() {
				@Override
				public void onChanged(VipDetail detail) {
					if (detail != null) {
						adapter.setPrivileges(detail.getPrivilegeIcons());
					}
				}
			});
		}
		return view;
	}

}
