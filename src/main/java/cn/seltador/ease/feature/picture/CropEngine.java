package cn.seltador.ease.feature.picture;

/**
 * The picker's image loader for its crop step; it loads like {@link ImageEngine}.
 */
public class CropEngine extends ImageEngine {

    public static CropEngine create() {
        return new CropEngine();
    }
}
