/*
 * Generic page of results parsed from JSON, with paging counters and the items of the current
 * page.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.stream.Collectors;

import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Page<T> {

    public int page;
    public int perPage;
    public int totalPages;
    public int totalNum;

    public List<T> data;

    /**
     * Returns a copy with null elements removed; when data is null or empty it returns data
     * itself, so the result can still be null.
     */
    public List<T> getSafeData() {
        if (isEmpty()) {
            return data;
        }
        return data.stream()
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    public boolean isEmpty() {
        return null == data || data.isEmpty();
    }
}
