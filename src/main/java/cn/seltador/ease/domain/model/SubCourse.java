package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One lesson of a course: the lesson's voice, and whether the member finished it or has it
 * locked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubCourse implements Serializable {
    public long id;
    public boolean finished;
    public boolean locked;
    public VoiceContent subCourse;
}
