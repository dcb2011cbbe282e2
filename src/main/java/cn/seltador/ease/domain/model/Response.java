/*
 * Generic API envelope: JSON "status" maps to code, "code" to innerCode, "msg" to msg and "body"
 * to data.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Response<T> {

    @JsonProperty(value = "status")
    public int code;

    @JsonProperty(value = "code")
    public String innerCode;

    @JsonProperty(value = "msg")
    public String msg;

    @JsonProperty(value = "body")
    public T data;

    /**
     * Success depends only on status 200; innerCode is not checked.
     */
    public boolean isSuccess() {
        return code == 200;
    }
}
