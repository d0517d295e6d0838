/*
 * Requests reach the socket through write, either on the caller's thread (send) or on this thread,
 * which takes queued requests from sendAsync first-in first-out. Both paths lock the stream, so a
 * length and its bytes are never split by another write. The thread must be started for queued
 * requests to go out.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes the requests of one connection. send writes at once; sendAsync queues for this thread.
 * Each request goes out as an int length and its bytes, ciphered once the key exchange turns
 * encryption on.
 */
public class SenderThread extends Thread {
    private final DataOutputStream out;
    private final Vector queue = new Vector();

    public SenderThread(DataOutputStream out) {
        this.out = out;
    }

    public void send(Request request) {
        try {
            this.write(request);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sendAsync(Request request) {
        synchronized (this.queue) {
            this.queue.addElement(request);
            this.queue.notify();
        }
    }

    private void write(Request request) throws IOException {
        byte[] bytes = request.toBytes();
        synchronized (this.out) {
            if (GameSession.encrypted) {
                // The bytes are ciphered in place before their length is written.
                CipherHolder.cipher.process(bytes, 0, bytes.length);
            }
            this.out.writeInt(bytes.length);
            this.out.write(bytes);
            this.out.flush();
        }
    }

    public void run() {
        while (true) {
            Request request;
            synchronized (this.queue) {
                // Waiting in a loop rechecks the queue after every wake-up, spurious ones
                // included.
                while (this.queue.isEmpty()) {
                    try {
                        this.queue.wait();
                    } catch (InterruptedException e) {
                        // Interrupting ends the thread, and requests still queued stay unsent.
                        return;
                    }
                }
                request = (Request) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            try {
                this.write(request);
            } catch (IOException e) {
                // A failed write ends the thread, whereas send only prints the error.
                return;
            }
        }
    }
}
