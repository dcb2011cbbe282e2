package app.ui.action;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import com.tonyodev.fetch2.Request;

import f.q.p_2;
import f.q.x;

import app.state.DownloadManager;
import app.client.core.state.VoiceContentStore;

import l.a.f_2;
import l.a.s.c;
import l.a.s.d;

public class DownloadViewModel extends x {
  public p_2<Result<Long>> downloadResult = new p_2<>();

  /**
   * An already downloaded voice returns at once and posts nothing to downloadResult.
   */
  public void downloadVoice(VoiceContent voice) {
    if (voice.downloaded) {
      return;
    }

    f_2.r(voice)
      .B(l.a.v.a.c())
      .t(l.a.v.a.c())
      .s(new d<VoiceContent, VoiceContent>() {
        @Override
        public VoiceContent apply(VoiceContent content) throws Exception {
          // The content is saved before any download is queued, and the saved copy decides which
          // tracks to fetch.
          return VoiceContentStore.getInstance().saveVoiceContent(content);
        }
      })
      .t(l.a.v.a.c())
      .m(new d<VoiceContent, f_2<Request>>() {
        @Override
        public f_2<Request> apply(VoiceContent content) throws Exception {
          if (!content.isCached()) {
            if (content.shouldMixBgm()) {
              // Mixed playback queues only the foreground track.
              return DownloadManager.getInstance().enqueue(content.getFgVoiceUrl(), content.id, DownloadManager.voiceFgTag).b();
            } else if (content.isMultiTrack()) {
              // Both tracks are queued, but only the background track's request is returned. So
              // the callbacks below react to that one alone.
              DownloadManager.getInstance().enqueue(content.getFgVoiceUrl(), content.id, DownloadManager.voiceFgTag).b().y(l.a.t.b.a.a(), l.a.t.b.a.a());
              return DownloadManager.getInstance().enqueue(content.getBgVoiceUrl(), content.id, DownloadManager.voiceBgTag).b();
            } else {
              return DownloadManager.getInstance().enqueue(content.getVoiceUrl(), content.id, DownloadManager.voiceTag).b();
            }
          } else {
            // Already cached: report it and mark the voice as downloaded
            downloadResult.j(new Result.Error(2131951759));
            VoiceContentStore.getInstance().markVoiceDownloaded(voice.id);
            return f_2.j();
          }
        }
      })
      .t(l.a.p.b.a.c())
      .y(new c<Request>() {
        @Override
        public void accept(Request queueFile) throws Exception {
          j.l.a.a.b("download queue success " + voice.id);
          // The flag is set on the object passed in, not on the saved copy.
          voice.downloading = true;
          downloadResult.m(new Result.Success<>(voice.id));
        }
      }, new c<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
          j.l.a.a.b("download fail");
          throwable.printStackTrace();
          downloadResult.m(new Result.Error(2131951756));
        }
      });
  }

  public p_2<Result<Long>> getDownloadResult() {
    return downloadResult;
  }
}
