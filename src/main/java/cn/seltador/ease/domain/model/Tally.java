/*
 * Serializable id and name pair parsed from JSON.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Tally implements Serializable {

    private static final long serialVersionUID = -1148729803524753395L;

    public long id;
    public String name;
}
