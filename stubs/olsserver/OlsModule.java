package olsserver;

import java.io.IOException;

/** One service of the stand-in server: answers the requests below its path (or fixed host). */
public interface OlsModule {

    /** Answers one request; ex.api() is the path below the module. Unanswered means 404. */
    void serve(OlsExchange ex) throws IOException;
}
