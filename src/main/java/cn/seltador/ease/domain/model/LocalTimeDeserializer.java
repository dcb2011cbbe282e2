/*
 * Turns a JSON string token into a LocalTime for Jackson fields that register this deserializer.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalTime;

/** Reads a server time of day such as "07:30" or "07:30:00". */
public class LocalTimeDeserializer extends JsonDeserializer<LocalTime> {

    @Override
    public LocalTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // ISO parsing makes seconds and fractions optional, but hour and minute need two digits
        // each, so 7:30 fails.
        return LocalTime.parse(p.getText());
    }
}
