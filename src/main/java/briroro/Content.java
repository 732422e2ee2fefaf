/*
 * Holds the content an ad appears beside, with JSON key names fixed by the JsonKey annotations.
 */
package briroro;

/**
 * The page or content an ad is shown beside, sent as "app.content".
 */
public final class Content {
    @JsonKey(name = "id")
    public String id;
    @JsonKey(name = "details")
    public Details details;
    @JsonKey(name = "ad_slot_name")
    public String adSlotName;

    public static final class Details {
        @JsonKey(name = "id")
        public String id;
        @JsonKey(name = "url")
        public String url;
    }

    public Content(String id, String url) {
        this.id = id;
        // Details exists only when a URL is given, and then repeats the content id; getUrl returns
        // null otherwise.
        if (url != null) {
            details = new Details();
            details.id = id;
            details.url = url;
        }
    }

    public String getUrl() {
        return details != null ? details.url : null;
    }
}
