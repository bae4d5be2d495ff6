/*
 * Shares one Jackson ObjectMapper that ignores unknown JSON properties and offers static helpers
 * to read and write JSON. On failure, both helpers print the stack trace and return null.
 * Subclasses implement onResponseFinished.
 */
package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public abstract class BaseResponse<T> {
    /**
     * Turning off FAIL_ON_UNKNOWN_PROPERTIES lets extra server fields be skipped instead of
     * failing the whole parse.
     */
    private static ObjectMapper globalMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public abstract void onResponseFinished();

    /**
     * An unchecked cast that is correct only when T is the subclass's own type; otherwise the
     * error shows up at the caller's use site.
     */
    public T getThis() {
        return (T) this;
    }

    /**
     * Returns null on any IOException, including malformed JSON, so callers must check the result.
     */
    public static <$> $ ObjectFromJSONString(String json, Class<$> valueType) {
        try {
            return globalMapper.readValue(json, valueType);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * method to write json string from the given object.
     *
     * @return json string.
     */
    public static String ObjectToJSONString(Object object) {
        try {
            return globalMapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the shared instance, so any reconfiguration affects every conversion in the app.
     */
    public static ObjectMapper getGlobalMapper() {
        return globalMapper;
    }


    /**
     * Serializes this response with the shared mapper and returns null if Jackson fails.
     */
    public String toJSONString() {
        return ObjectToJSONString(this);
    }

    @Override
    public String toString() {
        // Prints a fixed label and no field values.
        return "BaseResponse{" +
                "data=" +
                "}";
    }
}
