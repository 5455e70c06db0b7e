package http;

import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the small HTTP server library: a request. get("METHOD"), get("URI") (the path,
 * without the query), get("QUERY"), get("VERSION"), and each header under its lower-case name.
 */
public class Request {

    private final Map<String, String> values = new HashMap<>();

    void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
