/*
 * Holds the questionnaire answers the user builds up and the demo audio shown for them. The
 * constructor seeds one Answers object with a default voice, and a preset purpose in the one-page
 * flow, then maps every purpose_voice key to an AudioItem. selectPurpose, selectVoice and
 * updateSymptom mutate that shared Answers and setValue it again so observers rerun; each does
 * nothing while answers holds null. submitAnswers turns the answers into Questionnaire entries and
 * sends them, only logging the outcome.
 */
package app.ui.symptom;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Questionnaire;

import app.network.ApiClient;
import app.state.RestrictManager;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Optional;
import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionnaireViewModel extends ViewModel {
    /**
     * Holder for one demo track; the constructor sets icon, title resource and length, and the
     * text fields are filled in afterwards.
     */
    public static class AudioItem {
        public long lengthMs;
        public int iconRes;
        public int titleRes;
        public String label;

        public String summary;
        public String tempo;

        public int coverRes;
        public String narrator;
        public String coverUrl;

        public AudioItem(int iconRes, int titleRes, long lengthMs) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.lengthMs = lengthMs;
        }
    }

    public static class Answers {
        public String purpose;
        public List<String> symptoms = new ArrayList<>();
        public String voice;

        /**
         * Reports the combined choice "bothPurpose" as "betterSleep"; any other purpose passes
         * through unchanged.
         */
        public String getPurpose() {
            return isBothPurpose() ? "betterSleep" : purpose;
        }

        /**
         * Uses the raw purpose, not getPurpose(): purpose "relax" with voice "maleVoice" gives
         * "relax_maleVoice", while "bothPurpose_maleVoice" has no entry in optionsByKey and
         * getOption falls back to defaultOption.
         */
        public String key() {
            return purpose + "_" + voice;
        }

        public boolean isBothPurpose() {
            return "bothPurpose".equals(purpose);
        }

        /**
         * Symptoms are ignored here; since the constructor always sets a voice, this only becomes
         * true once selectVoice has set an empty or null voice while the purpose is empty.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(purpose) && TextUtils.isEmpty(voice);
        }

        public boolean hasPurpose() {
            return !TextUtils.isEmpty(purpose);
        }

        public boolean isRelax() {
            return "relax".equals(purpose);
        }

        public boolean hasVoice() {
            return !TextUtils.isEmpty(voice);
        }

        /**
         * Produces up to three entries in the order purpose, likedVoice, symptom; the symptom
         * answer is the list joined with commas, e.g. [a, b] gives "a,b", and any entry whose
         * isEmpty() reports true is dropped.
         */
        public List<Questionnaire> toQuestionnaires() {
            List<Questionnaire> list = new ArrayList<>();
            list.add(new Questionnaire("purpose", getPurpose()));
            list.add(new Questionnaire("likedVoice", voice));
            Questionnaire questionnaire = new Questionnaire("symptom", "");
            questionnaire.answer = TextUtils.join(",", symptoms);
            list.add(questionnaire);

            return list.stream().filter(q -> {
                return !q.isEmpty();
            }).collect(Collectors.toList());
        }
    }

    public MutableLiveData<Answers> answers = new MutableLiveData<>();
    /**
     * Keyed by strings shaped like Answers.key(); filled once in the constructor and read through
     * getOption.
     */
    public HashMap<String, AudioItem> optionsByKey = new HashMap<>();
    public boolean dirty = false;
    public AudioItem defaultOption;
    public AudioItem relaxOption;
    public int questionIndex;
    public long lastUpdated;
    public boolean hasVoiceChoice;

    public QuestionnaireViewModel() {
        defaultOption = new AudioItem(R.drawable.ic_cover_sleep, R.raw.demo_sleep, 27000L);

        relaxOption = new AudioItem(R.drawable.ic_cover_relax, R.raw.demo_relax, 26000L);

        defaultOption.label = RestrictManager.getInstance().isDemoStoryTitle() ? "助眠故事：不丹幸福国度" : "不丹：幸福国度";
        defaultOption.summary = "去往幸福国度不丹，呼吸雪山与森林的洁净空气，和僧人一起静坐冥想，让身心变得和这片土地一样宁静安祥。";
        defaultOption.coverRes = R.drawable.ic_cover_sleep;
        defaultOption.tempo = "慢慢";
        defaultOption.narrator = "林舟";
        defaultOption.coverUrl = "https://cdn.media.example/1622617707_50xtqk.png";

        relaxOption.label = "减压妙招";
        relaxOption.coverRes = R.drawable.ic_cover_relax;
        relaxOption.narrator = "陈安";
        relaxOption.coverUrl = "https://cdn.media.example/1621925969_31rar.png";

        Answers answers = new Answers();
        // The voice always starts non-empty, so a freshly built Answers is not isEmpty().
        answers.voice = RestrictManager.getInstance().isMaleVoice() ? "maleVoice" : "bothVoice";
        if (RestrictManager.getInstance().isOnePageQuestion()) {
            answers.purpose = "betterSleep";
        }
        this.answers.setValue(answers);

        // In demo-sleep mode all six keys map to defaultOption; otherwise the three relax keys map
        // to relaxOption. Keys use the same "%s_%s" shape that Answers.key() produces.
        if (RestrictManager.getInstance().isDemoSleep()) {
            optionsByKey.put(String.format("%s_%s", "betterSleep", "maleVoice"), defaultOption);
            optionsByKey.put(String.format("%s_%s", "betterSleep", "bothVoice"), defaultOption);
            optionsByKey.put(String.format("%s_%s", "betterSleep", "femaleVoice"), defaultOption);

            optionsByKey.put(String.format("%s_%s", "relax", "maleVoice"), defaultOption);
            optionsByKey.put(String.format("%s_%s", "relax", "bothVoice"), defaultOption);
            optionsByKey.put(String.format("%s_%s", "relax", "femaleVoice"), defaultOption);
        } else {
            optionsByKey.put(String.format("%s_%s", "betterSleep", "maleVoice"), defaultOption);
            optionsByKey.put(String.format("%s_%s", "betterSleep", "bothVoice"), defaultOption);
            optionsByKey.put(String.format("%s_%s", "betterSleep", "femaleVoice"), defaultOption);

            optionsByKey.put(String.format("%s_%s", "relax", "maleVoice"), relaxOption);
            optionsByKey.put(String.format("%s_%s", "relax", "bothVoice"), relaxOption);
            optionsByKey.put(String.format("%s_%s", "relax", "femaleVoice"), relaxOption);
        }
    }

    public MutableLiveData<Answers> getAnswers() {
        return answers;
    }

    /**
     * Unmatched keys, such as those from "bothPurpose" or an unset purpose like "null_bothVoice",
     * return defaultOption.
     */
    public AudioItem getOption(String key) {
        AudioItem option = optionsByKey.get(key);
        return option == null ? defaultOption : option;
    }

    //选择目的
    public void selectPurpose(String purpose) {
        Optional<Answers> optional = Optional.ofNullable(answers.getValue());
        optional.ifPresent(answers -> {
            setPurpose(purpose, answers);
        });
    }

    //选择症状
    public void updateSymptom(String symptom, boolean coupon) {
        Optional<Answers> optional = Optional.ofNullable(answers.getValue());
        optional.ifPresent(answers -> {
            toggleSymptom(coupon, symptom, answers);
        });
    }


    private void setPurpose(String purpose, Answers answers) {
        answers.purpose = purpose;
        // Answers is mutated in place, so calling setValue with the same object is what notifies
        // observers; LiveData requires setValue on the main thread.
        this.answers.setValue(answers);
    }

    private void toggleSymptom(boolean coupon, String symptom, Answers answers) {
        // coupon true adds the symptom once, and a duplicate returns early without notifying;
        // coupon false removes the first matching entry and notifies even when nothing was
        // removed.
        if(coupon ){
            if(answers.symptoms.contains(symptom) ){
                return;
            }else {
                answers.symptoms.add(symptom);
            }
        }else {
            answers.symptoms.remove(symptom);

        }

        this.answers.setValue(answers);
    }




    //选择音色
    public void selectVoice(String voice) {
        Optional<Answers> optional = Optional.ofNullable(answers.getValue());
        optional.ifPresent(answers -> {
            setVoice(voice, answers);
        });
    }

    private void setVoice(String voice, Answers answers) {
        answers.voice = voice;
        this.answers.setValue(answers);
    }

    public void submitAnswers() {
        Optional<Answers> optional = Optional.ofNullable(answers.getValue());
        optional.ifPresent(answers -> {
            // Symptoms alone do not count as an answer: with purpose and voice both empty nothing
            // is sent.
            if (answers.isEmpty()) {
                com.socks.library.KLog.d("none answers");
                return;
            }

            // The result is only logged; a failure prints a stack trace and leaves the answers
            // untouched.
            ApiClient.getInstance(1).submitQuestionnaire(answers.toQuestionnaires())
                    .subscribe(response -> {
                        if (response.isSuccess()) {
                            com.socks.library.KLog.debug("answers success");
                        }
                    }, Throwable::printStackTrace);
        });
    }
}
