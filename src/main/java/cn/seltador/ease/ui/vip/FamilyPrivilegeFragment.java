/*
 * Shows the family privilege icons in a horizontal grid two rows high with a scroll indicator. The
 * adapter starts with the detail's getPrivilegeIcons, or null if no detail has loaded yet. It is
 * later refilled either from getPrivileges or from the detail's getFamilyPrivilegeIcons, depending
 * on isNewVipPrivilege.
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

import app.recycler.ScrollIndicatorDecoration;
import app.state.RestrictManager;
import app.vip2.PrivilegeAdapter;
import app.vip2.VipViewModel;

public class FamilyPrivilegeFragment extends Fragment {

    public VipViewModel viewModel;

    public FamilyPrivilegeFragment() {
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

        // Application-keyed provider, shared with the other vip fragments.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);

        View view = inflater.inflate(R.layout.fragment_top_family_privilege, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);

        // With a horizontal GridLayoutManager the span count of 2 means two rows, and items scroll
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new ScrollIndicatorDecoration(getContext()));

        // Seeds the adapter with whatever detail is already loaded, so the grid is not empty
        // before an observer fires.
        PrivilegeAdapter adapter = new PrivilegeAdapter(viewModel.getDetail().getValue() != null ? viewModel.getDetail().getValue().getPrivilegeIcons() : null);
        recyclerView.setAdapter(adapter);

        // Only one source is observed; null emissions are skipped in both branches, keeping the
        // current icons.
        if (RestrictManager.getInstance().isNewVipPrivilege()) {
            viewModel.getPrivileges().observe(getViewLifecycleOwner(), list -> {
                if (list != null) {
                    adapter.setPrivileges(list);
                }
            });
        } else {
            viewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<VipDetail> () {
                @Override
                public void onChanged(VipDetail item) {
                    if (item != null) {
                        adapter.setPrivileges(item.getFamilyPrivilegeIcons());
                    }
                }
            });
        }

        return view;
    }

}
