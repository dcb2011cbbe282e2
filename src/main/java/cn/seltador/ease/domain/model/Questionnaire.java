/*
 * Pairs a question code with its answer; QuestionnaireReq wraps a list of them as one request
 * body.
 */
package cn.seltador.ease.domain.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Questionnaire implements Serializable {

    private static final long serialVersionUID = -4866869777791306311L;

    public String code;
    public String answer;

    /**
     * Holds the caller's list as given; the list is not copied.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class QuestionnaireReq {
        public List<Questionnaire> questionnaires;

        public QuestionnaireReq(List<Questionnaire> questionnaires) {
            this.questionnaires = questionnaires;
        }
    }

    public Questionnaire(String code, String answer) {
        this.code = code;
        this.answer = answer;
    }

    @JsonIgnore
    public boolean isEmpty() {
        return TextUtils.isEmpty(answer);
    }
}
