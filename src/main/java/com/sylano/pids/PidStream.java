/*
 * Static access to one shared PidStreamReader: open replaces it, and the other methods read from
 * it, so open must succeed first.
 */
package com.sylano.pids;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class PidStream {
	private static PidStreamReader reader = null;
	private static PidStream instance = null;

	private PidStream(InputStream stream) throws IOException  {
			reader = new PidStreamReader(stream);
	}

	public static PidStream open(InputStream stream) throws IOException{
			if(stream == null)
				throw new IOException();
			try{
				instance = new PidStream(stream);
			}catch(IOException ex){
				instance = null;
				throw ex;
			}
			return instance;
	}
	
	public static ArrayList readChanges() throws IOException {
		ArrayList result = null;
		// The returned list is the reader's own and is cleared by the next read; a malformed line
		// gives null.
		boolean isValid = reader.readNextSample();
		if(isValid)
			result = reader.changes;
		return result;
	}
	
	public static int getTimeDelta(){
		return reader.timeDelta;
	}
	
	public static byte[] getBitmask(){
		// Maps PID n to bit n-1, most significant first: PID 1 sets 0x80 of byte 0, PID 10 sets
		// 0x40 of byte 1, PIDs above 176 are skipped, and a duplicate number toggles its bit off.
		int actualBytes = 22;
		ArrayList pidNos = reader.getPidNumbers();
		byte[] result = new byte[actualBytes];
		for(Object pidInt : pidNos){
			int pid = ((Integer)pidInt).intValue() - 1;
			int bitIndex = pid % 8;
			int byteNumber = pid / 8;
			if(byteNumber < result.length){
				if(bitIndex != 0){
					byte mask = (byte)(1 << (7 - bitIndex));
					result[byteNumber] = (byte) (result[byteNumber] ^  mask);
				}else result[byteNumber] = (byte)(result[byteNumber] ^ 0x80);
			}
		}
		return result;
	}
	
	public static int getHeaderId(){
		return reader.getHeaderId();
	}
}
