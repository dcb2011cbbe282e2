/*
 * Report response combining the report with recommended content.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportResp implements Serializable {

    private static final long serialVersionUID = 5907514208469228785L;

    public Report report;
    public List<ContentBean> recommendedMedias;
}
