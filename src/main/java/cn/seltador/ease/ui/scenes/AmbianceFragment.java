/*
 * Plays an ambiance's video in an ExoPlayer shown by a PlayerView and tells a CoverListener when
 * its cover should be shown or hidden. The cover is shown on start, on pause, in every state
 * except ready-and-playing, and after an unrecovered error. It is hidden when the first frame
 * renders. Each resume builds a new player and loads the video, and each pause stops and releases
 * it. During each resume the first playback error rebuilds the player and loads the video again,
 * and later errors are only logged. Changes to the surface width shift the video surface sideways
 * by an amount scaled by the ambiance's offset.
 */
package cn.seltador.ease.ui.scenes;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;

import ambiance.ui.AmbianceViewModel;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.video.VideoListener;
import com.socks.library.KLog;

public class AmbianceFragment extends BaseFragment {


  /**
   * Implemented by the hosting activity or parent fragment, which shows or hides its own cover
   * view.
   */
  public interface CoverListener {
    void showCover();

    void hideCover();
  }

  public static final String TAG = AmbianceFragment.class.getSimpleName();
  public Ambiance ambiance;
  public PlayerView playerView;

  public CoverListener callback;
  /**
   * Holds the last reported surface width. While it is 0, no width has arrived and
   * updateVideoOffset does nothing.
   */
  public int scrollX;

  /**
   * A null ambiance leaves no arguments, and onCreate then falls back to
   * AmbianceViewModel.current().
   */
  public static AmbianceFragment newInstance(Ambiance amb) {
    AmbianceFragment fragment = new AmbianceFragment();
    if (amb != null) {
      Bundle bundle = new Bundle();
      bundle.putParcelable("ambiance", amb);
      fragment.setArguments(bundle);
    }
    return fragment;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (getActivity() instanceof CoverListener) {
      callback = (CoverListener) getActivity();
    }
    // The parent fragment is checked second, so when both it and the activity implement
    // CoverListener, the parent wins.
    if (getParentFragment() instanceof CoverListener) {
      callback = (CoverListener) getParentFragment();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    KLog.i("onCreate");
    if (getArguments() != null && getArguments().containsKey("ambiance")) {
      ambiance = getArguments().getParcelable("ambiance");
    } else {
      ambiance = AmbianceViewModel.current();
    }
    // Keeps this instance, including the ambiance field, across activity recreation.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ambiance, null);
    playerView = view.findViewById(R.id.player_view);
    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    // Cleared so that player callbacks after detach make showCover and hideCover do nothing.
    callback = null;
    super.onDetach();
  }

  public SimpleExoPlayer player;

  /**
   * Gives one retry per resume. resumeIfAdded sets it to true and the first error clears it.
   */
  public boolean retryPending = true;
  public Player.EventListener playerListener = new Player.EventListener() {
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      if (playbackState == Player.STATE_READY && playWhenReady) {
        // video prepared
      } else {
        // This also runs after pausePlayback stops the player, so stopping always leads back to
        // the cover.
        showCover();
      }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      KLog.d(TAG,
              "exo: onPlayerError " + (retryPending ? "" : "retry"));
      if (retryPending) {
        // Releases the failing player, builds a fresh one and loads the video again. The flag is
        // cleared afterwards, so a second error falls through to logging.
        preparePlayer();
        setupVideo();
        retryPending = false;
        return;
      }
      String type = "unknown";
      Throwable throwable = null;
      // Each accessor matches its case's error type. The default case logs the error itself, so
      // the throwable is set on every path.
      switch (error.type) {
        case ExoPlaybackException.TYPE_UNEXPECTED:
          type = "getUnexpectedException";
          throwable = error.getUnexpectedException();
          break;
        case ExoPlaybackException.TYPE_RENDERER:
          type = "getRendererException";
          throwable = error.getRendererException();
          break;
        case ExoPlaybackException.TYPE_SOURCE:
          type = "getSourceException";
          throwable = error.getSourceException();
          break;
        default:
          throwable = error;
          break;
      }
      throwable.printStackTrace();
      KLog.d(new IllegalStateException("Video error (" + type + ") " + ambiance.title + ", "
              + ambiance.getVideo(), throwable));
      showCover();
    }
  };
  public VideoListener videoListener = new VideoListener() {
    @Override
    public void onRenderedFirstFrame() {
      hideCover();
    }

    @Override
    public void onSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
      // Surface width is stored first because updateVideoOffset reads it.
      scrollX = surfaceWidth;
      updateVideoOffset();
    }
  };

  @Override
  public void onPause() {
    KLog.v("onPause");
    super.onPause();
    // The player is stopped first, and then its listeners are removed before release, so releasing
    // it sends nothing to this fragment.
    this.pausePlayback();
    if (player != null) {
      player.removeVideoListener(videoListener);
      player.removeListener(playerListener);
      player.release();
      player = null;
    }
  }

  @Override
  public void onResume() {
    KLog.v("onResume" + toString());
    super.onResume();

    resumeIfAdded();
  }

  public void hideCover() {
    if (callback != null) {
      callback.hideCover();
    }
  }

  public void showCover() {
    if (callback != null) {
      callback.showCover();
    }
  }

  @Override
  public void onStart() {
    KLog.v("onStart");
    super.onStart();
    // The cover stays up from start until the video renders its first frame.
    showCover();
  }

  public void pausePlayback() {
    if (player != null) {
      // Stopping with reset clears the playlist and position, so the next setupVideo starts from
      // an empty, non-ready player.
      player.stop(true);
    }
    showCover();
  }

  @Override
  public void onStop() {
    KLog.v("onStop");
    super.onStop();
  }

  public void resumeIfAdded() {
    // Does nothing unless isAdded() holds. Otherwise it resets the retry budget, builds a fresh player
    // and loads the video.
    if (!isAdded()) {
      return;
    }
    retryPending = true;
    preparePlayer();
    setupVideo();
  }

  public void preparePlayer() {
    if (player != null) {
      player.removeVideoListener(videoListener);
      player.removeListener(playerListener);
      player.release();
      player = null;
    }
    // Detaches the released player from the view before the new one is built and attached.
    playerView.setPlayer(null);
    player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(new DefaultTrackSelector()).build();
    player.setVideoScalingMode(2);

    player.setRepeatMode(1);
    player.addVideoListener(videoListener);
    player.addListener(playerListener);
    playerView.setPlayer(player);
  }

  public void updateVideoOffset() {
    if (getActivity() != null && getView() != null && scrollX != 0) {
      int parentWidth = getView().getWidth();
      Matrix mult = new Matrix();
      // The translation is -(surfaceWidth - viewWidth) * 0.5 * offset. For example, a 1440 px
      // surface in a 1080 px view with offset 1 moves left by 180 px, and with offset 0 it does
      // not move.
      mult.setTranslate(-(scrollX - parentWidth) * 0.5f * ambiance.getOffset(), 0.0f);

      playerView.getVideoSurfaceView()
              .setTranslationX(-(scrollX - parentWidth) * 0.5f * ambiance.getOffset());
    }
  }

  public void setupVideo() {
    try {
      // While not ready, the cover stays shown and the item is loaded only when getUserVisibleHint()
      // holds. When ready, the cover hides if it holds and playback pauses otherwise.
      if (player.getPlaybackState() != Player.STATE_READY) {
        // Clears any earlier playlist, so addMediaItem below leaves exactly one item.
        pausePlayback();
        if (getUserVisibleHint()) {
          KLog.d(TAG,
                  "Setup video: " + ambiance.getVideo() + ", " + ambiance.title);
          MediaItem mediaItem = MediaItem.fromUri(ambiance.getVideo());
          player.addMediaItem(mediaItem);
          player.setPlayWhenReady(true); // for auto-play
          player.prepare();
        }
      } else {
        if (getUserVisibleHint()) {
          hideCover();
        } else {
          pausePlayback();
        }
      }
    } catch(IllegalArgumentException | IllegalStateException | SecurityException e) {
      KLog.d(TAG, "Setup video failed");
      KLog.d(e);
    }
  }
}
