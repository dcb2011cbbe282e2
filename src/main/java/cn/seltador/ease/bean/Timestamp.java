/*
 * Wraps one long read by Jackson from the JSON key "timestamp"; absent reads 0.
 */
package cn.seltador.ease.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Timestamp {


    @JsonProperty("timestamp")
    public long timestamp;

}
