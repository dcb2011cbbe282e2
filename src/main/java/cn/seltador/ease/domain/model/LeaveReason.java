/*
 * Pairs a media id with a list of reasons; the constructor stores the list reference as given,
 * without copying.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LeaveReason {

    public long mediaId;
    public List<String> reasons;

    public LeaveReason(long mediaId, List<String> reasons) {
        this.mediaId = mediaId;
        this.reasons = reasons;
    }
}
