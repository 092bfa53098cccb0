/*
 * Encodes a string reversibly. encriptografar turns its UTF-8 bytes into uppercase hex digits and
 * Base64-encodes that text, and descriptografar undoes both steps.
 */
package sb.core.online.criptografia;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Criptografia{
	public static String encriptografar(String msg) {
	 
		String returnS = "";
		try {
			byte[] buf = msg.getBytes("UTF-8");
			StringBuilder sbHex = new StringBuilder();
			for(byte byView : buf){			
				// Each byte becomes two hex digits; for example, é is UTF-8 C3 A9 and becomes
				// C3A9.
				sbHex.append(String.format("%02X", byView));
			}
			returnS = sbHex.toString();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		// If the conversion above fails, returnS stays empty and the empty text is what gets
		// Base64-encoded.
		return Base64.encodeToString(returnS.getBytes(), Base64.NO_WRAP);
	}
	
    public static String descriptografar(String msg) {
      
    	byte[] buf = Base64. decode(msg, Base64.NO_WRAP);
        String returnS="";
        try {
            returnS = new String(buf, "UTF-8");
            returnS = Bin2String(returnS);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        return returnS;
    }
    
    private static String Bin2String(String s) { 
	    // Reads the text back two hex characters per byte, so 41 becomes byte 0x41. An odd length
	    // or a non-hex pair throws an exception that the caller's catch does not handle.
	    byte[] bytes = new byte[s.length() / 2];
	    for (int i = 0; i < s.length(); i += 2)
	        bytes[i / 2] = (byte)Integer.parseInt(s.substring(i, i + 2), 16);
	    return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
	}
 }
