/*
 * Holds a gift code and its exchange flag as read from JSON, ignoring unknown properties.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GiftCodeBean implements Serializable {
    private static final long serialVersionUID = 7658541139884153335L;
    public String code;
    public boolean isExchange;

}
