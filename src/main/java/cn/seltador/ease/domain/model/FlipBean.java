/*
 * Holds a VoiceContent with its position, read from the JSON key "id", and wraps the content on
 * demand in a ContentBean of type "V".
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.socks.library.KLog;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FlipBean implements Serializable {
    private static final long serialVersionUID = -1375290676964610607L;
    public @JsonProperty("id")
    int position;
    public VoiceContent voiceContent;
    private ContentBean contentBean;

    public ContentBean toContentBean() {
        // Nothing is cached on this path, so a later call made after voiceContent is set still
        // builds the wrapper.
        if (voiceContent == null) {
            KLog.debug("flip with null content");
            return null;
        }
        // Built once and reused; if voiceContent is replaced afterwards, the cached bean keeps the
        // old content.
        if (contentBean == null) {
            contentBean = new ContentBean();
            contentBean.voiceContent = voiceContent;
            contentBean.type = "V";
        }
        return contentBean;
    }
}
