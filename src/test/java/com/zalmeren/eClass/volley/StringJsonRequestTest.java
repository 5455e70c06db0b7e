/*
 * Checks StringJsonObjectRequest and StringJsonArrayRequest without a network. Each helper builds
 * a request, feeds a raw body to parseNetworkResponse and hands the parsed result straight to
 * deliverResponse, so the listener sees what a screen would. The answer is an envelope of
 * resultCode, resultMsg, data and data2, and data is bound to the class given. A body that cannot
 * be read as the expected shape reaches the listener as null, not as an error.
 */
package com.zalmeren.eClass.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The screens talk to the server through these requests: a form POST answered by an envelope. */
@RunWith(RobolectricTestRunner.class)
public class StringJsonRequestTest {
    /**
     * Errors are swallowed here, so a parse failure shows up only as the null result that the
     * listener receives.
     */
    private static final Response.ErrorListener NO_ERROR = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * A bean with setters, so the data object's id and name can be bound by name.
     */
    public static class Item {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private static <T> ObjectResult<T> answerObject(Class<T> clazz, String body) {
        // The anonymous listener cannot assign a local variable, so the result is passed out
        // through this one-element array.
        final Object[] got = new Object[1];
        StringJsonObjectRequest<T> request = new StringJsonObjectRequest<T>("http://127.0.0.1/api", NO_ERROR,
                new StringJsonObjectRequest.Listener<T>() {
                    @Override
                    public void onResponse(ObjectResult<T> result) {
                        got[0] = result;
                    }
                }, clazz, null);
        // Parsing and delivery are called directly on the test thread. The NetworkResponse built
        // from only the body carries no headers, so the body bytes alone decide the result.
        request.deliverResponse(request.parseNetworkResponse(
                new NetworkResponse(body.getBytes(StandardCharsets.UTF_8))).result);
        @SuppressWarnings("unchecked")
        ObjectResult<T> result = (ObjectResult<T>) got[0];
        return result;
    }

    private static <T> ArrayResult<T> answerArray(Class<T> clazz, String body) {
        final Object[] got = new Object[1];
        StringJsonArrayRequest<T> request = new StringJsonArrayRequest<T>("http://127.0.0.1/api", NO_ERROR,
                new StringJsonArrayRequest.Listener<T>() {
                    @Override
                    public void onResponse(ArrayResult<T> result) {
                        got[0] = result;
                    }
                }, clazz, null);
        request.deliverResponse(request.parseNetworkResponse(
                new NetworkResponse(body.getBytes(StandardCharsets.UTF_8))).result);
        @SuppressWarnings("unchecked")
        ArrayResult<T> result = (ArrayResult<T>) got[0];
        return result;
    }

    @Test
    public void parametersArePostedAsAForm() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", "tok");
        StringJsonObjectRequest<Void> request = new StringJsonObjectRequest<Void>("http://127.0.0.1/api", NO_ERROR,
                null, Void.class, params);

        assertEquals(Request.Method.POST, request.getMethod());
        // Each pair is written followed by "&", so even a single parameter leaves a trailing
        // ampersand.
        assertEquals("access_token=tok&", new String(request.getBody(), StandardCharsets.UTF_8));
    }

    @Test
    public void goodAnswerGivesCodeMessageDataAndData2() {
        ObjectResult<Item> result = answerObject(Item.class,
                "{\"resultCode\":1,\"resultMsg\":\"成功\",\"data\":{\"id\":7,\"name\":\"讲座\"},\"data2\":\"true\"}");

        // resultCode 1 is the success code, and data2 is returned by getDataEx as text.
        assertEquals(Result.CODE_SUCCESS, result.getResultCode());
        assertEquals("成功", result.getResultMsg());
        assertEquals(7, result.getData().getId());
        assertEquals("讲座", result.getData().getName());
        assertEquals("true", result.getDataEx());
    }

    @Test
    public void numberAndTextDataAreParsedToTheirClass() {
        // Plain values in data are converted to the requested class: a number to Integer, true to
        // Boolean and a string to String.
        assertEquals(Integer.valueOf(5), answerObject(Integer.class, "{\"resultCode\":1,\"data\":5}").getData());
        assertEquals(Boolean.TRUE, answerObject(Boolean.class, "{\"resultCode\":1,\"data\":true}").getData());
        assertEquals("abc", answerObject(String.class, "{\"resultCode\":1,\"data\":\"abc\"}").getData());
    }

    @Test
    public void voidRequestIgnoresData() {
        // With Void as the class, a data object is present but not bound, so getData is null.
        assertNull(answerObject(Void.class, "{\"resultCode\":1,\"data\":{\"id\":1}}").getData());
    }

    @Test
    public void failingAnswerKeepsCodeAndMessageWithoutData() {
        ObjectResult<Item> result = answerObject(Item.class, "{\"resultCode\":1030102,\"resultMsg\":\"token不正确\"}");

        // 1030102 is the token-error code. The code and message survive even though there is no
        // data.
        assertEquals(Result.CODE_TOKEN_ERROR, result.getResultCode());
        assertEquals("token不正确", result.getResultMsg());
        assertNull(result.getData());
        // A missing data2 reads as an empty string, not null.
        assertEquals("", result.getDataEx());
    }

    @Test
    public void malformedAnswerReachesTheListenerAsNull() {
        assertNull(answerObject(Item.class, "<html>502 Bad Gateway</html>"));
        assertNull(answerObject(Item.class, ""));
        // An HTML page, an empty body, and an array where an object is expected all give the
        // listener null.
        assertNull(answerObject(Item.class, "{\"resultCode\":1,\"data\":[1,2]}"));
    }

    @Test
    public void arrayAnswerGivesAList() {
        ArrayResult<Item> result = answerArray(Item.class,
                "{\"resultCode\":1,\"data\":[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"name\":\"b\"}],\"data2\":\"3\"}");

        List<Item> items = result.getData();
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).getName());
        assertEquals("3", result.getDataEx());
    }

    @Test
    public void malformedArrayAnswerReachesTheListenerAsNull() {
        // An object where the list expects an array is just as unreadable and also gives null.
        assertNull(answerArray(Item.class, "{\"resultCode\":1,\"data\":{\"id\":1}}"));
    }
}
