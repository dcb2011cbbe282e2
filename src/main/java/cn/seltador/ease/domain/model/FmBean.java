/*
 * Defines radio channels as name and tag-code pairs, with seven predefined channels collected in
 * defaultFmList in a fixed order by the static block. Equality and hashing use both name and
 * tagCode, and getIdentity builds a string from that hash, so equal beans share an identity.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FmBean implements Serializable , Cloneable {

    private static final long serialVersionUID = -7773793267777260676L;
    public static final  String TYPE_SLEEP = "sleepAid";
    public static final  String TYPE_RELAX = "relax";

    /**
     * The constructor takes the name first, then the tagCode, the reverse of the field order
     * below.
     */
    public static final FmBean FmRecommend = new FmBean("推荐电台", "fmRecommend");
    public static final FmBean FmStory = new FmBean("催眠引导", "fmHypnosis");
    public static final FmBean FmSleepMeditation = new FmBean("助眠冥想", "fmSleepMeditation");
    public static final FmBean FmMusic = new FmBean("音乐", "fmMusic");
    public static final FmBean FmWhiteNoise = new FmBean("白噪音", "fmWhiteNoise");
    public static final FmBean FmRecentPlay = new FmBean("最近播放", "localRecent");
    public static final FmBean FmPlaylist = new FmBean("我的收藏", "localFavor");
    /**
     * Holds the same instances as the constants above, so changing a field of one also changes the
     * list entry.
     */
    public static final List<FmBean> defaultFmList = new ArrayList<>();
    static {
        defaultFmList.add(FmRecommend);
        defaultFmList.add(FmStory);
        defaultFmList.add(FmSleepMeditation);
        defaultFmList.add(FmMusic);
        defaultFmList.add(FmWhiteNoise);
        defaultFmList.add(FmRecentPlay);
        defaultFmList.add(FmPlaylist);
    }

    public String tagCode;
    public String name;

    public FmBean(String name, String tagCode) {
        this.tagCode = tagCode;
        this.name = name;
    }

    public String getIdentity() {
        // Two beans with the same name and tagCode, such as a fresh copy of FmMusic, give the same
        // string.
        return "fm" + hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FmBean fmBean = (FmBean) o;
        return Objects.equals(tagCode, fmBean.tagCode) && Objects.equals(name, fmBean.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, tagCode);
    }

}
