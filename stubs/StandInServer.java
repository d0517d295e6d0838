/*
 * StandInServer: a stand-in for the game server, so that the client can run without it.
 * It is NOT the real server. It keeps no accounts and no game state: it prints every request it
 * receives and answers only with the packets its script lists, nothing else.
 *
 * Run (Java 17, single-file source launch, no build):
 *
 *     java stubs/StandInServer.java stubs/default.script [port]
 *
 * It listens on 127.0.0.1 only, port 8086 unless a port is given. Any number of clients, a thread
 * each; it runs until stopped (Ctrl-C).
 *
 * Wire protocol (big-endian java.io.DataOutput encodings, both directions):
 *   frame    = int length, then length bytes of body (the body is ciphered once encryption is on)
 *   request  = int id, int userId, int token, user first, user second, int payloadLength, payload
 *   packet   = int id, user first, user second, int payloadLength, payload
 *   user     = boolean present, and if present: int id, UTF name, UTF data
 *   Packet 1 is the key exchange: payload int count + count ints, 16 bytes key[0..15], 8 bytes IV,
 *   16 bytes key[16..31], int encrypted. After the server sends one with encrypted == 1, the next
 *   frames in both directions are XORed with ChaCha20 (32-byte key, 8-byte IV, block counter from
 *   0, one keystream per direction that continues across frames); one with encrypted == 0 stops
 *   that. A new connection starts in the clear. The client's first request is the hello, id 10.
 *
 * Script format (plain text, UTF-8):
 *
 *   # comment lines and blank lines are ignored; '#' outside quotes starts a comment
 *   connect                 # packets sent as soon as a client connects
 *     <packet line>
 *   on <request id>         # packets sent, in order, each time that request id arrives
 *     <packet line>
 *
 * A packet line is <packet id> followed by any of these words, in the order the payload has them:
 *   user <id> "<name>" "<data>"   at most two; they fill the packet's two user slots in order
 *                                 (they are not part of the payload)
 *   int <n>                       4-byte int
 *   float <x>                     4-byte float (writeFloat), e.g. 120.5
 *   bool true|false               1 byte
 *   string "<text>"               writeUTF; the quotes are required; \" and \\ are the escapes
 *   file <path>                   the file's raw bytes; the path is relative to the script's folder
 *                                 (quote it if it has spaces)
 * Each section (connect, or on N for one N) may appear once. Indenting is optional. Any other word,
 * a bad number, a missing file or a malformed key exchange (packet 1) is reported with its line
 * number at start-up, and the server does not start.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    static final int DEFAULT_PORT = 8086;
    static final int MAX_FRAME = 16 * 1024 * 1024;

    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java stubs/StandInServer.java <script> [port]");
            System.exit(2);
        }
        int port = DEFAULT_PORT;
        if (args.length == 2) {
            try {
                port = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                port = -1;
            }
            if (port < 1 || port > 65535) {
                System.err.println("bad port: " + args[1]);
                System.exit(2);
            }
        }
        Script script;
        try {
            script = Script.load(Path.of(args[0]));
        } catch (ScriptException e) {
            System.err.println("script error: " + e.getMessage());
            System.exit(1);
            return;
        }
        ServerSocket server;
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            System.err.println("cannot listen on 127.0.0.1:" + port + ": " + e.getMessage());
            System.exit(1);
            return;
        }
        log("stand-in game server (not the real server) on 127.0.0.1:" + port + ", script " + args[0]
                + " (" + script.answers.size() + " request ids answered, "
                + script.onConnect.size() + " packets on connect)");
        AtomicInteger clients = new AtomicInteger();
        while (true) {
            Socket socket = server.accept();
            int number = clients.incrementAndGet();
            Thread thread = new Thread(() -> new Client(number, socket, script).run(), "client-" + number);
            thread.setDaemon(true);
            thread.start();
        }
    }

    static synchronized void log(String text) {
        System.out.println(text);
        System.out.flush();
    }

    // ---------------------------------------------------------------- one client connection

    static final class Client {
        final int number;
        final Socket socket;
        final Script script;
        final String name;
        Cipher in;   // client -> server keystream, null while in the clear
        Cipher out;  // server -> client keystream, null while in the clear

        Client(int number, Socket socket, Script script) {
            this.number = number;
            this.socket = socket;
            this.script = script;
            this.name = "[client " + number + " " + socket.getRemoteSocketAddress() + "]";
        }

        void run() {
            log(name + " connected");
            try (Socket s = socket) {
                DataInputStream input = new DataInputStream(s.getInputStream());
                OutputStream output = s.getOutputStream();
                send(output, script.onConnect, "connect");
                while (true) {
                    int length;
                    try {
                        length = input.readInt();
                    } catch (EOFException e) {
                        break;
                    }
                    if (length < 0 || length > MAX_FRAME) {
                        log(name + " bad frame length " + length + ", closing");
                        break;
                    }
                    byte[] body = new byte[length];
                    input.readFully(body);
                    if (in != null) {
                        body = in.update(body);
                    }
                    int id = describeRequest(body);
                    List<Packet> answer = script.answers.get(id);
                    if (answer != null) {
                        send(output, answer, "on " + id);
                    }
                }
                log(name + " disconnected");
            } catch (IOException e) {
                log(name + " connection ended: " + e.getMessage());
            } catch (RuntimeException | GeneralSecurityException e) {
                log(name + " error, closing: " + e);
            }
        }

        void send(OutputStream output, List<Packet> packets, String why) throws IOException, GeneralSecurityException {
            for (Packet packet : packets) {
                byte[] body = packet.body;
                byte[] wire = out != null ? out.update(body) : body;
                ByteBuffer frame = ByteBuffer.allocate(4 + wire.length).putInt(wire.length).put(wire);
                output.write(frame.array());
                output.flush();
                String line = name + " -> packet " + packet.id + " (" + packet.payloadLength
                        + "-byte payload, " + why + ", script line " + packet.line + ")";
                if (packet.keyExchange != null) {
                    KeyExchange k = packet.keyExchange;
                    if (k.encrypted) {
                        in = chacha(k.key, k.iv, Cipher.DECRYPT_MODE);
                        out = chacha(k.key, k.iv, Cipher.ENCRYPT_MODE);
                        line += "; ChaCha20 on in both directions from the next frame";
                    } else {
                        in = null;
                        out = null;
                        line += "; ciphering off from the next frame";
                    }
                }
                log(line);
            }
        }

        /** Prints one request; returns its id, or -1 if it is malformed. */
        int describeRequest(byte[] body) {
            StringBuilder text = new StringBuilder();
            int id = -1;
            try {
                DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(body));
                id = data.readInt();
                int userId = data.readInt();
                int token = data.readInt();
                String first = readUser(data);
                String second = readUser(data);
                int payloadLength = data.readInt();
                if (payloadLength < 0 || payloadLength > data.available()) {
                    throw new EOFException("payload length " + payloadLength + " but " + data.available() + " bytes left");
                }
                byte[] payload = new byte[payloadLength];
                data.readFully(payload);
                text.append(name).append(" request ").append(id)
                        .append("  userId=").append(userId).append(" token=").append(token).append('\n');
                text.append("    user 1: ").append(first).append('\n');
                text.append("    user 2: ").append(second).append('\n');
                text.append("    payload (").append(payloadLength).append(" bytes): ");
                String chat = id == 2 ? describeChat(payload) : null;
                text.append(chat != null ? chat : describePayload(payload));
                if (data.available() > 0) {
                    text.append("\n    (").append(data.available()).append(" extra bytes after the payload)");
                }
                if (!script.answers.containsKey(id)) {
                    text.append("\n    (no answer in the script)");
                }
            } catch (IOException e) {
                id = -1; // not answered
                text.setLength(0);
                text.append(name).append(" malformed request, not answered (")
                        .append(e.getMessage() != null ? e.getMessage() : "too short").append("), ")
                        .append(body.length).append(" bytes: ").append(hex(body, 0, body.length));
            }
            log(text.toString());
            return id;
        }
    }

    static String readUser(DataInputStream data) throws IOException {
        if (!data.readBoolean()) {
            return "-";
        }
        int id = data.readInt();
        String userName = data.readUTF();
        String userData = data.readUTF();
        return "id=" + id + " name=" + quote(userName) + " data=" + quote(userData);
    }

    static String describeChat(byte[] payload) {
        try {
            DataInputStream data = new DataInputStream(new java.io.ByteArrayInputStream(payload));
            int mode = data.readInt();
            String message = data.readUTF();
            if (data.available() != 0) {
                return null;
            }
            return "chat mode=" + mode + " text=" + quote(message);
        } catch (IOException e) {
            return null;
        }
    }

    /** The payload read as ints and strings where it can; hex for what is left. */
    static String describePayload(byte[] p) {
        StringBuilder text = new StringBuilder();
        int at = 0;
        while (at < p.length) {
            int left = p.length - at;
            String string = null;
            if (left >= 2) {
                int length = ((p[at] & 0xFF) << 8) | (p[at + 1] & 0xFF);
                if (length > 0 && length <= left - 2) {
                    string = readableUtf(p, at, length);
                    if (string != null) {
                        text.append(quote(string)).append(' ');
                        at += 2 + length;
                        continue;
                    }
                }
            }
            if (left >= 4) {
                text.append(ByteBuffer.wrap(p, at, 4).getInt()).append(' ');
                at += 4;
            } else {
                text.append("0x").append(hex(p, at, left)).append(' ');
                at = p.length;
            }
        }
        return text.length() == 0 ? "(empty)" : text.toString().trim();
    }

    /** The UTF string (writeUTF form) whose 2-byte length is at p[at], or null if not readable text. */
    static String readableUtf(byte[] p, int at, int length) {
        try {
            String s = new DataInputStream(new java.io.ByteArrayInputStream(p, at, 2 + length)).readUTF();
            for (int i = 0; i < s.length(); i++) {
                if (Character.isISOControl(s.charAt(i))) {
                    return null;
                }
            }
            return s;
        } catch (IOException e) {
            return null;
        }
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static String hex(byte[] bytes, int from, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            text.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return text.toString();
    }

    /** ChaCha20 with a 64-bit nonce (the IV) and a block counter from 0: nonce = 4 zero bytes + IV. */
    static Cipher chacha(byte[] key, byte[] iv, int mode) throws GeneralSecurityException {
        byte[] nonce = new byte[12];
        System.arraycopy(iv, 0, nonce, 4, 8);
        Cipher cipher = Cipher.getInstance("ChaCha20");
        cipher.init(mode, new SecretKeySpec(key, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 0));
        return cipher;
    }

    // ---------------------------------------------------------------- the script

    static final class ScriptException extends Exception {
        ScriptException(String message) {
            super(message);
        }
    }

    static final class KeyExchange {
        final byte[] key = new byte[32];
        final byte[] iv = new byte[8];
        boolean encrypted;
    }

    static final class Packet {
        int id;
        int line;
        int payloadLength;
        byte[] body;
        KeyExchange keyExchange;
    }

    static final class Script {
        final List<Packet> onConnect = new ArrayList<>();
        final Map<Integer, List<Packet>> answers = new HashMap<>();

        static Script load(Path file) throws ScriptException {
            List<String> lines;
            try {
                lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new ScriptException("cannot read " + file + ": " + e);
            }
            Path folder = file.toAbsolutePath().getParent();
            Script script = new Script();
            List<Packet> section = null;
            boolean sawConnect = false;
            for (int n = 1; n <= lines.size(); n++) {
                String where = file + ":" + n + ": ";
                List<String> words;
                try {
                    words = split(lines.get(n - 1));
                } catch (ScriptException e) {
                    throw new ScriptException(where + e.getMessage());
                }
                if (words.isEmpty()) {
                    continue;
                }
                String first = words.get(0);
                if (first.equals("connect")) {
                    if (words.size() != 1) {
                        throw new ScriptException(where + "'connect' takes nothing after it");
                    }
                    if (sawConnect) {
                        throw new ScriptException(where + "a second 'connect' section");
                    }
                    sawConnect = true;
                    section = script.onConnect;
                } else if (first.equals("on")) {
                    if (words.size() != 2) {
                        throw new ScriptException(where + "expected 'on <request id>'");
                    }
                    int id = number(words.get(1), where, "request id");
                    if (script.answers.containsKey(id)) {
                        throw new ScriptException(where + "a second 'on " + id + "' section");
                    }
                    section = new ArrayList<>();
                    script.answers.put(id, section);
                } else if (isNumber(first)) {
                    if (section == null) {
                        throw new ScriptException(where + "packet line before any 'connect' or 'on <id>' section");
                    }
                    section.add(packet(words, n, where, folder));
                } else {
                    throw new ScriptException(where + "unknown word '" + first
                            + "' (expected 'connect', 'on <request id>' or a packet line starting with a packet id)");
                }
            }
            return script;
        }

        static Packet packet(List<String> words, int line, String where, Path folder) throws ScriptException {
            Packet packet = new Packet();
            packet.id = number(words.get(0), where, "packet id");
            packet.line = line;
            List<byte[]> users = new ArrayList<>();
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(payload);
            try {
                int i = 1;
                while (i < words.size()) {
                    String word = words.get(i++);
                    switch (word) {
                        case "user": {
                            if (users.size() == 2) {
                                throw new ScriptException(where + "more than two 'user' entries");
                            }
                            need(words, i, 3, where, "user <id> \"<name>\" \"<data>\"");
                            ByteArrayOutputStream user = new ByteArrayOutputStream();
                            DataOutputStream u = new DataOutputStream(user);
                            u.writeInt(number(words.get(i), where, "user id"));
                            u.writeUTF(quoted(words.get(i + 1), where, "user name"));
                            u.writeUTF(quoted(words.get(i + 2), where, "user data"));
                            users.add(user.toByteArray());
                            i += 3;
                            break;
                        }
                        case "int":
                            need(words, i, 1, where, "int <n>");
                            out.writeInt(number(words.get(i++), where, "int"));
                            break;
                        case "float":
                            need(words, i, 1, where, "float <x>");
                            try {
                                out.writeFloat(Float.parseFloat(words.get(i++)));
                            } catch (NumberFormatException e) {
                                throw new ScriptException(where + "float must be a number, not '" + words.get(i - 1) + "'");
                            }
                            break;
                        case "bool": {
                            need(words, i, 1, where, "bool true|false");
                            String value = words.get(i++);
                            if (!value.equals("true") && !value.equals("false")) {
                                throw new ScriptException(where + "bool takes true or false, not '" + value + "'");
                            }
                            out.writeBoolean(value.equals("true"));
                            break;
                        }
                        case "string":
                            need(words, i, 1, where, "string \"<text>\"");
                            out.writeUTF(quoted(words.get(i++), where, "string"));
                            break;
                        case "file": {
                            need(words, i, 1, where, "file <path>");
                            String name = words.get(i++);
                            if (name.startsWith("\"")) {
                                name = quoted(name, where, "file path");
                            }
                            Path path = folder.resolve(name);
                            try {
                                out.write(Files.readAllBytes(path));
                            } catch (IOException e) {
                                throw new ScriptException(where + "cannot read file " + path + ": " + e);
                            }
                            break;
                        }
                        default:
                            throw new ScriptException(where + "unknown word '" + word
                                    + "' (expected user, int, float, bool, string or file)");
                    }
                }
                byte[] bytes = payload.toByteArray();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                DataOutputStream b = new DataOutputStream(body);
                b.writeInt(packet.id);
                for (int u = 0; u < 2; u++) {
                    b.writeBoolean(u < users.size());
                    if (u < users.size()) {
                        b.write(users.get(u));
                    }
                }
                b.writeInt(bytes.length);
                b.write(bytes);
                packet.body = body.toByteArray();
                packet.payloadLength = bytes.length;
                if (packet.id == 1) {
                    packet.keyExchange = keyExchange(bytes, where);
                }
            } catch (java.io.UTFDataFormatException e) {
                throw new ScriptException(where + "a string is too long for writeUTF (over 65535 bytes)");
            } catch (IOException e) {
                throw new ScriptException(where + e);
            }
            return packet;
        }

        /** Packet 1's payload: int count, count ints, key[0..15], IV, key[16..31], int encrypted. */
        static KeyExchange keyExchange(byte[] payload, String where) throws ScriptException {
            ByteBuffer p = ByteBuffer.wrap(payload);
            KeyExchange k = new KeyExchange();
            String expected = "packet 1 is the key exchange; its payload must be: int <count>, count ints,"
                    + " 40 bytes (16 key, 8 IV, 16 key), int 1|0";
            if (p.remaining() < 4) {
                throw new ScriptException(where + expected);
            }
            int count = p.getInt();
            if (count < 0 || (long) count * 4 + 44 != p.remaining()) {
                throw new ScriptException(where + expected + " (got " + payload.length + " bytes, count " + count + ")");
            }
            p.position(p.position() + count * 4);
            p.get(k.key, 0, 16);
            p.get(k.iv, 0, 8);
            p.get(k.key, 16, 16);
            int flag = p.getInt();
            if (flag != 0 && flag != 1) {
                throw new ScriptException(where + expected + " (flag is " + flag + ")");
            }
            k.encrypted = flag == 1;
            return k;
        }

        static void need(List<String> words, int at, int count, String where, String form) throws ScriptException {
            if (words.size() < at + count) {
                throw new ScriptException(where + "expected " + form);
            }
        }

        static boolean isNumber(String word) {
            return word.matches("-?[0-9]+");
        }

        static int number(String word, String where, String what) throws ScriptException {
            if (!isNumber(word)) {
                throw new ScriptException(where + what + " must be a number, not '" + word + "'");
            }
            try {
                return Integer.parseInt(word);
            } catch (NumberFormatException e) {
                throw new ScriptException(where + what + " out of int range: " + word);
            }
        }

        /** A quoted word (as split keeps it, with its quotes) without the quotes and escapes. */
        static String quoted(String word, String where, String what) throws ScriptException {
            if (!word.startsWith("\"")) {
                throw new ScriptException(where + what + " must be in double quotes, not " + word);
            }
            StringBuilder text = new StringBuilder();
            for (int i = 1; i < word.length() - 1; i++) {
                char c = word.charAt(i);
                if (c == '\\') {
                    c = word.charAt(++i);
                }
                text.append(c);
            }
            return text.toString();
        }

        /**
         * Splits a line into words at spaces and tabs, stopping at a '#' outside quotes. A quoted
         * word keeps its quotes (so "123" stays a string) and may hold spaces, \" and \\.
         */
        static List<String> split(String line) throws ScriptException {
            List<String> words = new ArrayList<>();
            int i = 0;
            int n = line.length();
            while (i < n) {
                char c = line.charAt(i);
                if (c == ' ' || c == '\t' || c == '\r' || c == '\uFEFF') {
                    i++;
                } else if (c == '#') {
                    break;
                } else if (c == '"') {
                    StringBuilder word = new StringBuilder("\"");
                    i++;
                    while (true) {
                        if (i >= n) {
                            throw new ScriptException("unterminated string");
                        }
                        c = line.charAt(i++);
                        if (c == '"') {
                            break;
                        }
                        if (c == '\\') {
                            if (i >= n || (line.charAt(i) != '"' && line.charAt(i) != '\\')) {
                                throw new ScriptException("only \\\" and \\\\ may follow a backslash in a string");
                            }
                            word.append(c);
                            c = line.charAt(i++);
                        }
                        word.append(c);
                    }
                    if (i < n && line.charAt(i) != ' ' && line.charAt(i) != '\t' && line.charAt(i) != '#') {
                        throw new ScriptException("a space must follow a closing quote");
                    }
                    words.add(word.append('"').toString());
                } else {
                    int start = i;
                    while (i < n && " \t#\"".indexOf(line.charAt(i)) < 0) {
                        i++;
                    }
                    words.add(line.substring(start, i));
                }
            }
            return words;
        }
    }
}
