package briroro;

/**
 * A bid's ad type ("adtype") to the type of the controller that renders it: banner 1, mraid 2,
 * video 3, rewarded 5, responsive 6; anything else 0, which no controller serves.
 */
public final class AdTypeMapper {

    public static int map(String adType) {
        if (adType == null) {
            return 0;
        }
        switch (adType) {
            case "banner": return 1;
            case "mraid": return 2;
            case "video": return 3;
            case "rewarded": return 5;
            case "responsive": return 6;
            default: return 0;
        }
    }
}
