package app.core;

import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Tree;

import f.q.p_2;
import f.q.q_2;

import app.state.TreeRepository;
import app.state.UserSession;

import java.util.List;

public class TreeViewModel extends VipStateViewModel {

    public Tree tree;
    public p_2<List<NodeBean>> nodes = new p_2<>();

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

    public final q_2<Tree> treeObserver = new q_2<Tree>() {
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
