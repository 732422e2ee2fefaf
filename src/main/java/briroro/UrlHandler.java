/*
 * Contract for handlers that try to act on a URL string, plus a Builder that collects handlers one
 * at a time or from the registry's internal and external lists.
 */
package briroro;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public interface UrlHandler {


    public UrlHandleResult handle(Context context, String urlString);


    final class Builder {
        public List<UrlHandler> handlers = new ArrayList<UrlHandler>();

        public final Builder addHandler(UrlHandler handler) {
            handlers.add(handler);
            return this;
        }

        public final Builder addInternalHandlers() {
            // Adds the registry's shared handler instances in list order, so calling this twice
            // adds each handler twice.
            handlers.addAll(UrlHandlerRegistry.getInstance().internalHandlers);
            return this;
        }

        public final Builder addExternalHandlers() {
            handlers.addAll(UrlHandlerRegistry.getInstance().externalHandlers);
            return this;
        }


    }
}
