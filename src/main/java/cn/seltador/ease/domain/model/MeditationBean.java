/*
 * Wraps a media item with an id and a claimed flag, the media being read from the JSON key
 * "media"; MeditationResp holds a list of them.
 */
package cn.seltador.ease.domain.model;

import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MeditationBean implements Serializable {
    private static final long serialVersionUID = 7810093058874325521L;
    public long id;
    public boolean claimed;
    public @JsonProperty("media")
    ContentBean contentBean;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MeditationResp {
        public List<MeditationBean> medias;

        public List<MeditationBean> getSafeMedias() {
            // Null or empty input is returned as it is; otherwise a new list keeps only non-null
            // beans whose contentBean is set, so three beans with one null media give two.
            if (medias == null || medias.isEmpty()) return medias;
            return medias.stream().filter(Objects::nonNull)
                    .filter((mb) -> mb.contentBean != null).collect(Collectors.toList());

        }
    }
}
