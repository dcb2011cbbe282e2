/*
 * Groups three JSON nodes for the recommended, sleep and relaxation sections, and maps question
 * tag 1 or 2 to the matching field name, with any other tag giving null.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * 树结构
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tree {

    /**
     * 为你推荐
     */
    public NodeBean forYou;

    /**
     * 更好的睡眠
     */
    public NodeBean betterSleep;

    /**
     * 更多的放松
     */
    public NodeBean relax;

    public static String getQuestionTagCode(int questionTag){
        if(questionTag == 1){
            return "betterSleep";
        }else if (questionTag==2){
            return "relax";
        }
        return null;
    }

}
