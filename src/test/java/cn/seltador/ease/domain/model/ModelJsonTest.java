/*
 * Parses JSON into the domain models with a plain Jackson ObjectMapper, checking that the models'
 * own annotations and deserializers map the fields. It covers an envelope with nested evaluation
 * questions, and a colour field with good, null and bad values.
 */
package cn.seltador.ease.domain.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.seltador.ease.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelJsonTest {

    /**
     * No modules or settings are added, so each result here comes from the model classes alone.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void responseBodyParsesWithTheModelsAnnotations() throws Exception {
        String json = "{\"status\":200,\"code\":\"0\",\"msg\":\"ok\",\"extra\":1,\"body\":{\"id\":3,"
                + "\"evaluation\":{\"id\":5,\"questions\":[{\"id\":1,\"type\":\"DATETIME_CLOCK\","
                + "\"defaultTime\":\"09:30\"},{\"id\":2,\"type\":\"SOMETHING_NEW\"}]}}}";
        Response<EvaluationContent.EvaluationInit> response =
                mapper.readValue(json, new TypeReference<Response<EvaluationContent.EvaluationInit>>() {});

        assertTrue(response.isSuccess());
        // The JSON's code field lands in innerCode and its body in data.
        assertEquals("0", response.innerCode);
        EvaluationContent.Question clock = response.data.evaluation.questions.get(0);
        assertEquals(R.id.action_evaluation_to_time_picker, clock.getResId());
        // The hour is taken from defaultTime, so "09:30" gives "09".
        assertEquals("09", clock.getDefaultHour());
        // A type name that the enum does not know becomes UNKNOWN instead of failing the parse.
        assertEquals(EvaluationContent.Question.QuestionType.UNKNOWN,
                response.data.evaluation.questions.get(1).type);
    }

    @Test
    public void colorDeserializerReadsAColourAndFallsBackToBlack() throws Exception {
        EvaluationContent.FinishResult parsed =
                mapper.readValue("{\"fontColor\":\"#FF112233\"}", EvaluationContent.FinishResult.class);
        assertEquals(Color.parseColor("#FF112233"), parsed.getFontColor());

        EvaluationContent.FinishResult skipped =
                mapper.readValue("{\"fontColor\":null}", EvaluationContent.FinishResult.class);
        // A null colour and an unparsable one both give Color.BLACK.
        assertEquals(Color.BLACK, skipped.getFontColor());

        EvaluationContent.FinishResult unparsable =
                mapper.readValue("{\"fontColor\":\"not a colour\"}", EvaluationContent.FinishResult.class);
        assertEquals(Color.BLACK, unparsable.getFontColor());
    }
}
