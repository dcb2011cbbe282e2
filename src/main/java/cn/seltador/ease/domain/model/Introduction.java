/*
 * Holds a name and description pair read from JSON, ignoring unknown properties; it has no
 * behavior.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Introduction implements Serializable {
    public String name;
    public String description;
}
