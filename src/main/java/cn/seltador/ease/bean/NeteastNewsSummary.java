package cn.seltador.ease.bean;

import d.f.a.a.p_2;
import d.f.a.a.u_2;

import java.util.List;

@p_2(ignoreUnknown = true)
public class NeteastNewsSummary {


    @u_2("Cmsarticle_Id")
    public String Cmsarticle_Id;
    @u_2("Cmsarticle_Cid")
    public String Cmsarticle_Cid;

    @u_2("Cmsarticle_Cons")
    public String Cmsarticle_Cons;

    @u_2("Cmsarticle_Uid")
    public String Cmsarticle_Uid;

    @u_2("Cmsarticle_Artho")
    public String Cmsarticle_Artho;

    @u_2("Cmsarticle_Title")
    public String Cmsarticle_Title;

    @u_2("Cmsarticle_Stitle")
    public String Cmsarticle_Stitle;

    @u_2("Cmsarticle_Imgs")
    public String Cmsarticle_Imgs;

    @u_2("Cmsarticle_Tabs")
    public String Cmsarticle_Tabs;

    /**
     * Counts such as likes and views are held as strings, so arithmetic needs parsing first, and
     * "10" sorts before "9" as text.
     */
    @u_2("Cmsarticle_Likes")
    public String Cmsarticle_Likes;

    @u_2("Cmsarticle_Date")
    public String Cmsarticle_Date;

    @u_2("Cmsarticle_Sdate")
    public String Cmsarticle_Sdate;

    @u_2("Cmsarticle_Isrecommend")
    public String Cmsarticle_Isrecommend;

    @u_2("Cmsarticle_Ishome")
    public String Cmsarticle_Ishome;

    @u_2("Cmsarticle_Islogin")
    public String Cmsarticle_Islogin;

    @u_2("Cmsarticle_Url")
    public String Cmsarticle_Url;
    @u_2("Cmsarticle_Views")
    public String Cmsarticle_Views;
    @u_2("Cmsarticle_State")
    public String Cmsarticle_State;
    @u_2("Cmsarticle_Statemsg")
    public String Cmsarticle_Statemsg;
    @u_2("Title")
    public String Title;
    @u_2("Description")
    public String Description;
    @u_2("PicUrl")
    public String PicUrl;
    @u_2("Url")
    public String Url;
    /**
     * Fav_Id is the only int field, and it holds 0 when never set.
     */
    @u_2("Fav_Id")
    public int Fav_Id;
    @u_2("Cmsarticle_Infos")
    public String Cmsarticle_Infos;
    /**
     * Lower-case "infos" and "tabs" are separate keys from Cmsarticle_Infos and Cmsarticle_Tabs;
     * tabs is a list, Cmsarticle_Tabs a single string.
     */
    @u_2("infos")
    public String infos;
    @u_2("tabs")
    public List<String> tabs;

    @u_2("observers")
    public List<UserProfile> observers;


}
