package cn.seltador.ease.domain.model;

import j.e.a.a.o_2;
import j.e.a.a.p_2;

import java.io.Serializable;

@p_2(ignoreUnknown = true)
public class VipAdBean implements Serializable {
    /**
     * id stays 0 and img stays null when absent.
     */
    public long id;
    public String img;

    @o_2
    public String localText;//本地轮播广告内容 标题
}
