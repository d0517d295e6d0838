package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A game server peer for one client on 127.0.0.1:8086, speaking the frame format from its own side:
 * an int length, then the body, ChaCha20-ciphered in each direction after an encrypting key exchange.
 */
final class Server {
    /** A request as the server reads it. */
    static final class Request {
        int id;
        int userId;
        String firstUser;
        String secondUser;
        DataInputStream payload;
    }

    private final ServerSocket listener;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private Cipher fromClient;
    private Cipher toClient;

    Server() throws IOException {
        this.listener = new ServerSocket();
        this.listener.setReuseAddress(true);
        this.listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8086));
        this.listener.setSoTimeout(10000);
    }

    /** Waits for the client and reads its hello; a new connection starts in the clear. */
    Request accept() throws IOException {
        this.fromClient = this.toClient = null;
        this.socket = this.listener.accept();
        this.socket.setSoTimeout(10000);
        this.in = new DataInputStream(this.socket.getInputStream());
        this.out = new DataOutputStream(this.socket.getOutputStream());
        return this.next();
    }

    Request next() throws IOException {
        byte[] frame = new byte[this.in.readInt()];
        this.in.readFully(frame);
        if (this.fromClient != null) {
            frame = this.fromClient.update(frame);
        }
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame));
        Request request = new Request();
        request.id = body.readInt();
        request.userId = body.readInt();
        body.readInt();
        request.firstUser = user(body);
        request.secondUser = user(body);
        byte[] payload = new byte[body.readInt()];
        body.readFully(payload);
        request.payload = new DataInputStream(new ByteArrayInputStream(payload));
        return request;
    }

    /** Reads requests until one with the id comes. */
    Request next(int id) throws IOException {
        Request request = this.next();
        while (request.id != id) {
            request = this.next();
        }
        return request;
    }

    private static String user(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readInt() + ":" + in.readUTF() + ":" + in.readUTF() : null;
    }

    void send(int id, byte[] payload) throws IOException {
        this.send(id, (ChatMessage) null, null, payload);
    }

    /** Sends the key exchange with encryption on, and ciphers both ways from then on. */
    void keyExchange() throws Exception {
        byte[] key = new byte[32];
        byte[] iv = new byte[8];
        for (int i = 0; i < 32; i++) {
            key[i] = (byte) (3 * i + 1);
        }
        for (int i = 0; i < 8; i++) {
            iv[i] = (byte) (100 + i);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream payload = new DataOutputStream(bytes);
        payload.writeInt(0);
        payload.write(key, 0, 16);
        payload.write(iv);
        payload.write(key, 16, 16);
        payload.writeInt(1);
        this.send(1, bytes.toByteArray());
        this.fromClient = chacha(key, iv);
        this.toClient = chacha(key, iv);
    }

    private static Cipher chacha(byte[] key, byte[] iv) throws Exception {
        byte[] nonce = new byte[12];
        System.arraycopy(iv, 0, nonce, 4, 8);
        Cipher cipher = Cipher.getInstance("ChaCha20");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 0));
        return cipher;
    }

    /** A payload of ints, booleans and strings (UTF), in order. */
    static byte[] payload(Object... fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object field : fields) {
            if (field instanceof Integer) {
                out.writeInt((Integer) field);
            } else if (field instanceof Boolean) {
                out.writeBoolean((Boolean) field);
            } else {
                out.writeUTF((String) field);
            }
        }
        return bytes.toByteArray();
    }

    /** The game info of a player: the profile record, its user record inside. */
    static byte[] gameInfo(int id, String name, int status) throws IOException {
        return payload(id, 0, "", name, "", status, 1, "", id, name, "", 500, 10, 0, "", 0, 0);
    }

    /** Forgets what earlier runs kept, opens the peer and starts the phone on the login form. */
    static Server startPhone() throws IOException {
        Phone.wipe();
        Server server = new Server();
        Phone.start();
        return server;
    }

    /** Closes the peer, waits until the client has seen it go, and stops the phone. */
    void stopPhone() throws IOException {
        this.close();
        Phone.waitFor(() -> GameSession.connectionState == 0);
        Phone.stop();
    }

    /** Logs in from the login form as minh (1001), up to the game info that opens the city. */
    void logIn() throws Exception {
        Phone.fill("minh", "pw");
        Phone.press(Phone.FIRE);
        this.accept();
        this.keyExchange();
        this.next(11);
        this.send(2, gameInfo(1001, "minh", 1));
    }

    void close() throws IOException {
        if (this.socket != null) {
            this.socket.close();
        }
        this.listener.close();
    }

    /** Sends a packet with its user slots, each "id:name:data" as Request shows them, or null. */
    void send(int id, String first, String second, byte[] payload) throws IOException {
        this.send(id, toUser(first), toUser(second), payload);
    }

    private static ChatMessage toUser(String user) {
        if (user == null) {
            return null;
        }
        String[] parts = user.split(":", 3);
        return new ChatMessage(Integer.parseInt(parts[0]), parts[1], parts[2]);
    }

    /** Sends a packet with its user slots filled; a null user leaves its slot empty. */
    void send(int id, ChatMessage first, ChatMessage second, byte[] payload) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bytes);
        body.writeInt(id);
        for (ChatMessage user : new ChatMessage[] {first, second}) {
            body.writeBoolean(user != null);
            if (user != null) {
                user.writeTo(body);
            }
        }
        body.writeInt(payload.length);
        body.write(payload);
        byte[] frame = bytes.toByteArray();
        if (this.toClient != null) {
            frame = this.toClient.update(frame);
        }
        this.out.writeInt(frame.length);
        this.out.write(frame);
        this.out.flush();
    }

    /** Sends a packet whose first user slot holds a user: the room, table or player it comes from. */
    void sendFrom(int userId, String name, String data, int id, byte[] payload) throws IOException {
        this.send(id, new ChatMessage(userId, name, data), null, payload);
    }
}
