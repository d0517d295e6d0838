/*
 * Keeps one socket connection to the game server, shared through a static instance. connect builds
 * it on first use. When reconnect is true, connect closes the old connection's streams and opens a
 * new one. The constructor starts a ReceiverThread that feeds a MessageHandler and a SenderThread
 * that writes the output stream. start then sends the login packet and schedules a heartbeat, and
 * the send methods stamp each Request with the session token before handing it to the sender
 * thread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class ServerConnection {

        private static ServerConnection instance;

        /**
         * Opened in the field initializer, so a failed open throws IOException out of the
         * constructor before any thread starts.
         */
        private SocketConnection socket = (SocketConnection) Connector.open("socket://" + ServerConfig.serverHost + ":" + "8086");

        private DataOutputStream output;

        private DataInputStream input;

        /**
         * Static, so each new connection overwrites the thread references left by the previous
         * one.
         */
        private static ReceiverThread receiverThread;

        private static SenderThread senderThread;

        private MessageHandler handler;

        /** Set when the connection is closed to make way for a new one. */
        volatile boolean closed;

        private static final int HEARTBEAT_MS = 30000;

        private Timer heartbeat;

        public static ServerConnection getInstance() {
            return instance;
        }

        /**
         * Without reconnect, an existing instance is returned unchanged. With reconnect, the old
         * streams are closed while holding that instance's lock. If the new constructor throws,
         * instance is left null.
         */
        public static ServerConnection connect(boolean reconnect) throws IOException {
            if (instance == null) {
                instance = new ServerConnection();
                instance.start();
            } else if (reconnect) {
                synchronized (instance) {
                    if (instance != null) {
                        instance.closeStreams();
                        instance = null;
                    }
                    instance = new ServerConnection();
                    instance.start();
                }
            }
            return instance;
        }

        private ServerConnection() throws IOException {
            // MIDP option 0 is DELAY and 2 is KEEPALIVE, so this turns off send delay and turns
            // keep-alive on.
            this.socket.setSocketOption((byte) 0, 0);
            this.socket.setSocketOption((byte) 2, 1);
            this.output = this.socket.openDataOutputStream();
            this.input = this.socket.openDataInputStream();
            this.handler = new MessageHandler();
            (receiverThread = new ReceiverThread(this.input, this.handler)).start();
            receiverThread.connection = this;
            (senderThread = new SenderThread(this.output)).start();
            GameSession.disconnected = false;
        }

        /**
         * Marks the session connected and in the clear, sends the hello, and keeps sending a
         * heartbeat while this is the connection in use.
         */
        private void start() {
            GameSession.connectionState = 1;
            GameSession.encrypted = false;
            this.handler.sendLoginPacket();
            this.heartbeat = new Timer();
            // java.util.Timer periods are in milliseconds, so the heartbeat first runs after 30
            // seconds and then every 30 seconds.
            this.heartbeat.schedule(new TimerTask() {
                public void run() {
                    // Once connect or disconnect has replaced or cleared instance, the timer
                    // cancels itself instead of sending.
                    if (instance != ServerConnection.this) {
                        ServerConnection.this.heartbeat.cancel();
                    } else {
                        ServerConnection.this.handler.sendHeartbeat();
                    }
                }
            }, HEARTBEAT_MS, HEARTBEAT_MS);
        }

        /**
         * Clears instance before closing, so getInstance returns null even if close throws. The
         * socket and then its streams are closed here.
         */
        public final void disconnect() {
            try {
                instance = null;
                this.socket.close();
                this.input.close();
                this.output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Each close is tried separately so that one failure does not skip the rest. The fields
         * are then nulled.
         */
        private synchronized void closeStreams() {
            this.closed = true;
            try {
                if (this.socket != null) {
                    try {
                        this.socket.close();
                    } catch (IOException e) {
                    }
                }

                if (this.input != null) {
                    try {
                        this.input.close();
                    } catch (IOException e) {
                    }
                }

                if (this.output != null) {
                    try {
                        this.output.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e) {
            }

            try {
                this.socket = null;
                this.input = null;
                this.output = null;
            } catch (Exception e) {
            }

        }

        /**
         * Both this and sendRequestAsync lock this connection, but they send through the static
         * senderThread, which belongs to the most recently built connection.
         */
        public final synchronized void sendRequest(int id, byte[] data, ChatMessage first, ChatMessage second) {
            Request request;
            (request = new Request(id, GameSession.userId, first, second)).setPayload(data);
            request.setToken(GameSession.token);
            senderThread.send(request);
        }

        public final synchronized void sendRequestAsync(int id, byte[] data, ChatMessage first, ChatMessage second) {
            Request request;
            (request = new Request(id, GameSession.userId, first, second)).setPayload(data);
            request.setToken(GameSession.token);
            senderThread.sendAsync(request);
        }

        /**
         * The payload is two zero bytes. finish() runs after both users are attached.
         */
        public final synchronized void sendNamedRequest(int id, int mode, String name, ChatMessage first, ChatMessage second) {
            NamedRequest request;
            (request = new NamedRequest(id, 7, name)).setPayload(new byte[2]);
            request.setToken(GameSession.token);
            request.setFirstUser(first);
            request.setSecondUser(second);
            request.finish();
            senderThread.send(request);
        }

        public final synchronized void sendTextRequest(int id, String text, ChatMessage first, ChatMessage second) {
            Request request;
            (request = new TextRequest(2, GameSession.userId, text, null, null)).setToken(GameSession.token);
            request.setFirstUser(first);
            request.setSecondUser(second);
            senderThread.send(request);
        }

        public final synchronized void sendTextRequestAsync(int id, String text, ChatMessage first, ChatMessage second) {
            Request request;
            (request = new TextRequest(0, GameSession.userId, text, null, null)).setToken(GameSession.token);
            request.setFirstUser(first);
            request.setSecondUser(second);
            senderThread.sendAsync(request);
        }


    }
