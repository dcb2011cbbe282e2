/*
 * Wake-up reminder from JSON: wakeUpTime is parsed through LocalTimeDeserializer, next to a
 * numeric sleep type.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.time.LocalTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reminder {

    // 唤醒时刻
    @JsonDeserialize(using = LocalTimeDeserializer.class)
    public LocalTime wakeUpTime;
    // 助眠类型
    public int sleepType;
}
