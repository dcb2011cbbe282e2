/*
 * Describes an activity advertisement from the server, together with the request that asks for one
 * by candidate codes. targetType is compared with the TargetType names to choose between an app
 * page and a web link. isSupported checks targetCode against DEFAULT_ACTIVITY_CODES, which the
 * static block seeds with the home activity code.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityAdBean implements Serializable{

    private static final long serialVersionUID = -3839107931068825132L;
    public static String VIP_AD_HOME_ACTIVITY = "forYouActivity";
    public static String VIP_AD_HOME_ACTIVITY_APP_FISSION = "forYouActivityAppFission";
    public static String VIP_AD_ME_CONSULT_BANNER = "personalCenterConsult";

    public static List<String> DEFAULT_ACTIVITY_CODES = new ArrayList<>();

    static {
        DEFAULT_ACTIVITY_CODES.add(VIP_AD_HOME_ACTIVITY);
    }

    public static enum TargetType{
        APP,H5,NONE;
    }

    /**
     * 请求活动Req
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivityReq {
        public List<String> candidateCodes;
        public ActivityReq(List<String> candidateCodes){
            this.candidateCodes = candidateCodes;
        }

    }

    public long id;
    public String targetCode;
    public String img;
    public String targetType;
    public String targetUrl;

    public boolean isApp(){
        // The match is exact and case-sensitive, so "app" or a null type is neither APP nor H5.
        return TargetType.APP.name().equals(targetType);
    }

    public boolean isLink() {
        return TargetType.H5.name().equals(targetType);
    }
    
    public boolean isSupported() {
        return DEFAULT_ACTIVITY_CODES.contains(targetCode);
    }

}
