/*
 * Represents one comment read from JSON by Jackson, able to carry its replies and its parent as
 * nested comment objects, plus the author profile.
 */
package cn.seltador.ease.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentBean {
    @JsonProperty("id")
    public int id;
    @JsonProperty("content")
    public String content;
    /**
     * Each reply is itself a CommentBean, so a thread nests to any depth; stays null when the key
     * is absent.
     */
    @JsonProperty("childs")
    public ArrayList<CommentBean> childs;
    @JsonProperty("user")
    public UserProfile user;
    @JsonProperty("article_id")
    public int article_id;
    @JsonProperty("user_id")
    public int user_id;
    /**
     * Int ids left out of the JSON stay 0.
     */
    @JsonProperty("parent_id")
    public int parent_id;
    @JsonProperty("grandparent_id")
    public int grandparent_id;
    @JsonProperty("create_time")
    public  String create_time;
    @JsonProperty("parent")
    public  CommentBean parent;

}
