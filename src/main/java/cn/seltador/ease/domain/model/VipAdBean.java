/*
 * An advertisement's id and image read from JSON; localText is excluded from JSON binding, so only
 * code sets it.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VipAdBean implements Serializable {
    public long id;
    public String img;

    @JsonIgnore
    public String localText;//本地轮播广告内容 标题
}
