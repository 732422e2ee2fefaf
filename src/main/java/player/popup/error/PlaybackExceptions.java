package player.popup.error;

import java.io.IOException;

/**
 * HTTP failures of a stream: the server answered with an error code, or with content that is not media.
 * BasePlayer drops a stream that fails so before it ever played.
 */
public class PlaybackExceptions {
    public static class HttpResponseException extends IOException {
    }

    public static class HttpContentTypeException extends IOException {
    }
}
