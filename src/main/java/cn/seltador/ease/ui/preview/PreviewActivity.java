/*
 * Previews an ambiance and lets the user apply it as the current scene. Intent extras choose the
 * mode: plain preview, endless, or receive with a flow id. A local ambiance plays at once.
 * Otherwise a download starts, and a Room LiveData row reports the audio, image and video flags:
 * each finished part starts the audio, loads the cover or attaches the scene fragment, and the
 * apply button appears once all three are done. Applying stores the ambiance as current, marks it
 * received and submits the home cover on an IO thread, then finishes or returns home. Receive mode
 * first needs login and a successful favorite request, which consumes the flow license.
 */
package cn.seltador.ease.ui.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.MainActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.DownloadAndAmbiance;
import cn.seltador.ease.ui.login.LoginActivity;
import cn.seltador.ease.ui.scenes.AmbianceFragment;
import cn.seltador.ease.widget.WaveProgressView;

import app.ambiance.download.AmbianceDownloadViewModel;
import ambiance.ui.AmbianceViewModel;
import app.state.AmbianceManager;
import app.state.AmbianceSettingsStore;
import app.state.UserSession;
import app.state.FlowManager;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.util.MusicServiceUtils;
import app.util.ThreadPoolManager;

import com.bumptech.glide.Glide;
import com.socks.library.KLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class PreviewActivity extends BaseActivity implements AmbianceFragment.CoverListener {
    public AmbianceDownloadViewModel viewModel;
    public AmbianceViewModel playerViewModel;
    public Ambiance ambiance;
    public String sceneTitle;
    public ImageView coverView;
    /**
     * Keeps repeated download-row emissions from replacing the scene fragment again once it is
     * attached.
     */
    public boolean fragmentAttached = false;
    /**
     * Receive mode, set only by startForReceive; it changes the apply button text and routes
     * applying through login and markFavorite.
     */
    public boolean needReceive = false;
    public boolean endless = false;
    /**
     * -1 unless started for receive; it is sent with the favorite request.
     */
    public long flowId = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_preview;
    }

    /**
     * The three start methods differ only in extras; the scene title is sent separately so
     * onPostCreate can show it in nested mode.
     */
    public static void start(Context context, Ambiance ambiance) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("amb", ambiance);
        intent.putExtra("sceneTitle", ambiance.getSceneTitle());
        context.startActivity(intent);
    }

    public static void startEndless(Context context, Ambiance ambiance) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("amb", ambiance);
        intent.putExtra("endless", true);
        intent.putExtra("sceneTitle", ambiance.getSceneTitle());
        context.startActivity(intent);
    }

    public static void startForReceive(Context context, Ambiance ambiance, long flowId) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra("amb", ambiance);
        intent.putExtra("needReceive", true);
        intent.putExtra("flowId", flowId);
        intent.putExtra("sceneTitle", ambiance.getSceneTitle());
        context.startActivity(intent);
    }

    /**
     * Runs after super.finish(), so every explicit finish reapplies whatever AmbianceSettingsStore
     * holds: the newly set ambiance after applyScene, otherwise the previous one.
     */
    @Override
    public void finish() {
        super.finish();
        AmbianceSettingsStore.getInstance().applyCurrentSetting();
    }

    @Override
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // Set the content to appear under the system bars so that the
                        // content doesn't resize when the system bars hide and show.
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // Dim the remaining system bar items
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        needReceive = intent.getBooleanExtra("needReceive",false);
        endless = intent.getBooleanExtra("endless",false);
        flowId = intent.getLongExtra("flowId",-1);
        this.ambiance = intent.getParcelableExtra("amb");
        sceneTitle = intent.getStringExtra("sceneTitle");
        // Without an ambiance nothing below can run, so the activity closes and returns before any
        // view model or view is set up.
        if(this.ambiance == null) {
            KLog.w("no scene data found from args, we will finish it");
            finish();
            return;
        }

        // getting the ambiance tasks and corresponding viewmodel
        viewModel = new ViewModelProvider(this).get(AmbianceDownloadViewModel.class);
        playerViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        coverView = findViewById(R.id.cover);
        View mask = findViewById(R.id.mask);
        WaveProgressView waveProgressView = findViewById(R.id.progress_wave);
        waveProgressView.setProgress(1.0f, 0);

        Button applyButton = findViewById(R.id.play);

        FragmentContainerView containerView = findViewById(R.id.container);
        // Negative elevation draws the scene container beneath sibling views that keep the default
        // elevation.
        containerView.setElevation(-1.0f);

        // for local ambiance, it means the file has been downloaded
        // we play it in this activity
        if(this.ambiance.local) {
            Glide.with(this)
                    .load(this.ambiance.getImage())
                    .into(coverView);

            AmbianceFragment fragment = AmbianceFragment.newInstance(this.ambiance);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(containerView.getId(), fragment, "tag-preview");
            transaction.commit();

            MusicServiceUtils.switchAudio(this.ambiance.getAudio());
            applyButton.setVisibility(View.VISIBLE);
            mask.setVisibility(View.GONE);
            return;
        }

        // request the download
        viewModel.downloadAmbiance(this.ambiance);
        // Room LiveData for this ambiance and user; it emits each time the download row changes
        // and emits null until the row exists.
        AppDatabase.getInstance().downloadAndAmbianceDao().getDownloadAndAmbiance(this.ambiance.id,
                UserSession.getInstance().getUid())
                .observe(this, new Observer<DownloadAndAmbiance>() {
            @Override
            public void onChanged(DownloadAndAmbiance downloadAndAmbiance) {
                if(downloadAndAmbiance == null) {
                    // the data is not loaded yet
                    return;
                }
                // Runs on every emission while the audio flag is set, not only the first.
                if(downloadAndAmbiance.download.audio) {
                    // audio is downloaded, play it
                    MusicServiceUtils.switchAudio(ambiance.getAudio());
                }
                if(downloadAndAmbiance.download.image) {
                    Glide.with(PreviewActivity.this)
                            .load(ambiance.getImage())
                            .into(coverView);
                }
                // attach the scene fragment once the video is downloaded
                if(downloadAndAmbiance.download.video) {
                    if(!fragmentAttached) {
                        AmbianceFragment fragment = AmbianceFragment.newInstance(ambiance);
                        FragmentTransaction transaction = getSupportFragmentManager()
                                .beginTransaction();
                        transaction.setReorderingAllowed(true);
                        transaction.replace(containerView.getId(), fragment, "tag-preview");
                        transaction.commit();
                        fragmentAttached = true;
                    }
                }
                // All three parts are needed before the apply button appears and the mask is
                // removed.
                if(downloadAndAmbiance.download.audio && downloadAndAmbiance.download.video && downloadAndAmbiance.download.image) {
                    KLog.d("ambiance is downloaded");
                    if(needReceive) {
                        applyButton.setText("领取并设置");
                    }else{
                        // update the status if it's not received
                        if(!downloadAndAmbiance.isReceived()) {
                            // Outside receive mode the ambiance is marked received as soon as it
                            // finishes downloading; the database write runs on the thread pool,
                            // off the main thread.
                            ThreadPoolManager.getInstance().execute(() -> AmbianceManager.getInstance().markReceived(ambiance.id, true));
                        }
                    }
                    applyButton.setVisibility(View.VISIBLE);
                    mask.setVisibility(View.GONE);
                }
            }
        });

        // the wave progressbar use this instaneous data to display
        viewModel.getProgressResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if(!result.isSuccess() || result.getData() == null) {
                    return;
                }
                // Progress is an integer out of 100; failed or empty results leave the wave
                // unchanged.
                waveProgressView.setProgress(result.getData(), 100);
            }
        });

        // Clears any earlier result first. The view model lives as long as this activity, so a
        // stale success would otherwise be delivered again to the new observer and apply the scene
        // a second time.
        viewModel.getFavoriteResult().setValue(null);
        viewModel.getFavoriteResult().observe(this, new Observer<Result<Integer>>() {
            @Override
            public void onChanged(Result<Integer> result) {
                if(result == null) {
                    return;
                }
                if(result.isSuccess()) {
                    // when the request is processed, we marked the license is used
                    FlowManager.getInstance().markConsumed();
                    applyScene();
                }else{
                    result.showErrorToast(PreviewActivity.this);
                }
            }
        });
        // After a login started with the "receive" action, the session emits "receive" and the
        // apply button is tapped for the user, which runs the receive path again now that a
        // profile exists.
        UserSession.getInstance().getRecoverAction().getRecoverAction().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if("receive".equals(s)){
                    applyButton.performClick();
                }
            }
        });
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The scene title replaces the ambiance title only in nested-scene mode and only when one
        // was passed.
        if(ambiance != null) {
            toolbar.setTitle(ambiance.title);
            if(RestrictManager.getInstance().isSceneNested() && !TextUtils.isEmpty(sceneTitle)) {
                toolbar.setTitle(sceneTitle);
            }
        }
    }

    /**
     * Click handler for the apply button. In receive mode with no profile it logs in first and
     * relies on the recover action above to retry. With a profile it sends markFavorite, and the
     * favorite observer applies the scene on success. Outside receive mode it applies at once.
     */
    public void onSetScene(View view) {
        if(needReceive) {
            if (!UserSession.getInstance().hasProfile()) {
                LoginActivity.startWithAction(this, "receive");
                return;
            }
            viewModel.markFavorite(flowId, ambiance.id);
        }else{
            applyScene();
        }
    }

    /**
     * Opens MainActivity with the home action and closes this preview.
     */
    public void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("action.ease.home");
        startActivity(intent);
        finish();
    }

    public boolean isNeedReceive() {
        return needReceive;
    }

    public void applyScene() {
        SendLogWorker.sendLog("sceneStatus", "action=set"
                + ", title=" + ambiance.title
        );
        // Set before finishing, so finish()'s applyCurrentSetting applies this ambiance.
        AmbianceSettingsStore.getInstance().setCurrentAmbiance(ambiance);

        // In endless mode the player's flagged value is cleared.
        if(endless) {
            playerViewModel.setFlagged(null);
        }

        // mark the scene as received and update the home cover
        Single.create(new io.reactivex.SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                AmbianceManager.getInstance().markReceived(ambiance.id, true);
                AmbianceSettingsStore.getInstance().submitHomeCover((int) ambiance.id);
                emitter.onSuccess(true);
            }
        })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(done -> {
                    // Receive mode returns to the home screen; other modes just close the preview.
                    if(needReceive) {
                        goHome();
                        return;
                    }
                    finish();
                });

    }

    /**
     * Called by AmbianceFragment through CoverListener. The null check covers calls made before
     * onCreate assigns coverView, and the visibility check skips redundant updates.
     */
    @Override
    public void showCover() {
        if(coverView == null) {
            return;
        }
        if(coverView.getVisibility() != View.VISIBLE) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideCover() {
        if(coverView == null) {
            return;
        }
        if(coverView.getVisibility() != View.GONE) {
            coverView.setVisibility(View.GONE);
        }
    }
}
