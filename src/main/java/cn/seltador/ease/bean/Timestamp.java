package cn.seltador.ease.bean;

import d.f.a.a.p_2;
import d.f.a.a.u_2;

@p_2(ignoreUnknown = true)
public class Timestamp {


    /**
     * A long holds values past the int limit of 2,147,483,647.
     */
    @u_2("timestamp")
    public long timestamp;

}
