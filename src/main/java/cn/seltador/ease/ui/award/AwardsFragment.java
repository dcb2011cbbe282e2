/*
 * Lists awards in a list or a uniform grid, and reloads them whenever AwardRepository's current
 * record changes. The fragment-scoped AwardListViewModel supplies the list through getAwards(),
 * and the adapter is replaced with each emission. Clicks on earned awards open AwardDetailFragment
 * through the parent ReportFragment.
 */
package cn.seltador.ease.ui.award;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.storage.dao.AwardRecord;
import cn.seltador.ease.ui.report.ReportFragment;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.state.AwardRepository;
import app.ui.award.AwardAdapter;
import app.ui.award.AwardListViewModel;
import app.util.DensityUtils;

import java.util.List;

public class AwardsFragment extends BaseFragment implements AwardAdapter.OnAwardClickListener {

    public AwardListViewModel viewModel;
    public int spanCount;

    /**
     * Attaches an empty argument bundle; nothing in this class reads it.
     */
    public static AwardsFragment newInstance() {
        AwardsFragment fragment = new AwardsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (spanCount == 0) {
            // This list takes its span count from DensityUtils.getColumnCount(), not the c() used on the detail
            // page.
            spanCount = DensityUtils.getColumnCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(AwardListViewModel.class);
        View root = inflater.inflate(R.layout.cl_fragment_awards, container, false);
        DensityUtils.fitStatusBar(root.findViewById(R.id.toolbar_layout));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.cl_recycler_view);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Context context = view.getContext();
        // The grid here has no span size lookup, so every award takes one cell.
        if (spanCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }
        // The first value may still be null before any load; the observer below swaps in each
        // later list.
        AwardAdapter adapter = new AwardAdapter(viewModel.getAwards().getValue(), this);
        recyclerView.setAdapter(adapter);

        viewModel.getAwards().observe(getViewLifecycleOwner(), new Observer<List<Award>>() {
            @Override
            public void onChanged(List<Award> list) {
                adapter.setAwards(list);
            }
        });
        // Each record emission calls loadAwards, including the first delivery when the LiveData
        // already holds a value. The new list comes back through the getAwards observer above.
        AwardRepository.getInstance().getCurrentRecord().observe(getViewLifecycleOwner(), new Observer<AwardRecord>() {
            @Override
            public void onChanged(AwardRecord awardRecord) {
                viewModel.loadAwards();
            }
        });
    }

    @Override
    public void onItemClick(View v, Award awardBeen) {
        // Null or unearned awards ignore the click. getParentFragment() must be a ReportFragment, or the cast
        // throws.
        if (awardBeen != null && awardBeen.hadAwarded) {
            // The award's own code is passed separately. openAwardDetail derives the title from
            // the award.
            AwardDetailFragment.openAwardDetail((ReportFragment) getParentFragment(), awardBeen.code, awardBeen);
        }
    }
}
