/*
 * Image pair for a reminder dialog from JSON.
 */
package cn.seltador.ease.domain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReminderDialogBean {

    // 背景图片链接
    public String backgroundImg;
    // 按钮图片链接
    public String buttonImg;

    /**
     * Empty only when both images are null or empty; one image alone makes it non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(backgroundImg) && TextUtils.isEmpty(buttonImg);
    }
}
