package app.main.core.ui.ending;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;

import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.SceneSimple;

import java.util.ArrayList;
import java.util.List;

/**
 * The reward scenes of a finished flow, listed on the flow ending screen. previewing is set while
 * one of them is open in the preview.
 */
public class FlowEndingViewModel extends ViewModel {
    public long flowId = -1;
    public boolean previewing;
    public final MutableLiveData<List<Ambiance>> ambiances = new MutableLiveData<>();

    /**
     * Scenes that cannot be turned into an ambiance are left out. A failed request leaves the list
     * as it was.
     */
    public void loadAmbiances(long flowId) {
        this.flowId = flowId;
        ApiClient.getInstance(1).fetchScenesByFlow(flowId)
                .subscribe(response -> {
                    if (response.isSuccess() && response.data != null) {
                        List<Ambiance> list = new ArrayList<>();
                        for (SceneSimple scene : response.data) {
                            Ambiance ambiance = Ambiance.fromSceneSimple(scene);
                            if (ambiance != null) list.add(ambiance);
                        }
                        ambiances.setValue(list);
                    }
                }, throwable -> com.socks.library.KLog.d("flow ending scenes failed", throwable));
    }

    public LiveData<List<Ambiance>> getAmbiances() {
        return ambiances;
    }

    /** The listed ambiance with the id the list's click hands on; null when none has it. */
    public Ambiance getAmbiance(int id) {
        List<Ambiance> list = ambiances.getValue();
        if (list != null) {
            for (Ambiance ambiance : list) {
                if (ambiance.id == id) {
                    return ambiance;
                }
            }
        }
        return null;
    }
}
