/*
 * Turns mraid-scheme URLs from ad content into calls on an MraidListener. handle checks the
 * scheme, parses the command parameters through UrlParser, and dispatches on the "command" value,
 * converting numeric, boolean and enum parameters before the listener is called. The result's
 * first flag is false when the scheme is not mraid, parsing fails or a parameter cannot be
 * converted, and true once a command is read, even one the switch does not know; only "open" also
 * sets the second flag.
 */
package briroro;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

/**
 * MraidUrlHandler
 *
 * Its responsible for handling mraid tags and linking them with the corresponding listener
 */
public final class MraidUrlHandler implements UrlHandler {

    public MraidUrlHandler(final MraidListener listener) {
        this.listener = listener;
        this.parser = new UrlParser();
    }

    @Override
    public final UrlHandleResult handle(final Context context, final String url) {
        Uri uri = Uri.parse(url);
        // Any scheme other than mraid returns an unhandled result before the URL is parsed.
        if (!MnetUtils.containsString(new String[]{"mraid"}, uri.getScheme())) {
            return new UrlHandleResult(false, false);
        }

        Map<String, String> params;
        try {
            params = UrlParser.parseCommandUrl(url);
        } catch (CommandException ex) {
            DebugLog.logError(TAG, "Error in parsing url ", ex);
            return new UrlHandleResult(false, false);
        }

        String commandName = params.get("command");
        // A switch on a null String throws, so a missing command is rejected here first.
        if (commandName == null) {
            return new UrlHandleResult(false, false);
        }
        // Unknown command names match no case and fall through to the handled result at the end.
        switch (commandName) {

            case "playVideo":
                listener.onPlayVideo(params.get("url"));
                break;
            case "storePicture":
                listener.onStorePicture(params.get("url"));
                break;
            case "createCalendarEvent":
                listener.onCreateCalendarEvent(params.get("eventJSON"));
                break;
            // sms and tel both go to onOpenUrl with the "url" parameter, the same as open.
            case "sms":
                listener.onOpenUrl(params.get("url"));
                break;
            case "tel":
                listener.onOpenUrl(params.get("url"));
                break;
            case "expand":
                // Boolean.parseBoolean yields false for a missing value or any text other than
                // "true" in any case, so an absent flag means false.
                listener.onExpand(params.get("url"), Boolean.parseBoolean(params.get("shouldUseCustomClose")));
                break;
            case "close":
                listener.onClose();
                break;
            case "shouldUseCustomClose":
                listener.onUseCustomClose(Boolean.parseBoolean(params.get("shouldUseCustomClose")));
                break;
            case "resize": {
                int width;
                int height;
                int offsetX;
                int offsetY;
                ClosePosition closePosition;
                // Integer.parseInt throws NumberFormatException, a subclass of
                // IllegalArgumentException, for null or non-numeric text, so width=abc or a
                // missing offsetX ends the command here and onResize is never called.
                try {
                    width = Integer.parseInt(params.get("width"));
                    height = Integer.parseInt(params.get("height"));
                    offsetX = Integer.parseInt(params.get("offsetX"));
                    offsetY = Integer.parseInt(params.get("offsetY"));
                    closePosition = ClosePosition.fromString(params.get("customClosePosition"));
                } catch (IllegalArgumentException | NullPointerException ex) {
                    DebugLog.logError(TAG, "Error in parsing url ", ex);
                    return new UrlHandleResult(false, false);
                }
                listener.onResize(width,
                        height,
                        offsetX,
                        offsetY,
                        closePosition,
                        Boolean.parseBoolean(params.get("allowOffscreen"))
                );
                break;
            }
            case "setOrientationProperties": {
                Orientation orientation;
                try {
                    // Orientation.fromString throws NullPointerException when forceOrientation is
                    // missing and IllegalArgumentException for unknown text, so both are caught.
                    orientation = Orientation.fromString(params.get("forceOrientation"));
                } catch (IllegalArgumentException | NullPointerException ex) {
                    DebugLog.logError(TAG, "Error in parsing url ", ex);
                    return new UrlHandleResult(false, false);
                }
                listener.onOrientationChange(Boolean.parseBoolean(params.get("allowOrientationChange")),
                        orientation
                );
                break;
            }
            case "open":
                listener.onOpenUrl(params.get("url"));
                // The only command that returns true for the second flag.
                return new UrlHandleResult(true, true);
        }

        return new UrlHandleResult(true, false);
    }

    public UrlParser parser;
    public MraidListener listener;
    private static final String TAG = "##MraidUrlHandler";
}
