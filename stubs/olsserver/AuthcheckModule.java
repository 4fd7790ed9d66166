package olsserver;

import java.io.IOException;

/**
 * The application-key (licence) check (svr_authcheck, ak_check.php). A licence server can't be
 * had and none is passed: every key is refused, and the program keeps the type it had (none).
 */
public class AuthcheckModule implements OlsModule {

    @Override
    public void serve(OlsExchange ex) throws IOException {
        if (ex.api().equals("ak_check.php")) {
            ex.result(403, "key not authorized");
        }
    }
}
