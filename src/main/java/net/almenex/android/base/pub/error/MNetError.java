package net.almenex.android.base.pub.error;

/**
 * An ad error for the publisher: its message and code (3 no fill, 4 size, 5 internal).
 */
public final class MNetError {

    public final String message;
    public final int code;

    public MNetError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "MNetError{" + code + ", " + message + "}";
    }
}
