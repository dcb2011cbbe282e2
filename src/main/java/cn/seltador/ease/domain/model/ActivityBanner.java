/*
 * Holds one welfare banner's texts, image, code and id as parsed from JSON, with code constants
 * for banner slots and a request type that carries candidate codes. DEFAULT_WELFARE_ACTIVITY_CODES
 * starts empty and nothing in this class fills it.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBanner{

    public static String ACTIVITY_APP_FISSION = "personalCenterActivityFission";
    public static String MEDITATION_PACKAGE = "meditationPackage";
    public static String STORY_PICK = "storyPick";
    public static String MONDAY_SHAKE = "mondayShake";

    public static List<String> DEFAULT_WELFARE_ACTIVITY_CODES = new ArrayList<>();

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ActivityReq {
        public List<String> candidateCodes;
        public ActivityReq(List<String> candidateCodes){
            this.candidateCodes = candidateCodes;
        }
    }

    public String buttonText;
    public String code;
    public String img;
    public String subTitle;
    public String title;
    public long id;

}
