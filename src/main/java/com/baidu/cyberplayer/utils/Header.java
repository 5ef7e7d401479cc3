package com.baidu.cyberplayer.utils;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * Manages a header name-value pair. Handles borh request and response headers.
 * Supports static methods to find header values in header strings.
 * 
 */

public class Header {
	private String name; // HTTP request or response header name
	private String value; // value for header, without name

	/**
	 * Construct a name-value pair from a name and a value.
	 * 
	 * @param name
	 *            Name of header.
	 * @param value
	 *            Value of header.
	 */

	public Header(String name, String value) {
		setName(name);
		setValue(value);
	}

	/**
	 * Construct a name-value pair from a single string.
	 * 
	 * @param pair
	 *            String that is parsed to extract a name and a value.
	 */

	public Header(String pair) {
		// Splits at the first ':' only, so "Host: h:8080" gives name "Host" and value "h:8080".
		// With no colon both stay "" and hasName is false.
		setName("");
		setValue("");
		if (null != pair) {
			int dot = pair.indexOf(':');
			if (dot >= 0) {
				String name = pair.substring(0, dot);
				String value = pair.substring(dot + 1);
				setName(name.trim());
				setValue(value.trim());
			}
		}
	}

	/**
	 * Set the name to a new value.
	 * 
	 * @param name
	 *            Header name.
	 */

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Set the value to a new value.
	 * 
	 * @param value
	 *            Header value associated with the header name.
	 */

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Get the header name.
	 * 
	 * @return Header name.
	 */

	public String getName() {
		return (name);
	}

	/**
	 * Get the value associated with the header name.
	 * 
	 * @return Value associated with the header name.
	 */

	public String getValue() {
		return (value);
	}

	/**
	 * Determines if the header has a name, so the header is meaningful.
	 * 
	 * @return True if the header has a name.
	 */

	public boolean hasName() {
		// False for null or "", which marks a line with no colon.
		boolean result = (null != name && name.length() > 0);
		return (result);
	}

	/**
	 * Get the value for the header name searching the header from a LineNumberReader.
	 * 
	 * @param reader LineNumberReader for reading the request or response headers.
	 * @param name Header name to search for. Searching for the header name is NOT case sensitive.
	 * @return Value for the header name, or an empty string if the header is not found.
	 */
	
	public static final String findValue(LineNumberReader reader, String name) {
		String result = "";
		// Names are compared upper-cased after the header's own name is trimmed, so " content-type
		// " matches "Content-Type".
		name = name.toUpperCase();
		try {
			String line = reader.readLine();
			while (null != line && line.length() > 0) {
				Header h = new Header(line);
				if (h.hasName() == false) {
					line = reader.readLine();
					continue;
				}
				String upper = h.getName().toUpperCase();
				if (upper.equals(name)) {
					result = h.getValue();
					break;
				}
				line = reader.readLine();
			}
		} catch (IOException ex) {
            ErrorReporter.report(ex);
		} catch (IndexOutOfBoundsException ex) {
            ErrorReporter.report(ex);
		}

		return (result);
	}

	/**
	 * Get the value for the header name searching the header from a String.
	 * 
	 * @param source String containing all the header lines in a request or response.
	 * @param name Header name to search for. Searching for the header name is NOT case sensitive.
	 * @return Value for the header name, or an empty string if the header is not found.
	 */
	
	public static final String findValue(String source, String name) {
		StringReader stringReader = new StringReader(source);
		LineNumberReader reader = new LineNumberReader(stringReader);
		String result = Header.findValue(reader, name);
		return (result);
	}

	/**
	 * Get the value for the header name searching the header from a byte[].
	 * 
	 * @param source byte[] containing all the header lines in a request or response.
	 * @param name Header name to search for. Searching for the header name is NOT case sensitive.
	 * @return Value for the header name, or an empty string if the header is not found.
	 */
	
	public static final String findValue(byte[] source, String name) {
		// Bytes are decoded with the platform default charset.
		String temp = new String(source);
		String result = Header.findValue(temp, name);
		return (result);
	}
	
	/**
	 * Get the value for the header name searching the header from a byte[].
	 * 
	 * @param source byte[] containing all the header lines in a request or response.
	 * @param name Header name to search for. Searching for the header name is NOT case sensitive.
	 * @return Value for the header name, or 0 if the header is not found OR is an invalid integer.
	 */
	
	public static final int getIntValue(byte[] source, String name) {
		// A missing header gives "", which parseInt rejects, so 0 means either absent or not a
		// number. "Content-Length: 12" gives 12.
		int result = 0;
		try {
			String value = Header.findValue(source, name);
			result = Integer.parseInt(value);
		} catch (Exception ex) {
		}
		
		return (result);
	}
}
