/*
 * Playlist summary (id, title, cover, song count) parsed from JSON and serializable for passing
 * between screens.
 */
package cn.seltador.ease.domain.model;

import app.util.StringUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaylistContent implements Serializable {

    private static final long serialVersionUID = -2392543232362998201L;

    // 歌单id
    public long id;
    // 歌单标题
    public String name;
    // 封面图
    public String imgUrl;
    // 歌曲数
    public int count;

    /**
     * StringUtils.orEmpty is used so that callers are not handed a null title.
     */
    public String getSafeTitle() {
        return StringUtils.orEmpty(name);
    }
}
