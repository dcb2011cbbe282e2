/*
 * Carries the button text, image and button image for a page activity, mapped from the JSON keys
 * buttonText and img, and tells whether all three are empty.
 */
package cn.seltador.ease.domain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 页面活动相关封装实体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Activity
{
	@JsonProperty(value = "buttonText") public String activityButtonTitle;
	@JsonProperty(value = "img") public String activityImg;
	public String buttonImg;
	
	/**
	 * 活动相关文案为空
	 */
	public boolean isEmpty()
	{
		// Empty only when all three strings are null or empty; any one of them set makes it
		// non-empty.
		return TextUtils.isEmpty(activityButtonTitle) && TextUtils.isEmpty(
			activityImg) && TextUtils.isEmpty(buttonImg);
	}
}
