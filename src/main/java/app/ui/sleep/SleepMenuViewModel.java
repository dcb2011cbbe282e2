/*
 * Narrows the tree held by TreeViewModel to its betterSleep submenus: each tree change replaces
 * the inherited node list with them, and a chosen node is posted through selectedMenu, a
 * SingleEventLiveData.
 */
package app.ui.sleep;

import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Tree;

import androidx.lifecycle.MutableLiveData;

import app.core.TreeViewModel;
import app.util.SingleEventLiveData;

import java.util.List;

public class SleepMenuViewModel extends TreeViewModel {

    public SingleEventLiveData<NodeBean> selectedMenu = new SingleEventLiveData<>();

    @Override
    public void onTreeChanged(Tree tree) {
        super.onTreeChanged(tree);

        // A null tree or a missing betterSleep branch leaves the current nodes unchanged.
        if(tree != null && tree.betterSleep != null) {
            nodes.setValue(tree.betterSleep.subMenus);
        }
    }

    public MutableLiveData<NodeBean> getSelectedMenu() {
        return selectedMenu;
    }

    public MutableLiveData<List<NodeBean>> getSubMenus() {
        return nodes;
    }

    public void selectMenu(NodeBean selectedNode) {
        selectedMenu.setValue(selectedNode);
    }
}
