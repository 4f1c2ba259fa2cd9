// Stand-in for the mall site (a remote web site the app's mall tab shows, not available here): the
// backend stand-in serves its plain page, mall.html beside this class, at GET /mall (the app's
// setting R.string.mall_url).
package standin.backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class MallApi {
    static void register(BackendServer server) {
        try (InputStream in = MallApi.class.getResourceAsStream("mall.html")) {
            server.page("mall", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in: mall.html unreadable", e);
        }
    }
}
