/*
 * Supplies fixed share texts for ShareInfo: title and description are the same constant strings
 * whatever circle is, and cover and link are both null.
 */
package cn.seltador.ease.domain.model;

import app.share.ShareInfo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Fission implements ShareInfo, Serializable {
    private static final long serialVersionUID = 1514009326649874251L;

    @Override
    public String getShareTitle(boolean circle) {
        return "接收好友送你的7天会员礼物";
    }

    @Override
    public String getShareDescription(boolean circle) {
        return "专业减压助眠音频，觅得内心安宁";
    }

    @Override
    public String getShareCoverUrl() {
        return null;
    }

    @Override
    public String getShareUrl() {
        return null;
    }
}
