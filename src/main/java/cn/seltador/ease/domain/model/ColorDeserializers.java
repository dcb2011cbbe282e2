/*
 * Jackson deserializers that turn color strings into Android color ints with Color.parseColor, one
 * for a single value and one for an array. A parse failure is printed and yields null instead of a
 * thrown exception, so fields that use them must tolerate null.
 */
package cn.seltador.ease.domain.model;

import android.graphics.Color;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringArrayDeserializer;

import java.io.IOException;

public class ColorDeserializers {

    public static class ColorDeserializer extends JsonDeserializer<Integer> {
        @Override
        public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Reads the text of the current token as the color string.
            String colorStr = p.getText();
            try {
                return Color.parseColor(colorStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A value that fails to parse becomes a null Integer, so the target must be a boxed
            // type.
            return null;
        }
    }

    public static class ColorArrayDeserializer extends JsonDeserializer<int[]> {

        public StringArrayDeserializer stringArrayDeserializer = new StringArrayDeserializer();

        @Override
        public int[] deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // Reading the JSON string array is delegated to Jackson's StringArrayDeserializer, and
            // the strings are then converted here.
            String[] colors = stringArrayDeserializer.deserialize(p, ctxt);
            try {
                // Null or empty input returns null, and a single bad entry discards the whole
                // array; for example ["#FFFFFF", "bad"] gives null, not a partial array.
                if (colors != null && colors.length > 0) {
                    int[] intArray = new int[colors.length];
                    for (int i = 0; i < colors.length; i++) {
                        String color = colors[i];
                        intArray[i] = Color.parseColor(color);
                    }
                    return intArray;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
