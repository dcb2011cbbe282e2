/*
 * Holds upgrade data read from JSON: version code and name, update note and app field.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeInfo {

    public long versionCode;
    public String version;
    public String updateNote;
    public String app;
}
