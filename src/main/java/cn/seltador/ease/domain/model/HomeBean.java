/*
 * Holds the home page's node list, read from the JSON key "pageContent", plus three ad slots:
 * left, right and top.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeBean {
    public @JsonProperty("pageContent")
    List<NodeBean> nodeList;
    public AdBean leftAdSlot;
    public AdBean rightAdSlot;
    public AdBean topAdSlot;

}
