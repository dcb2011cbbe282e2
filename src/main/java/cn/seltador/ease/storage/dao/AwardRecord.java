/*
 * Record of an award code for a user and whether it has been claimed; Jackson skips unknown JSON
 * properties when reading it, and equality and hashing use userId, code and claimed but never id.
 */
package cn.seltador.ease.storage.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AwardRecord {
    public long id;

    public long userId;

    public String code;

    public boolean claimed;

    public AwardRecord() {
    }

    public AwardRecord(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AwardRecord that = (AwardRecord) o;
        return userId == that.userId && claimed == that.claimed && Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, code, claimed);
    }
}
