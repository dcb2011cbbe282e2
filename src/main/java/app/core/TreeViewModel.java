package app.core;

import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Tree;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.state.TreeRepository;
import app.state.UserSession;

import java.util.List;

public class TreeViewModel extends VipStateViewModel {

    public Tree tree;
    public MutableLiveData<List<NodeBean>> nodes = new MutableLiveData<>();

    public TreeViewModel() {
        user = UserSession.getInstance().getProfile().d();
        // treeObserver is declared below, but field initializers run before the constructor body,
        // so it is not null here.
        TreeRepository.getInstance().getTreeLive().g(treeObserver);
    }

    @Override
    public void d() {
        // Passes the same final treeObserver instance used in the constructor, and does so before
        // super.d() runs.
        TreeRepository.getInstance().getTreeLive().k(treeObserver);
        super.d();
    }

    /**
     * Empty hook for subclasses. It is called only with a non-null tree, after the tree field is
     * updated.
     */
    public void onTreeChanged(Tree tree) {

    }

    public final Observer<Tree> treeObserver = new Observer<Tree>() {
        @Override
        public void a(Tree tree) {
            // Null values are ignored, so tree keeps the last non-null value.
            if (tree != null) {
                TreeViewModel.this.tree = tree;
                onTreeChanged(tree);
            }
        }
    };
}
