package cn.seltador.ease.bean;

import d.f.a.a.p_2;
import d.f.a.a.u_2;

import java.util.ArrayList;

@p_2(ignoreUnknown = true)
public class CommentBean {
    @u_2("id")
    public int id;
    @u_2("content")
    public String content;
    /**
     * Replies nest as CommentBean objects here and in parent, so code walking either link must
     * stop at null.
     */
    @u_2("childs")
    public ArrayList<CommentBean> childs;
    @u_2("user")
    public UserProfile user;
    @u_2("article_id")
    public int article_id;
    @u_2("user_id")
    public int user_id;
    @u_2("parent_id")
    public int parent_id;
    @u_2("grandparent_id")
    public int grandparent_id;
    @u_2("create_time")
    public  String create_time;
    @u_2("parent")
    public  CommentBean parent;

}
