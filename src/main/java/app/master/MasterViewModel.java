package app.master;

import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.Response;

import app.network.ApiClient;

import f.q.p_2;
import f.q.x;

import java.util.List;

import l.a.s.c;
import l.a.t.b.a;

public class MasterViewModel extends x {
    public p_2<Master> master = new p_2<>();
    public p_2<List<ContentBean>> medias = new p_2<>();

    /**
     * Does nothing until a master is held, then refetches it by its id.
     */
    public void refreshMaster() {
        Master exist = master.d();
        if (null == exist) {
            return;
        }
        fetchMaster(exist.id);
    }

    public p_2<Master> getMasterLive() {
        return master;
    }

    public p_2<List<ContentBean>> getMediaList() {
        return medias;
    }

    public void loadMasterIfAbsent(long masterId) {
        if (master.d() == null) {
            fetchMaster(masterId);
        }
    }

    /**
     * Only the first master is kept. It is then refetched by id, which also fills medias.
     */
    public void setMaster(Master data) {
        if (master.d() == null) {
            master.m(data);
            refreshMaster();
        }
    }

    public void fetchMaster(long masterId) {
        ApiClient.getInstance1_0(1).fetchMaster(masterId)
                .t(l.a.v.a.c())
                .y(new c<Response<Master>>() {
                    @Override
                    public void accept(Response<Master> response) throws Exception {
                        // Failed responses and responses with null data are dropped, so master and
                        // medias keep their previous values.
                        if (response.isSuccess() && null != response.data) {
                            Master data = response.data;
                            master.j(data);
                            medias.j(data.medias);
                        }
                    }
                }, a.a());
    }
}
