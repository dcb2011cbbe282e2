/*
 * Puts a voice's audio in the download queue off the main thread and reports the outcome through
 * downloadResult. The voice is first saved through DownloadManager2. Its returned copy then
 * decides which track URLs to queue. Results are delivered on the main thread: Success with the
 * voice id once queuing works. Error with a string resource if the content is already cached or
 * any step fails. A voice already flagged as downloaded is skipped, and no result is posted.
 */
package app.ui.action;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import com.tonyodev.fetch2.Request;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.state.DownloadManager;
import app.state.DownloadManager2;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class DownloadViewModel extends ViewModel {
  /**
   * Observers receive the result; Success carries the voice id.
   */
  public MutableLiveData<Result<Long>> downloadResult = new MutableLiveData<>();

  public void downloadVoice(VoiceContent voice) {
    // Returns at once, with no value posted, so observers see nothing for this call.
    if (voice.downloaded) {
      return;
    }

    Observable.just(voice)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .observeOn(io.reactivex.schedulers.Schedulers.io())
      .map(new Function<VoiceContent, VoiceContent>() {
        @Override
        public VoiceContent apply(VoiceContent content) throws Exception {
          // The saved copy returned here drives the next step, so its cached state and URLs decide
          // what gets queued.
          return DownloadManager2.getInstance().saveVoiceContent(content);
        }
      })
      .observeOn(io.reactivex.schedulers.Schedulers.io())
      .flatMap(new Function<VoiceContent, Observable<Request>>() {
        @Override
        public Observable<Request> apply(VoiceContent content) throws Exception {
          if (!content.isCached()) {
            // The mix check comes first. A content that both mixes background music and has
            // several tracks therefore queues only its foreground track.
            if (content.shouldMixBgm()) {
              return DownloadManager.getInstance().enqueue(content.getFgVoiceUrl(), content.id, DownloadManager.voiceFgTag).getObservable();
            } else if (content.isMultiTrack()) {
              // Both tracks are queued, and the background track's request is returned once both
              // are queued. A failure of either track reaches the error callback below.
              Observable<Request> fg = DownloadManager.getInstance().enqueue(content.getFgVoiceUrl(), content.id, DownloadManager.voiceFgTag).getObservable();
              Observable<Request> bg = DownloadManager.getInstance().enqueue(content.getBgVoiceUrl(), content.id, DownloadManager.voiceBgTag).getObservable();
              return Observable.zip(fg, bg, new BiFunction<Request, Request, Request>() {
                @Override
                public Request apply(Request fgRequest, Request bgRequest) throws Exception {
                  return bgRequest;
                }
              });
            } else {
              // Single-track content queues one URL under the plain voice tag.
              return DownloadManager.getInstance().enqueue(content.getVoiceUrl(), content.id, DownloadManager.voiceTag).getObservable();
            }
          } else {
            // Already cached: report it and mark the voice as downloaded
            downloadResult.postValue(new Result.Error(R.string.download_exists));
            DownloadManager2.getInstance().markVoiceDownloaded(voice.id);
            return Observable.empty();
          }
        }
      })
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe(new Consumer<Request>() {
        @Override
        public void accept(Request queueFile) throws Exception {
          com.socks.library.KLog.d("download queue success " + voice.id);
          // The flag is set on the caller's original object, not on the saved copy.
          voice.downloading = true;
          downloadResult.setValue(new Result.Success<>(voice.id));
        }
      }, new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          com.socks.library.KLog.d("download fail");
          throwable.printStackTrace();
          // Failures from saving, queuing or zipping all end up here as a single download_failed
          // error.
          downloadResult.setValue(new Result.Error(R.string.download_failed));
        }
      });
  }

  public MutableLiveData<Result<Long>> getDownloadResult() {
    return downloadResult;
  }
}
