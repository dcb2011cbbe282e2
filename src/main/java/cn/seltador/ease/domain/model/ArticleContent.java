/*
 * Article record filled from JSON, with unknown properties ignored: id, title, image URLs, body
 * text, like count and a Master; it is Serializable.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleContent implements Serializable {

	public long id;
	public String title;
	public List<String> images;
	public String content;
	public long like;

	public Master master;

	/**
	 * A ContentBean that also carries a targetId.
	 */
	public static class ArticleMedia extends ContentBean {

		public long targetId;

		private static final long serialVersionUID = -8595830687815127327L;
	}

	private static final long serialVersionUID = 8528230309471843263L;
}
