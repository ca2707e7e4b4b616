/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

/**
 * A status with a body of a content type.
 */
class Answer {

    final int status;
    final String contentType;
    final String body;

    Answer(int status, String contentType, String body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static Answer json(Object json) {
        return new Answer(200, "application/json; charset=UTF-8", json.toString());
    }

    static Answer text(int status, String text) {
        return new Answer(status, "text/plain; charset=UTF-8", text);
    }

    static Answer ok(String text) {
        return text(200, text);
    }
}
