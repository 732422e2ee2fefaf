package briroro;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource interceptors the MRAID web views share.
 */
public final class InterceptorRegistry {

    public static InterceptorRegistry instance;

    public final List<ResourceInterceptor> interceptors = new ArrayList<>();
}
