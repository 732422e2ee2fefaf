/*
 * Owns one MRAID ad placement. The constructor builds an MraidWebView and gives its WebView an
 * HtmlWebViewClient from the shared factory, carrying the URL handlers and resource interceptors.
 * One MraidBridgeHandler, which refers back to the controller weakly, is handed to both. Every
 * script sent to the ad goes through executeJs, which does nothing once the view is gone. The
 * first page load reports onAdLoaded, injects the supported features and fires the MRAID ready
 * event; later loads only swap visibility. destroy stops loading and clears view.
 */
package briroro;

import org.json.JSONObject;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;

import java.util.List;

/**
 * Controller for managing the MRAID placement. Mediates interaction between the
 * view {@link MraidWebView} and bridging layer {@link MraidBridgeHandler}.
 */
public final class MraidController {
    public Context context;
    public MraidWebView view;
    public List<UrlHandler> urlHandlers;
    public AdEventCallback callback;
    public PlacementType placementType;
    public boolean loading;
    public List<ResourceInterceptor> urlFilters;
    /**
     * False until the first onPageLoaded. Once true, later page loads skip the loaded callback,
     * feature injection and ready event.
     */
    public boolean ready;
    public MraidListener listener;

    public MraidController(Context context,
                    PlacementType placementType,
                    List<UrlHandler> urlHandlers,
                    List<ResourceInterceptor> urlFilters,
                    @Nullable AdEventCallback callback,
                    MraidListener listener) {
        this.context = context;
        this.placementType = placementType;
        this.urlHandlers = urlHandlers;
        this.urlFilters = urlFilters;
        this.callback = callback;
        this.listener = listener;

        loading = false;

        // The same handler is passed to both the view and the web view client, so page and bridge
        // events from either reach this controller.
        MraidBridgeHandler bridgeHandler = new MraidBridgeHandler(this);
        view = new MraidWebView(this.context, this.urlHandlers, bridgeHandler);
        HtmlWebViewClient webViewClient =
                (HtmlWebViewClient) WebClientFactoryProvider.
                        getWebClientFactory().
                        createWebViewClient(true, this.urlHandlers, bridgeHandler);
        // The cast requires the factory to return an HtmlWebViewClient. The controller's
        // interceptor list is assigned by reference.
        webViewClient.resourceInterceptors = this.urlFilters;

        view.webView.setWebViewClient(webViewClient);
        view.visibilityListener = new MraidWebView.VisibilityListener() {
            @Override
            public void onVisibilityChange(boolean isVisible) {
                // The listener field is read at event time, so a later replacement takes effect,
                // and a null listener drops the event.
                MraidListener listener = MraidController.this.listener;
                if (listener != null) listener.onViewableChange(isVisible);
            }
        };
    }

    @Nullable
    public WebView getWebView() {
        if (view == null) {
            return null;
        }

        return view.webView;
    }

    /**
     * The script is appended as given after the javascript: prefix, so callers quote string values
     * themselves, as fireError does. Calls before the web view exists or after destroy are
     * dropped.
     */
    public void executeJs(String script) {
        if (view == null || view.webView == null) return;
        view.webView.loadUrl("javascript:" + script);
    }

    /**
     * JSONObject.quote turns each argument into a string literal, so a message containing a quote
     * or newline cannot end the string early.
     */
    public void fireError(@NonNull String action, @NonNull String error) {
        // The script's fireErrorEvent takes the message first, then the action, both as strings.
        executeJs("mraid.fireErrorEvent(" + JSONObject.quote(error) + ", " + JSONObject.quote(action) + ")");
    }

    /**
     * Sends four MRAID values, each scaled by scaleRectToDips. frame sets the screen size,
     * bounds the max size, displayFrame the current position and clipRect the default position.
     */
    public void updatePlacement(RectSet rectSet) {
        // All four calls form one script run by a single loadUrl, in the order screen size, max
        // size, current position, default position.
        final StringBuilder script = new StringBuilder();
        script.append("mraid.setScreenSize(").append(
                MnetUtils.rectSizeString(MnetUtils.scaleRectToDips(context, rectSet.frame)))
                .append(");");

        script.append("mraid.setMaxSize(").append(
                MnetUtils.rectSizeString(MnetUtils.scaleRectToDips(context, rectSet.bounds)))
                .append(");");

        script.append("mraid.setCurrentPosition(").append(
                MnetUtils.rectString(MnetUtils.scaleRectToDips(context, rectSet.displayFrame)))
                .append(");");

        script.append("mraid.setDefaultPosition(").append(
                MnetUtils.rectString(MnetUtils.scaleRectToDips(context, rectSet.clipRect)))
                .append(")");

        executeJs(script.toString());
    }


    public void fireStateChange(MraidState state) {
        // JS state names are lower case
        String stateName = state.name().toLowerCase();
        // For example, a constant named DEFAULT would be sent as
        // mraid.fireStateChangeEvent("default").
        executeJs("mraid.fireStateChangeEvent(\"" + stateName + "\")");
    }

    public void fireViewableChange(boolean isVisible) {
        // The boolean is written as a JavaScript literal, e.g.
        // mraid.fireViewableChangeEvent(true).
        executeJs("mraid.fireViewableChangeEvent(" + isVisible + ")");
    }

    public void injectSupports() {
        // Each feature is reported true only when its key is present in supportedFeatures; the
        // map's values are not read.
        SupportedFeatures features = SupportedFeatures.getInstance();

        executeJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.CALENDAR, "
                + features.supportedFeatures.containsKey("calendar") + ");");

        executeJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.INLINE_VIDEO, "
                + features.supportedFeatures.containsKey("inline_video") + ");");

        executeJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.SMS, "
                + features.supportedFeatures.containsKey("sms") + ");");

        // Storing pictures also needs the external storage write permission
        executeJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.STORE_PICTURE, "

                + (features.supportedFeatures.containsKey("store_picture")
                &&
                PermissionChecker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                + ");");

        executeJs("mraid.setSupports(mraid.SUPPORTED_FEATURES.TEL, "
                + features.supportedFeatures.containsKey("tel") + ");");

    }

    /**
     * Afterwards executeJs and getWebView become no-ops, and the bridge's page load and start
     * handlers return early.
     */
    public void destroy() {
        loading = false;

        WebView internalWebView = view.webView;
        if (internalWebView != null) internalWebView.stopLoading();

        view = null;
    }

    public static final class MraidBridgeHandler implements JsBridgeListener, WebPageListener {
        /**
         * Held weakly so the bridge does not keep the controller alive. Each event goes through
         * withReference, with onCleared covering the case where the controller is gone.
         */
        public WeakHolder<MraidController> weakOwner;

        public MraidBridgeHandler(MraidController owner) {
            weakOwner = new WeakHolder<>(owner);
        }

        @Override
        public void onPageLoaded(final String label) {
            weakOwner.withReference(new ActionCallback<MraidController>() {
                @Override
                public void onAvailable(MraidController owner) {
                    if (owner.view == null) return;

                    if (!owner.ready) {
                        AdEventCallback callback = owner.callback;
                        if (callback != null) callback.onAdLoaded();
                        owner.ready = true;
                        owner.injectSupports();
                        owner.executeJs("mraid.fireReadyEvent();");
                    }
                    owner.view.setLoadingVisibility(View.INVISIBLE);
                    owner.view.setWebViewVisibility(View.VISIBLE);
                    owner.view.label = label;
                }

                @Override
                public void onCleared() {
                    // Do nothing
                }
            });
        }

        @Override
        public void onPageStarted(String label) {
            weakOwner.withReference(new ActionCallback<MraidController>() {
                @Override
                public void onAvailable(MraidController owner) {
                    if (owner.view == null) return;
                    owner.view.setWebViewVisibility(View.INVISIBLE);
                }

                @Override
                public void onCleared() {
                    // Do nothing here
                }
            });
        }

        @Override
        public void onPageClicked(final String js) {
            weakOwner.withReference(new ActionCallback<MraidController>() {
                @Override
                public void onAvailable(MraidController owner) {
                    AdEventCallback callback = owner.callback;
                    if (callback == null) return;
                    callback.onAdClicked(js);
                }

                @Override
                public void onCleared() {
                    // Do nothing when owner is gone
                }
            });
        }

        @Override
        public void onProgressChanged(int progress) {
            // Do nothing here
        }
    }
}
