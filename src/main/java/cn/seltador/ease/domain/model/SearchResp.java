/*
 * Search response with recommended and searched content lists.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResp implements Serializable {

    public List<ContentBean> recommendedMedias;
    public List<ContentBean> searchedMedias;
}
