package unnamed;

import java.net.Socket;

/**
 * A client socket accepted by a server and waiting to be served.
 */
public class PendingConnection {
    public Socket socket;
    public int status;

    public PendingConnection(int status) {
        this.status = status;
    }
}
