/*
 * Stand-in for the label site, a server that can't be had here: on a loopback port it answers
 * /inc/getYoutubeIDVideo.php?key=..&calidad=.. from dedicatorias.properties beside this file and
 * serves the other files there by name. The app's requests reach it through the JVM's http proxy.
 */
package labelsite;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class LabelSite
{
    // Starts the site on the files of dir and points the JVM's http proxy at it.
    public static HttpServer start(File dir) throws IOException
    {
        Properties dedications = new Properties();
        try (Reader reader = new FileReader(new File(dir, "dedicatorias.properties"), StandardCharsets.UTF_8))
        {
            dedications.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File(dir, new File(path).getName());
            byte[] body;
            if (path.equals("/inc/getYoutubeIDVideo.php"))
                body = dedication(dedications, query(exchange.getRequestURI().getRawQuery()))
                    .getBytes(StandardCharsets.UTF_8);
            else if (file.isFile())
                body = Files.readAllBytes(file.toPath());
            else
                body = null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                if (body != null)
                    out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    // The key's dedication as JSON: tipo, and url (for the calidad asked), mensaje and imagen where
    // the key has them. An unknown key has tipo "0".
    static String dedication(Properties dedications, Map<String, String> query)
    {
        String key = query.get("key");
        StringBuilder json = new StringBuilder("{\"tipo\":" + quote(dedications.getProperty(key + ".tipo", "0")));
        for (String field : new String[] { "url." + query.get("calidad"), "mensaje", "imagen" })
        {
            String value = dedications.getProperty(key + "." + field);
            if (value != null)
                json.append(",\"").append(field.replaceAll("\\..*", "")).append("\":").append(quote(value));
        }
        return json.append("}").toString();
    }

    private static String quote(String value)
    {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> query(String rawQuery)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
        {
            String[] nameValue = pair.split("=", 2);
            parameters.put(nameValue[0],
                nameValue.length < 2 ? "" : URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return parameters;
    }
}
