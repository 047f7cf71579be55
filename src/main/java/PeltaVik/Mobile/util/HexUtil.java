/*
 * Turns bytes into uppercase hexadecimal text, two characters per byte, either in array order or,
 * for IDs, from the last byte to the first.
 */
package PeltaVik.Mobile.util;

public class HexUtil {

	static final String HEXES = "0123456789ABCDEF";	

	//ID 정보를 가져오는 부분은 거꾸로 처리한다
	public static String getUIDBytesToHexString(byte [] raw) {				
		final StringBuilder hex = new StringBuilder(2 * raw.length);		
		
		// Walks from the last byte down, so {0x01, 0xAB} becomes "AB01".
		for ( int i = raw.length-1 ; i >=0 ; i-- ) 
		{			
			final byte b = raw[i];
			// Masking before shifting avoids sign extension: byte 0xAB yields indexes 10 and 11,
			// giving "AB".
			hex.append( HEXES.charAt((b & 0xF0) >> 4) ).append( HEXES.charAt((b & 0x0F)) );		
		}		return hex.toString();	
	}
	
	//일반적인 정보를 차례대로 가져올때는 이부분을 처리한다.
	public static String getBytesToHexString(byte [] raw) {				
		// A null array returns null.
		if ( raw == null ) {			
			return null;		}	
		
		final StringBuilder hex = new StringBuilder(2 * raw.length);		
		
		for ( final byte b : raw ) 
		{			
			hex.append( HEXES.charAt((b & 0xF0) >> 4) ).append( HEXES.charAt((b & 0x0F)) );		
		}		return hex.toString();	
	}

	public static String getBytesToHexString(byte raw) {				
		final byte [] temp = new byte [1];					
		temp[0] = raw;					
		return  HexUtil.getBytesToHexString(temp);		
	}
}
