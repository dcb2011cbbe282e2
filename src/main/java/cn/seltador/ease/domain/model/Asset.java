/*
 * Media-file record mapped from JSON, covering URLs, content type, size and duration; unknown
 * properties are ignored.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset {

    public String id;
    public String url;
    public String content_type;
    public int size;
    public float duration;
    public String download_url;

}
