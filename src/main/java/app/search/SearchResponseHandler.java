/*
 * Consumes each search response for SearchViewModel and writes the outcome into its LiveData
 * fields. searchState follows isSuccess, medias and recommendedMedias take the payload, and
 * loadState gets an error when no usable data came back. When the search-type flag is on, it
 * derives typeNames from the distinct type names of the searched media. It keeps only names found
 * in the view model's knownTypes, orders them by their position there through
 * SearchOrderComparator, and prepends 全部 through AllOptionMapper. The selected type falls back to
 * 全部 whenever the new list lacks it.
 */
package app.search;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SearchResp;
import cn.seltador.ease.domain.repository.Result;

import app.state.RestrictManager;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.List;

import io.reactivex.functions.Consumer;

public class SearchResponseHandler implements Consumer<Response<SearchResp>> {
    public final SearchViewModel owner;

    public SearchResponseHandler(SearchViewModel viewModel) {
        this.owner = viewModel;
    }

    private boolean isKnownType(String type) {
        return this.owner.knownTypes.contains(type);
    }

    private int compareTypeOrder(String first, String second) {
        // Both names have passed the knownTypes filter, so neither index is -1; a name at index 5
        // against one at index 0 gives 5 and sorts after it.
        return this.owner.knownTypes.indexOf(first) - this.owner.knownTypes.indexOf(second);
    }

    /**
     * Example: type names 音乐, 白噪音, 音乐 and one unlisted name become 音乐, 白噪音 after distinct and the
     * filter, then 白噪音, 音乐 in knownTypes order.
     */
    private List filterAndSortTypes(List<ContentBean> medias) {
        return (List)
                medias.stream().map(ContentBean::getTypeName)
                        .distinct()
                        .filter(type -> isKnownType(type))
                        .sorted(new SearchOrderComparator(this))
                        .collect(Collectors.toList());
    }

    public int compareTypes(String first, String second) {
        return compareTypeOrder(first, second);
    }

    public static List addAllOption(List<String> types) {
        // Inserts into the given list itself and returns that same list, so the list must accept
        // additions; an empty list becomes just 全部.
        types.add(0, "全部");
        return types;
    }

    @Override
    public void accept(Response<SearchResp> response) throws Exception {
        if (response.isSuccess()) {
            this.owner.searchState.setValue(new Result.Success(0));
        } else {
            this.owner.searchState.setValue(new Result.Error(R.string.load_failed_generic));
        }
        if (response.isSuccess() && null != response.data) {
            this.owner.medias.setValue(((SearchResp)response.data).searchedMedias);
            if (RestrictManager.getInstance().isSearchType()) {
                List<String> types = (List<String>) Optional.<List>ofNullable((List)((SearchResp)response.data).searchedMedias)
                        .map(medias -> filterAndSortTypes(medias))
                        .map(AllOptionMapper.INSTANCE)
                        .orElse(null);
                // A null list, which comes from null searchedMedias, counts as not present, so the
                // selection is reset and typeNames becomes null.
                Boolean present = (Boolean) Optional.<List>ofNullable(types).map(typeList -> isSelectedPresent(typeList)).orElse(Boolean.valueOf(false));
                if (!present.booleanValue())
                    this.owner.selectedType.setValue("全部");
                this.owner.typeNames.setValue(types);
            }
            this.owner.recommendedMedias.setValue(((SearchResp)response.data).recommendedMedias);
            return;
        }
        this.owner.medias.setValue(null);
        this.owner.recommendedMedias.setValue(null);
        this.owner.loadState.setValue(new Result.Error(R.string.favor_album_load_failed));
    }

    private Boolean isSelectedPresent(List types) {
        return types.contains(Optional.ofNullable((String)this.owner.selectedType.getValue()).orElse("全部"));
    }
}
