/*
 * Shows the member benefit images in a list, fed by one of two sources in the app-wide
 * VipViewModel, chosen by a RestrictManager flag: a ready list of image URLs, or the VIP detail
 * whose privilege images are mapped to URLs. The withImages argument gates both paths, so with it
 * false the adapter is not given URLs.
 */
package cn.seltador.ease.ui.vip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VipDetail;

import app.state.RestrictManager;
import app.vip2.ImageListAdapter;
import app.vip2.VipViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class VipNormalFragment extends Fragment {
	public boolean withImages;
	public VipViewModel viewModel;

	public VipNormalFragment() {
		// Required empty public constructor
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments withImages stays false; newInstance always sets it under this key.
			withImages = getArguments().getBoolean("mWithImages");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view model comes from the application's store, so it is the instance shared with the
		// other vip fragments that obtain it the same way.
		viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_vip_normal, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView list = view.findViewById(R.id.list);
		// The item layout follows the same new-center flag that picks imgNew over img below.
		ImageListAdapter adapter = new ImageListAdapter(
				RestrictManager.getInstance().isNewVipCenter() ? R.layout.item_vip_image_top : R.layout.item_vip_image
		);
		list.setAdapter(adapter);
		if (RestrictManager.getInstance().isNewVipImages()) {
			viewModel.getTitles().observe(getViewLifecycleOwner(), images -> {
				submitImages(adapter, images);
			});
		} else {
			viewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<VipDetail>() {
				@Override
				public void onChanged(VipDetail detail) {
					if (detail == null) {
						return;
					}
					if (!withImages) {
						return;
					}
					// A null image list becomes empty, so the adapter is given an empty list; for
					// example, two images give two URLs, each taken from imgNew under the new
					// center and from img otherwise.
					List<String> urls = Optional.ofNullable(detail.getPrivilegeImgs())
							.orElse(new ArrayList<>()).stream()
							.map(img -> RestrictManager.getInstance().isNewVipCenter() ? img.imgNew : img.img)
							.collect(Collectors.toList());
					adapter.setImageUrls(urls);
				}
			});
		}
	}

	/**
	 * Null lists are ignored and leave the adapter as it is, unlike the detail path, which passes
	 * an empty list.
	 */
	private void submitImages(ImageListAdapter adapter, List<String> images) {
		if (images == null) {
			return;
		}
		if (!withImages) {
			return;
		}
		adapter.setImageUrls(images);
	}

	public static VipNormalFragment newInstance(boolean withImages) {
		VipNormalFragment fragment = new VipNormalFragment();
		Bundle args = new Bundle();
		args.putBoolean("mWithImages", withImages);
		fragment.setArguments(args);
		return fragment;
	}
}
