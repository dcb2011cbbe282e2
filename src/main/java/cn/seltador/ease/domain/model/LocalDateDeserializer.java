/*
 * Turns a JSON string token into a LocalDate for Jackson fields that register this deserializer.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.LocalDate;

/** Reads a server date such as "2021-06-01". */
public class LocalDateDeserializer extends JsonDeserializer<LocalDate> {

    @Override
    public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Parsing uses ISO yyyy-MM-dd; any other text throws an unchecked DateTimeParseException
        // rather than an IOException.
        return LocalDate.parse(p.getText());
    }
}
