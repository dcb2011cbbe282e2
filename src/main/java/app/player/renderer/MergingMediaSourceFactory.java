/*
 * Builds media sources through a wrapped DefaultMediaSourceFactory and can join two items into one
 * source. createMediaSource builds the source for the item and, when the item carries a second
 * item in its tag, joins both in a MergingMediaSource so they play together. Every configuration
 * setter forwards to the wrapped factory and returns this wrapper, so chained calls keep using it.
 */
package app.player.renderer;

import java.util.Optional;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManagerProvider;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.socks.library.KLog;

public class MergingMediaSourceFactory implements MediaSourceFactory {
    public DefaultMediaSourceFactory wrappedSourceFactory;

    public MergingMediaSourceFactory(DefaultMediaSourceFactory wrappedSourceFactory) {
        this.wrappedSourceFactory = wrappedSourceFactory;
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        MediaSource result = wrappedSourceFactory.createMediaSource(mediaItem);

        //检查有无multiMedia
        Object multi = Optional.ofNullable(mediaItem.playbackProperties)
                .map(p -> p.tag)
                .orElse(null);

        // When the item's tag holds a MediaItem, a second source is built from it with the same wrapped
        // factory and combined with the first. result stays first in the array.
        if (multi != null && multi instanceof MediaItem) {
            MediaSource mergedMediaSource = wrappedSourceFactory.createMediaSource((MediaItem) multi);
            boolean isProgressive = result instanceof ProgressiveMediaSource;
            KLog.d("merge media source: " + isProgressive);

            // Period time offsets are not adjusted, and durations are clipped to the shortest only
            // when the first source is progressive. Both sources come from the same wrapped
            // factory, so they share its DRM and error-handling settings.
            result = new MergingMediaSource(
                    false,
                    isProgressive,
                    new MediaSource[]{result, mergedMediaSource}
            );
        }

        // getMediaItem() is called on the returned source in both cases, merged or not.
        result.getMediaItem();

        return result;
    }

    @Override
    public int[] getSupportedTypes() {
        // Reports the wrapped factory's types; merging adds none.
        return wrappedSourceFactory.getSupportedTypes();
    }

    @Override
    public MediaSourceFactory setDrmSessionManagerProvider(DrmSessionManagerProvider provider) {
        // Each setter configures the wrapped factory, which also builds the tag's item, and
        // returns this so builder chains stay on the wrapper.
        wrappedSourceFactory.setDrmSessionManagerProvider(provider);
        return this;
    }

    @Override
    public MediaSourceFactory setDrmSessionManager(DrmSessionManager drmSessionManager) {
        wrappedSourceFactory.setDrmSessionManager(drmSessionManager);
        return this;
    }

    @Override
    public MediaSourceFactory setDrmHttpDataSourceFactory(HttpDataSource.Factory factory) {
        wrappedSourceFactory.setDrmHttpDataSourceFactory(factory);
        return this;
    }

    @Override
    public MediaSourceFactory setDrmUserAgent(String userAgent) {
        wrappedSourceFactory.setDrmUserAgent(userAgent);
        return this;
    }

    @Override
    public MediaSourceFactory setLoadErrorHandlingPolicy(LoadErrorHandlingPolicy policy) {
        wrappedSourceFactory.setLoadErrorHandlingPolicy(policy);
        return this;
    }
}
