package lib.ease.base.ui.relax;

import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Tree;

import androidx.lifecycle.MutableLiveData;

import app.core.TreeViewModel;
import app.util.SingleEventLiveData;

import java.util.List;

/**
 * The relax tab's sub-menus from the tree, and the sub-menu another screen asked the tab to show
 * (MainActivity.onNodeSelected). The relax counterpart of SleepMenuViewModel; it lives in the
 * main activity's store, where the relax tab reads it.
 */
public class RelaxNodeViewModel extends TreeViewModel {

    public SingleEventLiveData<NodeBean> selectedNode = new SingleEventLiveData<>();

    @Override
    public void onTreeChanged(Tree tree) {
        super.onTreeChanged(tree);
        // A tree without a relax section keeps the current sub-menus.
        if (tree != null && tree.relax != null) {
            nodes.setValue(tree.relax.subMenus);
        }
    }

    public MutableLiveData<List<NodeBean>> getNodes() {
        return nodes;
    }

    public MutableLiveData<NodeBean> getSelectedNode() {
        return selectedNode;
    }

    public void selectMenu(NodeBean node) {
        selectedNode.setValue(node);
    }
}
