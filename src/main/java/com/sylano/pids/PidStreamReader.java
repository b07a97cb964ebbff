/*
 * Loads a whole CSV text into memory, parses its header row into PidEntry objects, then hands out
 * one data row per readNextSample call, reporting only columns whose values changed and looping
 * back to the data start at the end of the text.
 */
package com.sylano.pids;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

public final class PidStreamReader {
	private PidEntry[] entries = null;
	private BufferedReader reader = null;
	private String separator = ",";
	public int timeDelta = 0;
	private int lastTimestamp = 0;
	private int headerId = 0;
	Pattern commaPattern = Pattern.compile(",");
	Pattern dashPattern = Pattern.compile("-");
	int readDurationMs = 20; 
	ArrayList changes = new ArrayList();
	private int textLength = 0;
	
	public PidStreamReader(InputStream stream) throws IOException {
		super();
		// The whole file is read first, so that its length bounds the read-ahead of the mark.
		StringBuilder text = new StringBuilder();
		InputStreamReader in = new InputStreamReader(stream);
		char[] chunk = new char[4096];
		for(int count = in.read(chunk); count != -1; count = in.read(chunk))
			text.append(chunk, 0, count);
		textLength = text.length();
		reader = new BufferedReader(new StringReader(text.toString()));
		readNextSample();
	}
	
	/**
	 * The header's first field gives the id as hex after its first dash, so X-1F gives 31; values
	 * start at -1, so the first row reports every value other than -1 as changed.
	 */
	public final boolean readNextSample() throws IOException{
		boolean error = false;
		changes.clear();
		long start = System.nanoTime();
		if(entries == null){
			String header = reader.readLine();  
			String[] pids = commaPattern.split(header);
			entries = new PidEntry[pids.length - 1];
			headerId = Integer.parseInt(pids[0].split("-")[1], 16);
			for(int index = 1; index < pids.length; index++){
				String[] pidInfo = pids[index].split("-");
				entries[index - 1] = new PidEntry(pidInfo);
				entries[index - 1].value = -1.0f;
			}
			// Marks the start of the data so that end of file can rewind here. A read-ahead of the
			// file's length keeps the mark valid for the whole file.
			reader.mark(textLength + 1);
		}
		String line = null;
		try{
			line = reader.readLine();
		}catch(OutOfMemoryError ex){
			System.gc();
			System.gc();
		}
		// At end of text the reader rewinds to the mark after the header, discards one line and
		// reads the next, with timeDelta set to 0.
		if(line == null){ 
			reader.reset();
			reader.readLine(); 
			line = reader.readLine();
			timeDelta = 0;
		}
		if(line == null){
			reader.reset();
			timeDelta = 0;
		}
		try{
			String[] sample = commaPattern.split(line);
			Integer timestamp = Integer.parseInt(sample[0]);
			if(lastTimestamp == 0) 
				lastTimestamp = timestamp.intValue();
			// The gap between row timestamps minus the previous call's read time, floored at 0:
			// rows at 1000 and 1100 with a 20 ms read give 80.
			timeDelta = timestamp - lastTimestamp;
			timeDelta = timeDelta - readDurationMs;
			if(timeDelta < 0) timeDelta = 0;
			lastTimestamp = timestamp;
			for(int valueIndex = 1; valueIndex <= entries.length; valueIndex++){
				double value = Double.parseDouble(sample[valueIndex]);
				// Values are compared as floats, so differences lost in float rounding are not
				// reported.
				if(entries[valueIndex - 1].value.floatValue() != (float)value){
					entries[valueIndex - 1].changed = true;
					entries[valueIndex - 1].value = (float)value;
					entries[valueIndex - 1].timestamp = timestamp.intValue();
					changes.add(entries[valueIndex - 1]);
				}
			}
		}catch(NullPointerException ex){
			error = true;
		}catch(NumberFormatException ex){
			error = true;
		}
		long elapsed = System.nanoTime() - start;
		// Records this call's duration, subtracted from the next timeDelta.
		readDurationMs = (int)(elapsed / 1000000);
		return !error;
	}
	
	public final ArrayList getPidNumbers(){
		ArrayList result = new ArrayList();
		for(int index = 0; index < entries.length; index++){
			result.add(entries[index].number);
		}
		return result;
	}
	
	public final int getHeaderId(){
		return headerId;
	}
}
