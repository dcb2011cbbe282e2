/*
 * Lists the recent contents of the home model, with an empty view when there are none. Which store
 * the model comes from depends on a restriction flag. Item clicks go to the parent fragment only
 * when it implements ContentClickListener.
 */
package cn.seltador.ease.ui.recent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;

import app.holder.HomeViewModel;
import app.state.RestrictManager;
import app.state.ViewStoreOwner;
import app.ui.content.ContentAdapter;
import app.ui.content.ContentClickListener;
import app.util.DeviceInfo;

/**
 * The recently played page of the explore pager: the contents the home model rebuilds from the
 * play history. Clicks go to the explore screen that holds the pager.
 */
public class RecentFragment extends BaseFragment {

    public static RecentFragment newInstance() {
        return new RecentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same store as ExploreFragment uses, so both see one list.
        ViewModelStoreOwner owner = RestrictManager.getInstance().isGlobalStoreEnabled() ? ViewStoreOwner.getInstance() : getActivity();
        HomeViewModel homeViewModel = new ViewModelProvider(owner).get(HomeViewModel.class);
        View root = inflater.inflate(R.layout.fragment_recent, container, false);
        View empty = root.findViewById(R.id.empty_content);
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        Fragment parent = getParentFragment();
        // The adapter is seeded with the current value, so a list already loaded appears before
        // the first callback. A parent that does not implement the listener leaves the adapter
        // with null.
        ContentAdapter adapter = new ContentAdapter(homeViewModel.getRecentContents().getValue(),
                parent instanceof ContentClickListener ? (ContentClickListener) parent : null);
        // Unlike the other content lists, no id is appended to the source tag here.
        adapter.setSource(DeviceInfo.platformTag(this, getContext()));
        list.setAdapter(adapter);
        homeViewModel.getRecentContents().observe(getViewLifecycleOwner(), contents -> {
            adapter.setItems(contents);
            // A null or empty list shows the empty view. For example, an empty history shows the
            // placeholder, and a single item hides it.
            empty.setVisibility(contents == null || contents.isEmpty() ? View.VISIBLE : View.GONE);
        });
        return root;
    }
}
