/*
 * Reads a stream to its end one byte at a time, taking each byte as a char, closes it and removes
 * every CR LF pair from the text.
 */
package com.sylano.pids;

import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    public static String readStreamToString(InputStream stream){
    	String result = null;
        StringBuffer sb = new StringBuffer("");
        int ch = 0;
        try{
	        while (true) {
	            ch = stream.read();
	            if (ch == -1) break;  // check for eof
	            sb.append((char) ch);
	        }
            stream.close();
            result = new String(sb);
        }catch(IOException ex){
        	ex.printStackTrace();
        }
        return result.replace("\r\n", "");
    }

}
