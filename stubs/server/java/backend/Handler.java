// Stands in for the shop's backend: one endpoint /app/<name>.php of the backend stand-in.
package backend;

/** Answers one request with the body the app's caller parses. */
public interface Handler {
    String handle(Req r) throws Exception;
}
