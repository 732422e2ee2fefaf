/*
 * App description with version, bundle id, content, publisher, an ext map and a foreground flag;
 * AppBuilder only creates an empty App2 in a public field.
 */
package briroro;

import java.util.HashMap;
import java.util.Map;

public final class App2 {

    @JsonKey(name = "ver")
    public String version;
    @JsonKey(name = "bundle")
    public String bundleId;
    @JsonKey(name = "content")
    public Content content;
    @JsonKey(name = "publisher")
    public Publisher publisher;
    /**
     * Starts as an empty HashMap so code can add entries without a null check.
     */
    @JsonKey(name = "ext")
    public Map<String, Object> extras = new HashMap<>();
    @JsonKey(name = "foreground")
    public boolean foreground;

    public static final class AppBuilder {

        public App2 app = new App2();

    }
}
