package cn.seltador.ease.storage.dao;

import j.e.a.a.k_2;
import j.e.a.a.o_2;
import j.e.a.a.p_2;
import j.e.a.a.u;

import java.util.Date;

@p_2(ignoreUnknown = true)
public class SearchTrace {
    @o_2
    public long id;

    @o_2
    public String word;

    @o_2
    public long userId;

    /**
     * use for server as created date
     */
    @k_2(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @u("startedAt")
    public Date createDate;

    @o_2
    public Date updateDate;

    public SearchTrace() {

    }

    public SearchTrace(String word, long userId) {
        this.word = word;
        this.userId = userId;
        this.updateDate = new Date();
        // Both fields refer to the same Date object, so changing one in place also changes the
        // other.
        this.createDate = updateDate;
    }
}
