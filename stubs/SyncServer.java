/*
 * STAND-IN for the companion website that DrataTec synchronises with; not the real site.
 * register.php pairs a phone with an account, sync.php keeps the lines each account uploads
 * and, for e-mail, writes the mail it would send to this program's output, and activate.php
 * is a licence server that always refuses. A sync sends back the lines the account holds that
 * the upload did not carry. Replies are the xfr|... lines that the app's XfrImporter reads,
 * each under 1024 bytes.
 * Start it beside the app:  java stubs/SyncServer.java 8081
 * and run the app with      -Dsync.server=http://127.0.0.1:8081/sync/
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class SyncServer implements HttpHandler {
    /** pairing code: password and device */
    private final Map<String, String[]> pairings = new HashMap<String, String[]>();
    /** pairing code: the lines the account holds */
    private final Map<String, Set<String>> accounts = new HashMap<String, Set<String>>();
    private final PrintStream out;

    public SyncServer(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        new SyncServer(System.out).listen(Integer.parseInt(args[0]));
        System.out.println("Sync stand-in on http://127.0.0.1:" + args[0] + "/sync/");
    }

    public HttpServer listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sync/", this);
        server.start();
        return server;
    }

    /** The lines an account holds */
    public synchronized Set<String> lines(String code) {
        Set<String> lines = accounts.get(code);
        return (lines == null) ? new LinkedHashSet<String>() : new LinkedHashSet<String>(lines);
    }

    /** Puts a line in an account, as another phone's upload would */
    public synchronized void hold(String code, String line) {
        accounts.get(code).add(line);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        String page = exchange.getRequestURI().getPath();
        String reply;
        if (page.endsWith("/register.php")) {
            reply = register(form);
        } else if (page.endsWith("/sync.php")) {
            reply = sync(form);
        } else if (page.endsWith("/activate.php")) {
            reply = answer("error", "The licence server refuses licence " + value(form, "xfrlic"));
        } else {
            reply = answer("error", "No page " + page);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream body = exchange.getResponseBody();
        body.write(bytes);
        body.close();
    }

    private String register(Map<String, String> form) {
        String code = value(form, "xfrpc");
        if (code.length() == 0) {
            return answer("error", "A pairing code is needed");
        }
        pairings.put(code, new String[] {value(form, "xfrpw"), value(form, "xfrid")});
        if (!accounts.containsKey(code)) {
            accounts.put(code, new LinkedHashSet<String>());
        }
        return answer("ok", "Phone " + value(form, "xfrid") + " paired with account " + code);
    }

    private String sync(Map<String, String> form) {
        String code = value(form, "xfrpc");
        String[] pairing = pairings.get(code);
        if (pairing == null || !pairing[0].equals(value(form, "xfrpw"))) {
            return answer("unpair", "Unknown pairing, please register again");
        }
        Set<String> held = accounts.get(code);
        Set<String> carried = new LinkedHashSet<String>();
        String[] lines = value(form, "upload_field").split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].trim().length() > 0) {
                carried.add(lines[i].trim());
            }
        }
        int received = carried.size();
        held.addAll(carried);
        String type = value(form, "xfrtype");
        if (type.equals("email")) {
            out.println("To: account " + code + " (phone " + pairing[1] + ")");
            out.println("Subject: DrataTec data");
            for (String line : held) {
                out.println(line);
            }
            out.println();
            out.flush();
        }
        StringBuilder reply = new StringBuilder(answer("ok", "Received " + received
                + " lines, the account holds " + held.size()) + "xfr|type|" + type + "\n");
        // with both, the lines the account holds that this upload did not carry go back
        for (String line : held) {
            if (type.equals("both") && !carried.contains(line)
                    && reply.length() + line.length() + 1 < 1024) {
                reply.append(line).append('\n');
            }
        }
        return reply.toString();
    }

    private static String answer(String status, String message) {
        return "xfr|status|" + status + "\nxfr|msg|" + message + "\n";
    }

    private static String value(Map<String, String> form, String name) {
        String value = form.get(name);
        return (value == null) ? "" : value;
    }

    /** Reads the fields of a multipart/form-data body */
    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.indexOf("boundary=") < 0) {
            return form;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            body.write(buffer, 0, n);
        }
        String[] parts = body.toString("UTF-8").split(java.util.regex.Pattern.quote(boundary));
        for (int i = 0; i < parts.length; i++) {
            int name = parts[i].indexOf("name=\"");
            int start = parts[i].indexOf("\r\n\r\n");
            if (name < 0 || start < 0) {
                continue;
            }
            String value = parts[i].substring(start + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            form.put(parts[i].substring(name + 6, parts[i].indexOf('"', name + 6)), value);
        }
        return form;
    }
}
