/*
 * Holds one master and its media list, loaded by id through the API. setMaster and
 * loadMasterIfAbsent act only while no master is held; fetchMaster overwrites both values with
 * each successful response, and refreshMaster re-fetches the held master by its id, doing nothing
 * while none is held.
 */
package app.master;

import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.Response;

import app.network.ApiClient;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class MasterViewModel extends ViewModel {
    public MutableLiveData<Master> master = new MutableLiveData<>();
    public MutableLiveData<List<ContentBean>> medias = new MutableLiveData<>();

    public void refreshMaster() {
        Master exist = master.getValue();
        if (null == exist) {
            return;
        }
        fetchMaster(exist.id);
    }

    public MutableLiveData<Master> getMasterLive() {
        return master;
    }

    public MutableLiveData<List<ContentBean>> getMediaList() {
        return medias;
    }

    public void loadMasterIfAbsent(long masterId) {
        if (master.getValue() == null) {
            fetchMaster(masterId);
        }
    }

    public void setMaster(Master data) {
        if (master.getValue() == null) {
            master.setValue(data);
            // setValue is synchronous, so refreshMaster sees the new master and re-fetches it by
            // id.
            refreshMaster();
        }
    }

    public void fetchMaster(long masterId) {
        ApiClient.getInstance(1).fetchMaster(masterId)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Response<Master>>() {
                    @Override
                    public void accept(Response<Master> response) throws Exception {
                        if (response.isSuccess() && null != response.data) {
                            Master data = response.data;
                            master.postValue(data);
                            medias.postValue(data.medias);
                        }
                    }
                }, Functions.emptyConsumer());
    }
}
