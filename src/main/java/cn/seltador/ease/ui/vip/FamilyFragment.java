/*
 * Shows the family privilege images in a list, reading from the Application-scoped VipViewModel.
 * When isNewVipImages is on, the URLs come from getTitles; otherwise they come from the detail's
 * family privilege images, using imgNew or img depending on isNewVipCenter. The mWithImages
 * argument, passed through newInstance, gates both paths, so a fragment created with false never
 * fills its adapter.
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

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FamilyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FamilyFragment extends Fragment {

    /**
     * Shared view model, set in onCreateView before onViewCreated registers its observers.
     */
    public VipViewModel viewModel;


    /**
     * Read from arguments in onCreate; stays false when the fragment has no arguments.
     */
    public boolean mWithImages;

    public FamilyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FamilyFragment.
     */
    public static FamilyFragment newInstance(boolean withImages) {
        FamilyFragment fragment = new FamilyFragment();
        Bundle args = new Bundle();
        // This key must match the one onCreate reads back.
        args.putBoolean("mWithImages", withImages);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mWithImages = getArguments().getBoolean("mWithImages");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Application-keyed provider, so this is the same VipViewModel the other vip fragments
        // use.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity().getApplication()).get(VipViewModel.class);

        return inflater.inflate(R.layout.fragment_top_family, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        // The item layout follows the vip-center mode, like the image field chosen below.
        int layout = RestrictManager.getInstance().isNewVipCenter() ? R.layout.item_image_new : R.layout.item_image;
        ImageListAdapter adapter = new ImageListAdapter(layout);
        recyclerView.setAdapter(adapter);

        // Exactly one source is observed; the other LiveData is never watched by this fragment.
        if (RestrictManager.getInstance().isNewVipImages()) {
            viewModel.getTitles().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
                @Override
                public void onChanged(List<String> titles) {
                    updateImages(adapter, titles);
                }
            });
        } else {
            viewModel.getDetail().observe(getViewLifecycleOwner(), new Observer<VipDetail>() {
                @Override
                public void onChanged(@Nullable VipDetail detail) {
                    if (detail == null) return;
                    if (!mWithImages) return;
                    // A null image list becomes empty, and each entry maps to one URL, so the
                    // adapter gets one URL per privilege image.
                    List<String> data = Optional.ofNullable(detail.getFamilyPrivilegeImgs()).orElse(new ArrayList<>())
                        .stream().map(it -> RestrictManager.getInstance().isNewVipCenter() ? it.imgNew : it.img)
                        .collect(Collectors.toList());
                    adapter.setImageUrls(data);
                }
            });

        }
    }

    /**
     * Titles are handed to the adapter as the image URLs unchanged; null titles or mWithImages
     * false leave the current list untouched.
     */
    private void updateImages(ImageListAdapter adapter, List<String> titles) {
        if (titles == null) return;
        if (!mWithImages) return;
        adapter.setImageUrls(titles);
    }
}
