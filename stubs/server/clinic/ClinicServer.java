// Stand-in for the clinic server, which cannot be had here: a small working replacement of the calls
// the app makes under /donor/public/, on a port of this machine. Doctors and tasks come from clinic.tsv.
// Start: java stubs/server/clinic/ClinicServer.java [port] (from the project's folder; port 8765 by default)
package clinic;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClinicServer {
    final Map<String, String> passwords = new HashMap<>();
    final List<String[]> openTasks = new ArrayList<>();

    public static HttpServer start(int port) throws Exception {
        ClinicServer clinic = new ClinicServer();
        for (String line : Files.readAllLines(Paths.get("stubs/server/clinic/clinic.tsv"))) {
            String[] f = line.split("\t");
            if (f[0].equals("doctor")) {
                clinic.passwords.put(f[1], f[2]);
            } else {
                clinic.openTasks.add(f);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/donor/public/", exchange -> {
            String answer;
            String[] p = exchange.getRequestURI().getRawPath().substring(14).split("/");
            for (int i = 0; i < p.length; i++) {
                p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
            }
            try {
                answer = clinic.answer(p);
            } catch (IndexOutOfBoundsException e) {
                answer = "{\"result\":false}";
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    // p: the path's parts after /donor/public/: the call's name, then name/value pairs
    synchronized String answer(String[] p) {
        switch (p[0]) {
            case "login":
                return "{\"result\":" + p[4].equals(passwords.get(p[2])) + "}";
            case "work-assign":
                StringBuilder out = new StringBuilder();
                for (String[] t : openTasks) {
                    if (t[2].equals(p[2])) {
                        out.append(out.length() == 0 ? "" : ",").append(String.format(
                                "{\"workid\":\"%s\",\"docid\":\"%s\",\"lat\":\"%s\",\"long\":\"%s\",\"wdesc\":\"%s\"}",
                                t[1], t[2], t[3], t[4], t[5].replace("\\", "\\\\").replace("\"", "\\\"")));
                    }
                }
                return "[" + out + "]";
            case "work-done":
                return close(p[2], p[4]);
            case "approve-work":
                return p[6].equals("0") ? close(p[2], p[4]) : "{\"result\":false}";
            default:
                return "{\"result\":false}";
        }
    }

    String close(String docid, String workid) {
        return "{\"result\":" + openTasks.removeIf(t -> t[2].equals(docid) && t[1].equals(workid)) + "}";
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Clinic server on http://127.0.0.1:" + port + "/donor/public/");
    }
}
