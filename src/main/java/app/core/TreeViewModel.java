/*
 * Keeps the latest non-null Tree from TreeRepository in the tree field and calls onTreeChanged for
 * each one, so subclasses can react. The observer is registered forever in the constructor and
 * removed in onCleared.
 */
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
        user = UserSession.getInstance().getProfile().getValue();
        // Field initializers run before this body, so treeObserver is already set; if the
        // repository already holds a tree it is delivered at once, calling onTreeChanged during
        // construction.
        TreeRepository.getInstance().getTreeLive().observeForever(treeObserver);
    }

    @Override
    public void onCleared() {
        // Passes the same final treeObserver instance used in the constructor, and does so before
        // super.onCleared() runs.
        TreeRepository.getInstance().getTreeLive().removeObserver(treeObserver);
        super.onCleared();
    }

    public void onTreeChanged(Tree tree) {

    }

    public final Observer<Tree> treeObserver = new Observer<Tree>() {
        @Override
        public void onChanged(Tree tree) {
            if (tree != null) {
                TreeViewModel.this.tree = tree;
                onTreeChanged(tree);
            }
        }
    };
}
