package stubs.server;

import org.junit.rules.ExternalResource;

/**
 * Starts ApiServer on a free port for a test class and points the app's HTTP at it.
 */
public class ServerRule extends ExternalResource {
    public ApiServer server;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(0);
        System.setProperty("newsvideo.server", server.baseUrl());
    }

    @Override
    protected void after() {
        System.clearProperty("newsvideo.server");
        server.stop();
    }
}
