/*
 * Handles a successful For You node-list response for HomeViewModel. It first sets loadResult from
 * the response status, then, for a successful response only, removes content items and nodes
 * according to RestrictManager flags, renames some sections, drops nodes left with no content,
 * optionally moves sleep nodes to the front, and publishes the result to the view model's nodes2.
 */
package app.holder;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.state.RestrictManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.functions.Consumer;

public class NodeListConsumer implements Consumer<Response<List<NodeBean>>> {
    private final HomeViewModel homeViewModel;

    public NodeListConsumer(HomeViewModel homeViewModel) {
        this.homeViewModel = homeViewModel;
    }

    @Override
    public void accept(Response<List<NodeBean>> listResponse) throws Exception {
        // The load outcome is published before any filtering, so observers of loadResult can see
        // it before nodes2 changes.
        if (listResponse.isSuccess()) {
            homeViewModel.loadResult.setValue(new Result.Success<>(0));
        } else {
            homeViewModel.loadResult.setValue(new Result.Error(R.string.load_failed));
        }

        if (listResponse.isSuccess()) {
            // A successful response with no data becomes an empty list, so nodes2 receives an
            // empty list rather than null.
            if (listResponse.data == null) {
                listResponse.data = new ArrayList<>();
            }
            // Each flag filters the content lists of the nodes in place; a node with a null
            // content list is skipped here and removed by the empty-node filter below.
            if (RestrictManager.getInstance().isHideQe()) {
                for (NodeBean item : listResponse.data) {
                    if (item.contentList != null) {
                        item.contentList = item.contentList.stream()
                                .filter(it -> !it.isQuickEasy()).collect(Collectors.toList());
                    }
                }
            }

            if (RestrictManager.getInstance().isHideCourse()) {
                for (NodeBean item : listResponse.data) {
                    if (item.contentList != null) {
                        item.contentList = item.contentList.stream()
                                .filter(it -> !it.isCourse()).collect(Collectors.toList());
                    }
                }
            }
            // Removes pre-course items from every node and drops the whole node tagged
            // "membershipOnly"; nodes are collected first and removed after the loop, since
            // removing during the for-each loop would throw.
            if (RestrictManager.getInstance().isHideVipOnly()) {
                List<NodeBean> toRemove = new ArrayList<>();
                for (NodeBean it : listResponse.data) {
                    if (it.contentList != null) {
                        it.contentList = it.contentList.stream()
                                .filter(bean -> !bean.isPreCourse()).collect(Collectors.toList());
                    }
                    if ("membershipOnly".equals(it.tagCode)) {
                        toRemove.add(it);
                    }
                }
                listResponse.data.removeAll(toRemove);
            }
            // Only a node whose name matches exactly is renamed, and the new label depends on the
            // deep-hypnosis and sleep-put flags.
            if (RestrictManager.getInstance().isHypnosisLabel()) {
                for (NodeBean it : listResponse.data) {
                    if (!TextUtils.isEmpty(it.name) && "助眠故事".equals(it.name)) {
                        it.name = RestrictManager.getInstance().isDeepHypnosis()
                                ? (RestrictManager.getInstance().isSleepPut() ? "催眠哄睡" : "催眠引导")
                                : "催眠故事";
                    }
                }
            }
            if (RestrictManager.getInstance().isMeditationLabel()) {
                for (NodeBean it : listResponse.data) {
                    if (!TextUtils.isEmpty(it.name) && "助眠冥想".equals(it.name)) {
                        it.name = "催眠引导";
                    }
                }
            }
            if (RestrictManager.getInstance().isLightMusic()) {
                for (NodeBean it : listResponse.data) {
                    if (!TextUtils.isEmpty(it.name) && "音乐".equals(it.name)) {
                        it.name = "轻音乐";
                    }
                }
            }
            // 移除没内容的 node
            listResponse.data = listResponse.data.stream().filter(it -> {
                // Runs after the hiding filters, so a node whose every item was removed above is
                // dropped too.
                return it.contentList != null && !it.contentList.isEmpty();
            }).collect(Collectors.toList());
            // Sorting an ordered stream keeps equal elements in their original order, so sleep
            // nodes move to the front and all other nodes keep their relative order.
            if (RestrictManager.getInstance().isMeditationFirst()) {
                listResponse.data = listResponse.data.stream().sorted(NodeListConsumer::compareSleepNodes)
                        .collect(Collectors.toList());
            }
            // With the base flag on, the node tagged "forYouLatestMedias" is removed from the
            // list.
            if (RestrictManager.getInstance().isBaseAllowed()) {
                listResponse.data = listResponse.data.stream().filter(it -> {
                    return !"forYouLatestMedias".equals(it.tagCode);
                }).collect(Collectors.toList());
            }
            // 赋值list
            homeViewModel.nodes2.setValue(listResponse.data);
        }
    }

    // 辅助方法：比较睡眠节点的顺序
    public static int compareSleepNodes(NodeBean o1, NodeBean o2) {
        // sleeprelex-random and sleeprelex nodes sort before all other nodes, so they come before
        // forYouSleepBetter. Two sleep nodes, or two other nodes, compare as 0.
        if (isSleepNode(o1) && !isSleepNode(o2)) {
            return -1; // sleeprelex-random / sleeprelex应该排在前面
        }
        if (!isSleepNode(o1) && isSleepNode(o2)) {
            return 1;
        }
        return 0; // 其他情况保持原顺序
    }

    /**
     * A null node never counts as a sleep node.
     */
    private static boolean isSleepNode(NodeBean node) {
        return node != null && ("sleeprelex-random".equals(node.tagCode) || "sleeprelex".equals(node.tagCode));
    }
}
