/*
 * Holds the playback, visibility, flag and seek state of the ambiance scene, and the list of
 * ambiances the scene can show. The list is fed by a DownloadObserver attached to a database query
 * for the current user. That query is rebuilt on construction, when the spend-feature permission
 * changes and when the VIP state changes. Two built-in presets, a lake scene and a night scene
 * linked as parent and child, start every list before sorting. Observers are attached with
 * observeForever and detached in onCleared.
 */
package ambiance.ui;

import android.net.Uri;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.DownloadAndAmbiance;
import cn.seltador.ease.storage.dao.Restrict;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.core.VipStateViewModel;
import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.state.UserSession;
import app.holder.HomeViewModel;
import app.util.DeviceInfo;

import java.util.Optional;
import java.util.stream.Collectors;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class AmbianceViewModel extends VipStateViewModel {
    public static final ArrayList<Ambiance> presets = new ArrayList<>();
    public static final Ambiance nightAmbiance;
    public static final Ambiance lakeAmbiance;

    static {
        // Both presets are built once at class load, so values read here, such as the nested flag
        // that picks the night audio, stay fixed until updateNightAudio runs.
        lakeAmbiance = new Ambiance(-10000L,
                "\u9759\u8c27",
                Uri.parse("asset:///lake.mp4"),
                DeviceInfo.rawResourceUri(App.getInstance(), R.raw.scene_lake_s),
                DeviceInfo.resourceUri(App.getInstance(), R.drawable.ic_preview_lake),
                new int[]{3437994, -868639782, -13070120},
                new int[]{-13070376, -14334831, -16643810},
                new int[]{-13076053, -13281367, -13224281},
                new int[]{-13081132, -16117962});

        // when nested, the night scene plays the lake audio
        nightAmbiance = new Ambiance(-10001L,
                "\u6708\u591c",
                Uri.parse("asset:///night.mp4"),
                DeviceInfo.rawResourceUri(App.getInstance(), RestrictManager.getInstance().isSceneNested() ? R.raw.scene_lake_s : R.raw.scene_night_s),
                DeviceInfo.resourceUri(App.getInstance(), R.drawable.ic_preview_night),
                new int[]{3228262, -13489329, -13489329},
                new int[]{-13489329, -16250595},
                new int[]{-13757847, -15990236},
                new int[]{-14673350, -16250595});
        lakeAmbiance.child = nightAmbiance;
        nightAmbiance.parent = lakeAmbiance;

        // The presets list holds lake then night, and DownloadObserver copies it as the start of
        // every list it builds.
        presets.add(lakeAmbiance);
        presets.add(nightAmbiance);
    }

    public final MutableLiveData<Boolean> playing = new MutableLiveData<>();
    public final MutableLiveData<Boolean> visible = new MutableLiveData<>();
    public final MutableLiveData<Boolean> flagged = new MutableLiveData<>();
    public final MutableLiveData<Long> seekPosition = new MutableLiveData<>();
    public MutableLiveData<List<Ambiance>> ambiancesLive;
    public final Observer<List<DownloadAndAmbiance>> downloadObserver = new DownloadObserver(this);
    public LiveData<List<DownloadAndAmbiance>> downloads;

    /**
     * Cached day-night state that onNightChanged compares against; reloadDownloads also refreshes
     * it.
     */
    public boolean isNight = HomeViewModel.isNightNow();
    /**
     * Last seen spend-feature permission, so restriction updates that leave it unchanged do not
     * requery the database.
     */
    public boolean lastSetting = RestrictManager.getInstance().canUseSpendFeature();

    /**
     * The flags start at false, not null, so the first change posts. Both observers registered
     * here are removed in onCleared().
     */
    public AmbianceViewModel() {
        playing.setValue(false);
        flagged.setValue(false);
        visible.setValue(false);
        ambiancesLive = new MutableLiveData<>();
        reloadDownloads();
        // restrictObserver is declared below, but as a field initializer it is already set before
        // this constructor body runs.
        RestrictManager.getInstance().getRestrictLive().observeForever(restrictObserver);
    }

    public final Observer<Restrict> restrictObserver = restrict -> {
        onRestrictChanged(restrict);
    };

    private void onRestrictChanged(Restrict restrict) {
        // Example: lastSetting is true and the permission now reads false, so lastSetting toggles
        // to false and the downloads reload. A second update that still reports false returns
        // here.
        if (RestrictManager.getInstance().canUseSpendFeature() == lastSetting) return;
        lastSetting = !lastSetting;
        reloadDownloads();
    }

    public static void updateNightAudio() {
        // Call this after the nested flag changes; otherwise the preset's audio stays as chosen at
        // class load.
        nightAmbiance.audio = DeviceInfo.rawResourceUri(App.getInstance(), RestrictManager.getInstance().isSceneNested() ? R.raw.scene_lake_s : R.raw.scene_night_s);
    }

    public static Ambiance current() {
        return RestrictManager.getInstance().isSceneNested() && HomeViewModel.isNightNow() ? nightAmbiance : lakeAmbiance;
    }

    private void postNowAmbiances(List<Ambiance> ambiances) {
        //fresh ambiances' now status.
        ambiancesLive.setValue(ambiances.stream().map(Ambiance::getNowAmbiance).distinct().collect(Collectors.toList()));
    }

    private void onAmbianceChosen(Ambiance currentAmbiance) {
        setSeekPosition(currentAmbiance.id);
    }

    private void onAmbianceOptional(Ambiance ambiance) {
        Optional.ofNullable(ambiance).ifPresent(this::onAmbianceChosen);
    }

    public void setPlaying(boolean newValue) {
        // Skips posting when the value is unchanged, reading a null value as false.
        if (isPlaying() == newValue)
            return;
        playing.setValue(newValue);
    }

    public void setVisible(boolean newValue) {
        if (isVisible() == newValue)
            return;
        visible.setValue(newValue);
        // The scene action is logged only for real changes, after the new value is posted.
        AmbianceSettingsStore.getInstance().logSceneAction(newValue ? "show" : "hide");
    }

    public void setFlagged(Boolean flagged) {
        if (this.flagged.getValue() == flagged)
            return;
        this.flagged.setValue(flagged);
    }

    public void setSeekPosition(long newSeekPosition) {
        seekPosition.setValue(newSeekPosition);
    }

    @Override
    public void onCleared() {
        // Both observers are detached before super.onCleared(). downloads is non-null because the
        // constructor already called reloadDownloads.
        RestrictManager.getInstance().getRestrictLive().removeObserver(restrictObserver);
        downloads.removeObserver(downloadObserver);
        super.onCleared();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        reloadDownloads();
    }

    public void reloadDownloads() {
        isNight = HomeViewModel.isNightNow();
        if (downloads != null)
            downloads.removeObserver(downloadObserver);
        // Queries by the uid current at this call, so a later change of user is only seen on the
        // next reload.
        downloads = AppDatabase.getInstance().downloadAndAmbianceDao().getDownloadAndAmbiances(UserSession.getInstance().getUid());
        // observeForever ignores lifecycle, which is why onCleared must remove this observer.
        downloads.observeForever(downloadObserver);
    }

    public LiveData<Boolean> getPlaying() {
        return playing;
    }

    public LiveData<Boolean> getVisible() {
        return visible;
    }

    public LiveData<Boolean> getFlagged() {
        return flagged;
    }

    public LiveData<Long> getSeekPosition() {
        return seekPosition;
    }

    public MutableLiveData<List<Ambiance>> getAmbiances() {
        return ambiancesLive;
    }

    public boolean isPlaying() {
        return playing.getValue() != null && playing.getValue();
    }

    public boolean isVisible() {
        return visible.getValue() != null && visible.getValue();
    }

    public boolean isFlagged() {
        return Optional.ofNullable(flagged.getValue()).orElse(false);
    }

    /**
     * An ambiance is often made up of a video、a background-music and a container's colors.
     * If the night time has changed and the feature is nested, a @id changed ambiance should be published.
     */
    public void onNightChanged() {
        // Does nothing unless scenes are nested. Because reloadDownloads also updates isNight, a
        // reload after the switch makes this call see no change.
        if (RestrictManager.getInstance().isSceneNested()) {
            boolean lastValue = isNight;
            isNight = HomeViewModel.isNightNow();
            if (lastValue == isNight) {
                KLog.d("fresh nested, blocked = true, isNight=" + isNight + ", lastValue=" + lastValue);
                return;
            }
            KLog.d("fresh nested, blocked = false, isNight=" + isNight + ", lastValue=" + lastValue);
            // On a real switch, the current list is re-posted through getNowAmbiance and the
            // stored ambiance is reloaded. Its id becomes the new seek position, and a null result
            // from the store is ignored.
            Optional.ofNullable(ambiancesLive.getValue()).ifPresent(this::postNowAmbiances);
            AmbianceSettingsStore.getInstance().loadAmbianceWithCallback(this::onAmbianceOptional);
        }
    }

    public Ambiance findById(int id) {
        List<Ambiance> ambianceList = ambiancesLive.getValue();
        if (ambianceList != null) {
            for (Ambiance ambiance : ambianceList) {
                // Linear scan of the posted list; returns null when nothing is posted or no id
                // matches.
                if (ambiance.id == id) return ambiance;
            }
        }
        return null;
    }
}
