/*
 * Image pair for a share popup from JSON.
 */
package cn.seltador.ease.domain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SharePopBean implements Serializable {
    private static final long serialVersionUID = 6098607968059737842L;

    public String backgroundImg;
    public String buttonImg;

    /**
     * Only the background image counts; a popup with just a button image is still empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(backgroundImg);
    }
}
