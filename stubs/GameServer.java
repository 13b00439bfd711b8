// A plain stand-in for the quiz's game server, not that server: stages of idiom questions from its own list,
// each answer checked, passStage 1 and the next stage after a stage's last right answer, report events taken.
// Run: java stubs/GameServer.java 8089
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    // Each idiom with its blank, its right character, then two wrong ones.
    static final String[][] IDIOMS = {
        {"画蛇添_", "足", "手", "尾"}, {"守株待_", "兔", "鹿", "鸟"}, {"亡羊补_", "牢", "圈", "栏"},
        {"对牛弹_", "琴", "笛", "瑟"}, {"井底之_", "蛙", "鱼", "蛇"}, {"狐假虎_", "威", "皮", "声"},
    };
    static int stage = 1;
    static int lastId;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/stage", exchange -> reply(exchange, stage(Integer.parseInt(params(exchange.getRequestURI().getRawQuery()).getOrDefault("count", "4")))));
        server.createContext("/answer", exchange -> reply(exchange, answer(body(exchange))));
        server.createContext("/report", exchange -> {
            System.out.println("report " + body(exchange));
            reply(exchange, "{}");
        });
        server.start();
    }

    static String stage(int count) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int id = ((stage - 1) * count + i) % IDIOMS.length + 1;
            String[] idiom = IDIOMS[id - 1];
            list.append(i == 0 ? "" : ",").append(String.format("{\"id\":%d,\"questionType\":1,\"title\":\"%s\",\"options\":[\"%s\",\"%s\",\"%s\"],\"rightAnswer\":\"%s\"}",
                id, idiom[0], idiom[1 + id % 3], idiom[1 + (id + 1) % 3], idiom[1 + (id + 2) % 3], idiom[1]));
            lastId = id;
        }
        return "{\"stage\":" + stage + ",\"questionList\":[" + list + "]}";
    }

    static String answer(Map<String, String> form) {
        int id = Integer.parseInt(form.getOrDefault("id", "0"));
        boolean pass = id == lastId && IDIOMS[id - 1][1].equals(form.get("answer"));
        if (pass) {
            stage++;
            lastId = 0;
        }
        return "{\"passStage\":" + (pass ? 1 : 0) + "}";
    }

    static Map<String, String> body(HttpExchange exchange) throws IOException {
        return params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) map.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
