/*
 * Cursor-based page of collected albums and voices; lastPageId and hasMore tell the caller where
 * the next request starts.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageBean {
    public long lastPageId;
    public boolean hasMore;
    public List<AlbumContent> collectAlbumVoList;
    public List<VoiceContent> collectVoiceVos;
}
