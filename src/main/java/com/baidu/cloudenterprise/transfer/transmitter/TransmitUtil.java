/*
 * Static helpers for transfer responses. They turn account error codes into MessageDispatcher
 * messages, read a whole stream into a string, pull requestId and error codes out of JSON bodies,
 * and render an exception's stack trace as text. The JSON parsers return a default value rather
 * than throwing on bad input.
 */
package com.baidu.cloudenterprise.transfer.transmitter;

import com.baidu.cloudenterprise.base.network.MessageDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class TransmitUtil
{

    public TransmitUtil()
    {
    }

    /**
     * Returns true when the code was handled by sending a message. Codes 31041 to 31045 inclusive
     * all send 502, and 31066 sends 31066. Any other code sends nothing and returns false. For
     * example, 31043 gives 502 and true, while 31040 gives false.
     */
    public static boolean handleAuthError(int i)
    {
        boolean flag = true;
        if(i >= 31041 && i <= 31045)
        {
            String s = (new StringBuilder("bduss is invalid errorcode=")).append(i).toString();
            MessageDispatcher.sendMessage(502, -1, 0);
            return flag;
        } else
        {
            switch(i)
            {
            default:
                flag = false;
                break;

            case 31066: 
                MessageDispatcher.sendMessage(31066, -1, 0);
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Null input yields an empty string. readLine drops line terminators, so "a\nb" comes back as
     * "ab". Bytes decode with the platform default charset, and the stream is left open for the
     * caller to close.
     */
    public static String readStream(InputStream inputstream)
        throws IOException
    {
        Object obj = "";
        if (inputstream != null) {
        	BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream));
            StringBuilder builder = new StringBuilder();
            String line = null;
            
            // 逐行读取缓存内容
            for (line = reader.readLine(); line != null; line = reader.readLine()) {
            	builder.append(line);
            }
            
            obj = builder.toString();
        }
		return ((String) (obj));
	}

    /**
     * Returns the requestId value, or an empty string when the key is absent or the text is not a
     * JSON object.
     */
    public static String parseRequestId(String s)
    {
        String s1 = "";
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            if(jsonobject.has("requestId"))
                s1 = jsonobject.getString("requestId");
        }
        catch(JSONException jsonexception)
        {
            jsonexception.getMessage();
        }
        return s1;
    }

    /**
     * Null yields an empty string; otherwise the result is the same text that printStackTrace
     * would print to a stream.
     */
    public static String getStackTrace(Exception exception)
    {
        String s;
        if(exception != null)
        {
            java.io.StringWriter stringwriter = new java.io.StringWriter();
            PrintWriter printwriter = new PrintWriter(stringwriter);
            exception.printStackTrace(printwriter);
            try
            {
                stringwriter.close();
            }
            catch(IOException ioexception1)
            {
                ioexception1.getMessage();
            }
            printwriter.close();
            s = stringwriter.toString();
        } else
        {
            s = "";
        }
        return s;
    }

    /**
     * error_code wins over errno when both exist: {"error_code":3,"errno":5} gives 3, and
     * {"errno":5} gives 5. Missing keys or any parse failure give 0x80000000, which is
     * Integer.MIN_VALUE.
     */
    public static int parseErrorCode(String s)
    {
        int i;
        Exception exception;
        try
        {
            JSONObject jsonobject = new JSONObject(s);
            
            if (jsonobject.has("error_code")) {
            	i = jsonobject.getInt("error_code");
            } else {
            	if (jsonobject.has("errno")) {
            		i = jsonobject.getInt("errno");
            	} else {
					 i = 0x80000000;
				}
            }
        }
         catch(Exception exception1)
        {
            exception = exception1;
            exception.getMessage();
            i = 0x80000000;
        }
        return i;
    }


}
