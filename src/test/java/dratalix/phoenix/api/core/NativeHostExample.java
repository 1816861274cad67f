package dratalix.phoenix.api.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Example of the native host's part of JniCommunicator: a native program builds the request frames
 * byte by byte (type byte, big-endian total length including the 5-byte header, then the fields
 * of a request in order), passes them through JNI to execute and reads the reply frames the same
 * way. It connects, runs each statement and disconnects, and prints one line per reply.
 * Run: java &lt;stand-in options&gt; -cp ... dratalix.phoenix.api.core.NativeHostExample
 * "Project=p;Dataset=ds;AuthenticationMethod=OAuth2;accesstoken=...;clientid=test" "SELECT ..." ...
 */
public final class NativeHostExample {

    static final int UPDATECOUNT = 1, ERROR = 2, DATA = 3, CONNECT = 31, DISCONNECT = 32, EXECDIRECT = 34;

    public static void main(String[] args) throws IOException {
        String[] statements = new String[args.length - 1];
        System.arraycopy(args, 1, statements, 0, statements.length);
        for (String reply : run(args[0], statements))
            System.out.println(reply);
    }

    /**
     * The adapter's options go to the engine with the communicator; the connect frame then names
     * only the database. The engine runs native statements, so each SQL text is sent as NATIVE.
     */
    static List<String> run(String adapterOptions, String... statements) throws IOException {
        String database = new File(System.getProperty("java.io.tmpdir"), "NATIVEHOST").getPath();
        JniCommunicator jni = new JniCommunicator(database, "cloudadapter=GoogleBigQuery;clouduser=NATIVEHOST;"
                + "cloudschema=GOOGLEBIGQUERY;cloudconnectionstring=\"" + adapterOptions + ";createmap=Session\"");
        List<String> replies = new ArrayList<>();
        replies.add("CONNECT -> " + reply(jni.execute(frame(CONNECT, "", database))));
        for (String sql : statements)
            replies.add(sql + " -> " + reply(jni.execute(frame(EXECDIRECT, "NATIVE " + sql, null))));
        replies.add("DISCONNECT -> " + reply(jni.execute(frame(DISCONNECT, null, null))));
        return replies;
    }

    /** A request frame with its text (the SQL) and database name; every other field is empty. */
    static byte[] frame(int type, String text, String database) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeInt(0);                    // total length, set below
        out.writeInt(0);                    // database id
        writeString(out, text);
        writeString(out, null);             // second text
        writeString(out, database);
        out.writeLong(0);                   // session id
        out.writeLong(0);                   // statement id
        for (int i = 0; i < 9; i++)         // update count, fetch size, error code, memory rows and size,
            out.writeInt(0);                // connect flag, request kind, action, read-only
        for (int i = 0; i < 4; i++)         // no warnings, no data row, no result or parameter metadata
            out.writeInt(-1);
        out.writeByte(0);                   // no rows
        byte[] frame = bytes.toByteArray();
        ByteBuffer.wrap(frame).putInt(1, frame.length);
        return frame;
    }

    /** The reply's type and length, and its update count, or its error state and message. */
    static String reply(byte[] frame) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        int type = in.readByte();
        int length = in.readInt();
        in.readInt();
        String text = readString(in);
        String second = readString(in);
        readString(in);
        in.readLong();
        in.readLong();
        int count = in.readInt();
        String head = "type " + type + ", " + length + " bytes";
        return type == UPDATECOUNT ? head + ", update count " + count
                : type == ERROR ? head + ", error " + second + " " + text : head;
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        if (s == null) {
            out.writeInt(-1);
            return;
        }
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0)
            return null;
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
