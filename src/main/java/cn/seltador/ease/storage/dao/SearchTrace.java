/*
 * Holds one search a user made: the word, the user, and creation and update dates. In JSON only
 * createDate is written, under the name startedAt, and the other fields are left out.
 */
package cn.seltador.ease.storage.dao;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchTrace {
    @JsonIgnore
    public long id;

    @JsonIgnore
    public String word;

    @JsonIgnore
    public long userId;

    /**
     * use for server as created date
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @JsonProperty("startedAt")
    public Date createDate;

    @JsonIgnore
    public Date updateDate;

    public SearchTrace() {

    }

    /**
     * Both date fields share one Date instance, so changing that object alters both.
     */
    public SearchTrace(String word, long userId) {
        this.word = word;
        this.userId = userId;
        this.updateDate = new Date();
        this.createDate = updateDate;
    }
}
