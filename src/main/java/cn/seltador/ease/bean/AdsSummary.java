package cn.seltador.ease.bean;

import d.f.a.a.p_2;
import d.f.a.a.u_2;

@p_2(ignoreUnknown = true)
public class AdsSummary {

    @u_2("id")
    public String id;
    @u_2("title")
    public String title;
    @u_2("description")
    public String description;
    @u_2("btn")
    public String btn;
    @u_2("img")
    public String img;
    @u_2("link")
    public String link;
    /**
     * Kept as text, unlike the int user_id in CommentBean, so compare it as a string.
     */
    @u_2("ad_user_id")
    public String ad_user_id;

}
