/*
 * Holds one news article summary as Jackson reads it from JSON. Two sets of keys map here: the
 * Cmsarticle_ prefixed ones and a shorter Title, Description, PicUrl and Url set, each bound by
 * its exact annotated name. Most values are kept as strings, with extra fields for tabs and
 * observers held as lists.
 */
package cn.seltador.ease.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Keys with no matching field are ignored instead of making deserialization fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NeteastNewsSummary {


    /**
     * Counts, dates and flags below are held as text, so any number or boolean meaning must be
     * parsed by the caller.
     */
    @JsonProperty("Cmsarticle_Id")
    public String Cmsarticle_Id;
    @JsonProperty("Cmsarticle_Cid")
    public String Cmsarticle_Cid;

    @JsonProperty("Cmsarticle_Cons")
    public String Cmsarticle_Cons;

    @JsonProperty("Cmsarticle_Uid")
    public String Cmsarticle_Uid;

    @JsonProperty("Cmsarticle_Artho")
    public String Cmsarticle_Artho;

    @JsonProperty("Cmsarticle_Title")
    public String Cmsarticle_Title;

    @JsonProperty("Cmsarticle_Stitle")
    public String Cmsarticle_Stitle;

    @JsonProperty("Cmsarticle_Imgs")
    public String Cmsarticle_Imgs;

    @JsonProperty("Cmsarticle_Tabs")
    public String Cmsarticle_Tabs;

    @JsonProperty("Cmsarticle_Likes")
    public String Cmsarticle_Likes;

    @JsonProperty("Cmsarticle_Date")
    public String Cmsarticle_Date;

    @JsonProperty("Cmsarticle_Sdate")
    public String Cmsarticle_Sdate;

    @JsonProperty("Cmsarticle_Isrecommend")
    public String Cmsarticle_Isrecommend;

    @JsonProperty("Cmsarticle_Ishome")
    public String Cmsarticle_Ishome;

    @JsonProperty("Cmsarticle_Islogin")
    public String Cmsarticle_Islogin;

    @JsonProperty("Cmsarticle_Url")
    public String Cmsarticle_Url;
    @JsonProperty("Cmsarticle_Views")
    public String Cmsarticle_Views;
    @JsonProperty("Cmsarticle_State")
    public String Cmsarticle_State;
    @JsonProperty("Cmsarticle_Statemsg")
    public String Cmsarticle_Statemsg;
    /**
     * These keys differ from the Cmsarticle_ ones only by name, so a payload may fill either set
     * and leave the other null.
     */
    @JsonProperty("Title")
    public String Title;
    @JsonProperty("Description")
    public String Description;
    @JsonProperty("PicUrl")
    public String PicUrl;
    @JsonProperty("Url")
    public String Url;
    /**
     * Held as an int, so a missing key reads as 0.
     */
    @JsonProperty("Fav_Id")
    public int Fav_Id;
    @JsonProperty("Cmsarticle_Infos")
    public String Cmsarticle_Infos;
    @JsonProperty("infos")
    public String infos;
    /**
     * A list, unlike the single string in Cmsarticle_Tabs; both are bound separately.
     */
    @JsonProperty("tabs")
    public List<String> tabs;

    /**
     * Each entry is parsed as a UserProfile object.
     */
    @JsonProperty("observers")
    public List<UserProfile> observers;


}
