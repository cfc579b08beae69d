/* Stand-in for DashBoard's JSON utilities, handed on to Jackson: JSON arrays come back as Object[]. */
package com.tallarix.common.util.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

public class JsonParserUtils {

	private static final JsonParserUtils DEFAULT = new JsonParserUtils();

	private final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_JAVA_ARRAY_FOR_JSON_ARRAY);

	public static JsonParserUtils getDefault() {
		return DEFAULT;
	}

	/** Throws IllegalArgumentException on text that is no JSON object. */
	public Map<String, Object> jsonToMap(String json) {
		try {
			return mapper.readValue(json, new TypeReference<Map<String, Object>>() {});
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public String serializeJSON(Map<?, ?> map, boolean pretty) {
		try {
			return pretty ? mapper.writerWithDefaultPrettyPrinter().writeValueAsString(map) : mapper.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
