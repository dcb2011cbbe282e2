/*
 * Share target holding the H5 page address.
 */
package cn.seltador.ease.domain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Share implements Serializable {

    // 分享 H5 地址
    public String h5Url;

    /**
     * Empty when the H5 address is null or "".
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(h5Url);
    }
}
