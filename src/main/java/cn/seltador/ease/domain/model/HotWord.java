/*
 * Holds one name read from JSON; unknown properties are ignored.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotWord {
    public String name;
}
