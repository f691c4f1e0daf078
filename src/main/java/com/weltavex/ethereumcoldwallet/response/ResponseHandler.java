/*
 * Builds the uniform reply envelope, holding status code, success flag, message, data and error,
 * and pairs it with the same HTTP status.
 */
package com.weltavex.ethereumcoldwallet.response;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class ResponseHandler {

	public static ResponseEntity<Object> generateResponse(HttpStatus status, boolean success, String message, Object data, Object error) {
		// LinkedHashMap keeps the keys in insertion order, so the serialised body always lists
		// them in this order.
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("status", status.value());
		body.put("success", success);
		body.put("message", message);
		body.put("data", data);
		body.put("error", error);
		return new ResponseEntity<>(body, status);
	}
}
