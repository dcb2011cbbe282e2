/*
 * Turns a JSON string token into a LocalDateTime for Jackson fields that register this
 * deserializer.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Reads a server time such as "2021-06-01 07:30:00", the form the app's @JsonFormat fields use. */
public class LocalDateTimeDeserializer extends JsonDeserializer<LocalDateTime> {

    /**
     * A space must separate date and time, and seconds are required, so ISO text such as
     * 2021-06-01T07:30:00 or 2021-06-01 07:30 fails to parse.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public LocalDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The formatter is immutable, so the one static instance serves every call on any thread.
        return LocalDateTime.parse(p.getText(), FORMAT);
    }
}
