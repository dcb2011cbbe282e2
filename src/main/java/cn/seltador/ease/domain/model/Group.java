/*
 * Holds a page's node list, read from the JSON key "pageContent", and its banner list.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {
    public @JsonProperty("pageContent")
    List<NodeBean> nodeList;
    public List<AdBean> banners;
}
