/*
 * Plain holder for one row of values read from JSON, with unknown properties ignored; it has no
 * behavior of its own.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FissionTop implements Serializable {
    private static final long serialVersionUID = 5081078790220857031L;
    public String avatar;
    public String nickname;
    public long inviteNumber;
    public long totalGainDays;
    public long myRank;
}
