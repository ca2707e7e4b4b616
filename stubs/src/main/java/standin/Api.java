/*
 * Stand-in for the platform server: not the real server.
 */
package standin;

/**
 * One area of the stand-in's REST surface.
 */
interface Api {

    Answer handle(Request request) throws HttpError;
}
