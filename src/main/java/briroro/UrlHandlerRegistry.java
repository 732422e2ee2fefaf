/*
 * Lazily created holder of the default handlers: the browser handler as the sole internal one, and
 * the maps, Play Store and phone handlers as external ones, in that order.
 */
package briroro;

import java.util.ArrayList;
import java.util.List;

public final class UrlHandlerRegistry {

    public static UrlHandlerRegistry instance;

    /**
     * Builders copy the current contents of these lists when addInternalHandlers or
     * addExternalHandlers runs, so later changes do not reach those Builders.
     */
    public List<UrlHandler> internalHandlers;
    public List<UrlHandler> externalHandlers;

    public UrlHandlerRegistry() {
        internalHandlers = new ArrayList<UrlHandler>();
        externalHandlers = new ArrayList<UrlHandler>();

        //Setup the handlers
        internalHandlers.add(new BrowserUrlHandler());        //Always open on browser

        externalHandlers.add(new MapsUrlHandler());
        externalHandlers.add(new PlayStoreUrlHandler());
        externalHandlers.add(new PhoneUrlHandler());
    }

    public static UrlHandlerRegistry getInstance() {
        if (instance == null) {
            instance = new UrlHandlerRegistry();
        }
        return instance;
    }

}
