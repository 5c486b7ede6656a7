/*
 * Stand-in for Aliyun's OSS server, which can't be had here: a small HTTP object store on a
 * loopback port that keeps each object as a file under a folder, at its request path. PUT stores
 * the body and answers its ETag (the body's MD5, upper-case hex, quoted); GET answers the stored
 * bytes, or 404 with an OSS error body (NoSuchKey). Plain HTTP avatar URLs are served the same way.
 * NanoHTTPD does the HTTP; unlike the JDK's server it keeps the header name ETag as written, which
 * the OSS SDK needs.
 *
 *   java -cp target/classes:<nanohttpd jar> ossserver.OssServer <port> <folder>
 */
package ossserver;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class OssServer extends NanoHTTPD {
    private final File folder;

    public OssServer(int port, File folder) {
        super(InetAddress.getLoopbackAddress().getHostAddress(), port);
        this.folder = folder;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri();
        File file = new File(folder, path);
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        Response response;
        try {
            if (session.getMethod() == Method.PUT) {
                int length = Integer.parseInt(session.getHeaders().get("content-length"));
                byte[] object = session.getInputStream().readNBytes(length);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), object);
                response = newFixedLengthResponse(Response.Status.OK, null, "");
                response.addHeader("ETag", "\"" + md5(object) + "\"");
            } else if (file.isFile()) {
                byte[] object = Files.readAllBytes(file.toPath());
                response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream",
                        new ByteArrayInputStream(object), object.length);
                response.addHeader("ETag", "\"" + md5(object) + "\"");
            } else {
                response = newFixedLengthResponse(Response.Status.NOT_FOUND, "application/xml",
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n"
                        + "  <Code>NoSuchKey</Code>\n  <Message>The specified key does not exist.</Message>\n"
                        + "  <RequestId>" + requestId + "</RequestId>\n"
                        + "  <HostId>" + session.getHeaders().get("host") + "</HostId>\n"
                        + "  <Key>" + path + "</Key>\n</Error>\n");
            }
        } catch (IOException e) {
            response = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
        }
        response.addHeader("x-oss-request-id", requestId);
        System.out.println("OssServer " + session.getMethod() + " " + path + " " + response.getStatus());
        return response;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        OssServer server = new OssServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("OssServer on " + server.getHostname() + ":" + server.getListeningPort() + ", folder " + args[1]);
    }
}
