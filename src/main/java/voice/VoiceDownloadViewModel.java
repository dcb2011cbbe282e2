package voice;

import app.state.DownloadManager;
import app.client.core.state.VoiceDownloadStore;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import com.rich.oauth.R;
import com.tonyodev.fetch2.Request;

import f.q.p_2;
import f.q.x;

import l.a.f_2;
import l.a.s.c;
import l.a.s.d;

public class VoiceDownloadViewModel extends x {

    public p_2<Result<Long>> result = new p_2<>();

    public void download(VoiceContent voice) {
        // Voices already marked downloaded are skipped without posting any result.
        if (voice.downloaded) {
            return;
        }
        f_2.r(voice)
                .B(l.a.v.a.c())
                .t(l.a.v.a.c())
                .s(new d<VoiceContent, VoiceContent>() {
                    @Override
                    public VoiceContent apply(VoiceContent voiceContent) throws Exception {
                        // The stored VoiceContent returned here, not the original argument,
                        // decides which tracks get queued.
                        return VoiceDownloadStore.getInstance().saveVoiceContent(voiceContent);
                    }
                })
                .t(l.a.v.a.c())
                .m(new d<VoiceContent, f_2<Request>>() {
                    @Override
                    public f_2<Request> apply(VoiceContent voice1) throws Exception {
                        if (!voice1.isCached()) {
                            // 背景音
                            if (voice1.shouldMixBgm()) {
                                return DownloadManager.getInstance()
                                        .enqueue(voice1.getFgVoiceUrl(), voice1.id, DownloadManager.voiceFgTag)
                                        .b();
                            }
                            // 多音轨
                            if (voice1.isMultiTrack()) {
                                // The foreground request is started on its own and its outcome is
                                // not reported. Only the background request reaches the handlers
                                // below.
                                DownloadManager.getInstance()
                                        .enqueue(voice1.getFgVoiceUrl(), voice1.id, DownloadManager.voiceFgTag)
                                        .b()
                                        .y(l.a.t.b.a.a(), l.a.t.b.a.a());
                                return DownloadManager.getInstance()
                                        .enqueue(voice1.getBgVoiceUrl(), voice1.id, DownloadManager.voiceBgTag)
                                        .b();
                            }

                            // 开始下载
                            return DownloadManager.getInstance().enqueue(voice1.getVoiceUrl(), voice1.id, DownloadManager.voiceTag)
                                    .b();
                        } else {
                            // An already cached voice is reported as voice_all_downloaded and
                            // marked downloaded instead of being queued again.
                            result.j(new Result.Error(R.string.voice_all_downloaded));
                            // mark downloaded
                            VoiceDownloadStore.getInstance().markVoiceDownloaded(voice.id);
                        }
                        return f_2.j();
                    }
                })
                .t(l.a.p.b.a.c())
                .y(new c<Request>() {
                    @Override
                    public void accept(Request request) throws Exception {
                        j.l.a.a.b("download queue success " + voice.id);
                        // download已经加入队列
                        voice.downloading = true;
                        // 成功加入下载队列
                        result.m(new Result.Success<>(voice.id));
                    }
                }, new c<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        j.l.a.a.b("download fail");
                        throwable.printStackTrace();
                        // Any failure while saving or queuing is reported as
                        // voice_download_fetch_directives_fail.
                        result.m(new Result.Error(R.string.voice_download_fetch_directives_fail));
                    }
                });
    }

    public p_2<Result<Long>> getResult() {
        return result;
    }
}
