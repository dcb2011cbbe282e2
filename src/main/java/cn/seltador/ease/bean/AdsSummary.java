/*
 * Holds one advertisement as Jackson reads it from JSON, each public string field filled from the
 * key named in its annotation.
 */
package cn.seltador.ease.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys with no matching field are skipped rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdsSummary {

    @JsonProperty("id")
    public String id;
    @JsonProperty("title")
    public String title;
    @JsonProperty("description")
    public String description;
    @JsonProperty("btn")
    public String btn;
    @JsonProperty("img")
    public String img;
    @JsonProperty("link")
    public String link;
    @JsonProperty("ad_user_id")
    public String ad_user_id;

}
