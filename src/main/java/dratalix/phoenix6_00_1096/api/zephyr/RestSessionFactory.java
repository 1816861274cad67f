package dratalix.phoenix6_00_1096.api.zephyr;

import dratalix.phoenix6_00_1096.api.RequestPool;
import dratalix.phoenix6_00_1096.api.RestSession;
import dratalix.phoenix6_00_1096.api.Session;

public class RestSessionFactory extends RequestPool {
    /**
     * Creates a driver session and authenticates it.
     *
     * @param session A session object.
     *
     * @return A session object.
     */
    protected RestDriverSession createDriverSession(RestSession session) {
        // Sessions are authenticated right after construction, so any session this factory returns
        // has already resolved its base URI.
        RestDriverSession driverSession = new RestDriverSession(session);
        driverSession.attachContext(session);

        return driverSession;
    }

    @Override
    protected void release(RestSession session) {

    }

    @Override
    protected Session createSession(RestSession session) {
        return createDriverSession(session);
    }
}
