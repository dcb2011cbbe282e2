/*
 * Wraps the list of voice items in one playlist; it has the same serialVersionUID value as
 * PlaylistContent.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaylistDetail implements Serializable {

    private static final long serialVersionUID = -2392543232362998201L;

    public List<VoiceContent> medias;
}
