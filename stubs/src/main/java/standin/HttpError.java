/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

/**
 * An error answer: its status and a short plain-text message.
 */
class HttpError extends Exception {

    private static final long serialVersionUID = 1L;

    final int status;

    HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
