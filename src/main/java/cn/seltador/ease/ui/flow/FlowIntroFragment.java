/*
 * Shows the current flow's intro content in a RecyclerView. The adapter is seeded with
 * FlowManager's current flow, and each later flow is pushed into it through a view-lifecycle
 * observer.
 */
package cn.seltador.ease.ui.flow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.storage.dao.Flow;

import cn.seltador.ease.R;

import androidx.lifecycle.Observer;

import app.state.FlowManager;
import app.ui.intro.FlowIntroAdapter;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class FlowIntroFragment extends BaseFragment {


    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of FlowIntroFragment.
     */
    public static FlowIntroFragment newInstance() {
        // Takes no arguments; all content comes from FlowManager.
        FlowIntroFragment fragment = new FlowIntroFragment();

        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_flow_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        FlowIntroAdapter adapter = new FlowIntroAdapter(FlowManager.getInstance().getCurrentFlow().getValue());
        recyclerView.setAdapter(adapter);
        // Bound to the view lifecycle, so updates stop once the view is destroyed; when the
        // observer becomes active it also receives the current value, so setFlow may repeat the
        // seeded flow.
        FlowManager.getInstance().getCurrentFlow().observe(getViewLifecycleOwner(), new Observer<Flow>() {
            @Override
            public void onChanged(Flow flow) {
                adapter.setFlow(flow);
            }
        });
    }
}
