/*
 * Wraps a form-POST HTTP service. Each public call appends a fixed path to baseUrl, builds
 * name/value pairs and, except downloadVehicleInfo, sends them through postForm, which returns the
 * response body as one string or null. authenticate stores the session and user IDs that most
 * later requests send, and the VIN, serial number and tuner ID come from setters, so those calls
 * must come first. One instance, made on the first getInstance call, holds this state and a single
 * DefaultHttpClient. Replies are turned into JSON, numbers, booleans or bytes, and most parse
 * failures fall back to null, 0 or false.
 */
package com.norvoro.protocol;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenient class to access the cloud service.
 */
public class CloudServiceClient implements KeyExchange
{
	/**
	 * Each path begins with a slash and is joined to baseUrl by plain string concatenation, so
	 * baseUrl carries the scheme and host only.
	 */
	private static String authenticatePath = "/Authentication/Authenticate/";
	private static String createAccountPath = "/Authentication/Create";
	
    private static String uploadPath = "/FileStorageService/Upload/";

	private static String vehicleInfoDownloadPath = "/VehicleInformationService/Download/";    
    private static String fileDownloadPath = "/FileStorageService/Download/";
    private static String vehicleChecksumPath = "/VehicleInformationService/Checksum/";
    private static String uploadXmlPath = "/VigilanteCloudService/UploadXML/";
    private static String notifySlotChangedPath = "/VigilanteCloudService/NotifySlotChanged/";
	private static String downloadBlankSectorPath = "/VigilanteCloudService/DownloadBlankSector/";
	private static String getKeysPath = "/Authentication/GetKeys/";	
	private static String calcComKeyPath = "/Authentication/CalcComKey/";
	private static String senderEncryptionKeyPath = "/Authentication/GetSenderEncryptionKey/";
	private static String patchEepromPath = "/Update/PatchEeprom/";
	private static String updateChecksumPath = "/Update/Checksum/";
	private static String needPatchEepromPath = "/Update/NeedPatchEeprom";
	private static String customizationsPath = "/Selection/Customizations/";
	
	
	/**
     * Provide access to the client object.
     */
    public static CloudServiceClient getInstance(String baseUrl)
    {
    	// The first call fixes baseUrl; every later call returns that same instance and ignores
    	// its argument.
    	if(instance == null)
    	{
    		instance = new CloudServiceClient(baseUrl);
    	}
    	return instance;
    }
    /**
     * Constructor.
     * 
     * @param baseUrl the URL base path for the cloud service. Includes the protocol and server address, but not the service path.
     */
	private CloudServiceClient(String baseUrl) 
	{
		this.baseUrl = baseUrl;
		// This one client is reused for every request made through postForm and
		// downloadVehicleInfo.
		httpClient = new DefaultHttpClient();
		
	}
	/**
	 * Downloads the stored file for the selected vehicle.
	 * 
	 * @return the response as JSON, or null if it could not be parsed.
	 */
	public final JSONObject downloadFile()
    {
    	// Sends sessionId and userId from authenticate and vin from setVin, whatever values they
    	// hold at this moment.
    	String url = baseUrl + fileDownloadPath;    	    	
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sessionID", sessionId));
        nvps.add(new BasicNameValuePair("userID", userId));
        nvps.add(new BasicNameValuePair("VIN", vin));
        
        String doc = postForm(url, nvps) ;
        
        JSONObject jsn=null; 
        
        try
        	{
        		// A null body means the post failed; a body that is not a JSON object is logged
        		// and also leaves the result null.
        		if (doc != null) jsn = new JSONObject(doc);
        	}
        catch(JSONException e)
        {
        	e.printStackTrace();
        }
    	
		return jsn;    	
    }
        
    /**
     * Posts the form values to the given URL and returns the response body, or null on failure.
     */
    
    private String postForm(String posturl, List<NameValuePair> nvps)
    { 	
    	String result = null;
    	HttpPost httpPost = new HttpPost(posturl);	    	
        
        try
        {        	        	
        	// The form entity percent-encodes every name and value in the library's default
        	// charset; if that charset is unsupported, the method returns null before anything is
        	// sent.
        	httpPost.setEntity(new UrlEncodedFormEntity(nvps));
            HttpResponse response = httpClient.execute(httpPost);
            // The HTTP status is not examined, so any reply body is returned the same way whatever
            // its status code.
            InputStream entityRespInStream = response.getEntity().getContent();
            
            StringBuilder sb = new StringBuilder();
            // Because lines are joined with no separator, a multi-line reply such as line-wrapped
            // base64 comes back as one unbroken string.
            BufferedReader rd = new BufferedReader(new InputStreamReader(entityRespInStream));
            // readLine() strips the newline character(s) from return value
            String line;
            while ( (line = rd.readLine()) != null) 
            {
                sb.append(line);
            }
            
            result = sb.toString();
            
            return result;
			
		} 
        catch (UnsupportedEncodingException e) 
        {			
			e.printStackTrace();
			return null;
		}         
        catch (ClientProtocolException e) 
        {			
			e.printStackTrace();
		} 
        catch (IOException e) 
        {			
			e.printStackTrace();
		}			
		
		// Protocol and I/O failures are logged in the catches above and end up here, giving null.
		return null;
    }

	/**
	 * Uploads a file for the given VIN.
	 * 
	 * @return the number returned by the service, or 0 if the response is not a number.
	 */
	public final int uploadFile(byte[] data, String fileVin)
	{
		int result = 0;
		String url = baseUrl + uploadPath;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
		nvps.add(new BasicNameValuePair("sessionID", sessionId));
		nvps.add(new BasicNameValuePair("userID", userId));
		nvps.add(new BasicNameValuePair("VIN", fileVin));
		// Base64.DEFAULT wraps lines and may emit '=', '+' and '/', which are swapped for their
		// percent escapes before the form entity encodes the value again; for example, bytes
		// {0xFB, 0xFF} encode as '+/8=' and are put in the form as '%2B%2F8%3D'.
		nvps.add(new BasicNameValuePair("file", Base64.encodeToString(data, Base64.DEFAULT).replace("=", "%3D").replace("+", "%2B").replace("/", "%2F")));
		
		try
		{
			// postForm returns null on failure and Integer.parseInt(null) throws
			// NumberFormatException, so a failed post also yields 0.
			result = Integer.parseInt(postForm(url, nvps));
		}
		catch(NumberFormatException e)
		{
			
		}
		
		return result;
	}

	/**
	 * calcComKey sends this value as tunerID, so set it before any key calculation.
	 */
	public final void setTunerId(String tunerId) {
		this.tunerId = tunerId;
		
	}

	/**
	 * Posts the two credit counts with the session, user and serial number and reads the reply as
	 * a boolean; calling toString on a null argument throws NullPointerException before any
	 * request is made.
	 */
	public final boolean needPatchEeprom(Integer totalCredits, Integer burnedCredits)
	{
		String url = baseUrl + needPatchEepromPath;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("sessionID", sessionId));
		nvps.add(new BasicNameValuePair("userID", userId));
		nvps.add(new BasicNameValuePair("SerialNumber", serialNumber));
		nvps.add(new BasicNameValuePair("totalCredits", totalCredits.toString()));
		nvps.add(new BasicNameValuePair("burnedCredits", burnedCredits.toString()));
		
		String resp = postForm(url, nvps);
		
		boolean need = false;
		
		try
		{
			// parseBoolean never throws: it is true only for the text 'true' in any letter case,
			// and false for null or anything else, so a failed post gives false.
			need = Boolean.parseBoolean(resp);
		}
		catch(Exception e)
		{
			
		}
		
		return need;
	}

	/**
	 * Authenticates with the service.
	 * 
	 * @param username the name of the user.
	 * @param password the plain text password that the user has identified.
	 * @return true if the authentication is successful, false otherwise.
	 */
	public final boolean authenticate(String username, String password) 
	{
		boolean result = false;
		String authUrl = baseUrl + authenticatePath;

		List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
        nvps.add(new BasicNameValuePair("Username", username));
        nvps.add(new BasicNameValuePair("Password", password));

        // The login is sent as two plain form fields; the session comes back inside the JSON body.
        String doc = postForm(authUrl, nvps);    
        
        if(doc == null)
        {
        	return result;
        }
        
        JSONObject jsn;
        
        try
        {
        	jsn = new JSONObject(doc);
        }
        catch(JSONException e)
        {
        	return result;
        }
        try 
        {
            try
            {
            	// getString throws when ErrorDescription is missing, which the catch below
            	// swallows, so a reply without that key counts as having no error. A JSON null
            	// comes back as the text 'null', the only description accepted as success; any
            	// other text rejects the login.
            	String err = jsn.getString("ErrorDescription");
            	
            	if(err == null)
            	{            		
	            	return result;
            	}
            	
            	if(!err.contentEquals("null"))
            	{	            	
	            	return result;
            	}
            }
            catch(Exception e)
            {
            	
            }
    		// If SessionID is present but UserID is not, sessionId is already replaced when
    		// getString throws, and result stays false.
    		sessionId = jsn.getString("SessionID");
    		userId = jsn.getString("UserID");
    		result =  true;

        }
        catch(JSONException e)
        {

        }
        catch(NullPointerException e)
        {
        	
        	return result;
        }
        
        return result;        
	}
	
	
	public final boolean uploadXml(String xml, String alias, String vehicleNumber, String serial)
	{
		String upUrl = baseUrl + uploadXmlPath;
		
		boolean ok = true;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
		
		// No session ID is sent here, only the user ID stored by authenticate.
		nvps.add(new BasicNameValuePair("userID", userId));
		nvps.add(new BasicNameValuePair("vehicleNumber", vehicleNumber));
		nvps.add(new BasicNameValuePair("alias", alias));
		nvps.add(new BasicNameValuePair("serial", serial));		
        // getBytes uses the platform default charset; the bytes are then base64-encoded and
        // escaped as in uploadFile.
        byte[] dataOut = xml.getBytes();	        
        String encodedXml = Base64.encodeToString(dataOut, Base64.DEFAULT).replace("=", "%3D").replace("+", "%2B").replace("/", "%2F");        
        nvps.add(new BasicNameValuePair("XML", encodedXml));
	        
		String doc = postForm(upUrl, nvps);
				
		// Success is judged from the body alone: null, empty, or containing the lowercase word
		// 'error' anywhere counts as failure.
		if(doc == null || doc.contains("error") || doc.contentEquals(""))
		{
			ok = false;
		}
		
		return ok;	
	}

	
	/**
	 * 
	 * Notify the server that the calibration/vehicle in the specified slot have changed.
	 * 
	 * @param slotNum the slot in the device that has been updated.
	 * @param fileId the new file Id assigned to the calibration/vehicle.
	 */
	public final JSONObject notifySlotChanged(String slotNum, String fileId)
    {
    	String url = baseUrl + notifySlotChangedPath;    	    	
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sessionID", sessionId));
        nvps.add(new BasicNameValuePair("userID", userId));
        nvps.add(new BasicNameValuePair("Serial", serialNumber));
        nvps.add(new BasicNameValuePair("VIN", vin));
        nvps.add(new BasicNameValuePair("SlotNum", slotNum));
        nvps.add(new BasicNameValuePair("FileID", fileId));

        String resp = postForm(url, nvps);
                
        JSONObject jsn = null;
        
        try 
        {
    		// A null body from a failed post, or a body that is not JSON, throws here; every
    		// exception is caught, so the method returns null.
    		jsn = new JSONObject(resp);
    	} 
        catch (Exception e) 
    	{

    	}
        
		return jsn;
    }
	
	/**
	 * Uses the same endpoint as notifySlotChanged but names the vehicle by number instead of VIN
	 * and always sends FileID -1.
	 */
	public final JSONObject notifySlotChangedVehicle(String slotNum, String vehicleNum)
    {
    	String url = baseUrl + notifySlotChangedPath;    	    	
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sessionID", sessionId));
        nvps.add(new BasicNameValuePair("userID", userId));
        nvps.add(new BasicNameValuePair("Serial", serialNumber));
        nvps.add(new BasicNameValuePair("VehicleNum", vehicleNum));
        nvps.add(new BasicNameValuePair("SlotNum", slotNum));
        nvps.add(new BasicNameValuePair("FileID", "-1"));

        String resp = postForm(url, nvps);
                
        JSONObject jsn = null;
        
        try 
        {
    		jsn = new JSONObject(resp);
    	} 
        catch (Exception e) 
    	{

    	}
        
		return jsn;
    }
	
	/**
	 * Sends the image as escaped base64 with no session or user fields, and expects the reply to
	 * be escaped base64 in the same form.
	 */
	public final byte[] patchEeprom(byte[] img)
    {
    	String url = baseUrl + patchEepromPath;    	    	
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
    	
    	String keyStart = Base64.encodeToString(img, Base64.DEFAULT).replace("=", "%3D").replace("+", "%2B").replace("/", "%2F");
    	
    	nvps.add(new BasicNameValuePair("eepromString", keyStart));
    	
    	nvps.add(new BasicNameValuePair("ignoreInternetUpdate", "true"));
        String resp = null;
        resp = postForm(url, nvps);
        
        byte[] service = null;
    	
    	try
    	{
    		// Reverses the outgoing escapes before decoding. A null reply throws
    		// NullPointerException and malformed base64 throws IllegalArgumentException; both are
    		// caught, so the method returns null.
    		service = Base64.decode(resp.replace("%3D", "=").replace("%2B", "+").replace("%2F", "/"), Base64.DEFAULT);
		}
    	catch(Exception e)
    	{

    	}   
        
		return service;
    }
	
	/**
	 * Notify the server that the stock file (slot 0) of the given vehicle has been written.
	 */
	public final JSONObject notifyVehicleChanged(String vehicleNum)
	{
		return notifySlotChangedVehicle("0", vehicleNum);
	}
	
	/**
	 * Posts only the session and user IDs to the slot-change endpoint, with no slot, VIN or file
	 * fields; the reply is handled as in notifySlotChanged.
	 */
	public final JSONObject notifyChanges()
    {
    	String url = baseUrl + notifySlotChangedPath;    	    	
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("sessionID", sessionId));
        nvps.add(new BasicNameValuePair("userID", userId));
        
        String resp = postForm(url, nvps);
                
        JSONObject jsn = null;
        
        try 
        {
    		jsn = new JSONObject(resp);
    	} 
        catch (Exception e) 
    	{

    	}
        
		return jsn;
    }
	
	/**
	 * Returns the raw reply with no parsing, or null if the post failed.
	 */
	public final String downloadBlankSector()
	{
    	String url = baseUrl + downloadBlankSectorPath;    	    	
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();    	
        nvps.add(new BasicNameValuePair("sessionID", sessionId));
        nvps.add(new BasicNameValuePair("userID", userId));
        
        return postForm(url, nvps);
	}
		
	/**
	 * Sends the two seed bytes as unsigned decimal text with the tuner ID and splits the integer
	 * reply into a high and a low byte; seed {0x12, 0xAB} goes out as '18' and '171', and a reply
	 * of '4660' (0x1234) gives {0x12, 0x34}.
	 */
	@Override
	public final byte[] calcComKey(byte[] inputKey)
	{
		byte[] keys = new byte[2];
		
	    String calcComKeyURL = baseUrl	       
	        					+ calcComKeyPath;
	    
	    String arg = "CurrentCall: " + calcComKeyURL;
	        
	    List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
	        
	    nvps.add(new BasicNameValuePair("sessionID", sessionId));
	    // Masking with 0xff turns a negative byte such as (byte)0xAB, which is -85, into 171.
	    nvps.add(new BasicNameValuePair("uByte_Seed", Integer.toString(inputKey[0] & 0xff)));
	    nvps.add(new BasicNameValuePair("lByte_Seed", Integer.toString(inputKey[1] & 0xff)));
	    nvps.add(new BasicNameValuePair("tunerID", tunerId));
	    

	    String doc = postForm(calcComKeyURL, nvps);
	    
	    // A null or non-numeric reply throws NumberFormatException, which this method passes on to
	    // its caller.
	    int result = (Integer.parseInt(doc));
	            
        // The unsigned shift and the byte cast keep bits 8 to 15 for the first byte; bits above
        // 0xFFFF are dropped.
        keys[0] = (byte)(result>>>8);
        keys[1] = (byte)(result&0xff);
	            
		return keys;
	}
		
	/**
	 * Requests a 16-bit key for the current session and returns it high byte first, splitting and
	 * throwing on bad replies exactly as calcComKey does.
	 */
	@Override
    public final byte[] getKeys()
	{
		byte[] keys = new byte[2];
		
    	String smartKeyServiceCall =  baseUrl      
    	        					+ getKeysPath;

    	String arg = "CurrentCall: " + smartKeyServiceCall;
    	        
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
    	        
        nvps.add(new BasicNameValuePair("sessionID", sessionId));

        String doc = postForm(smartKeyServiceCall, nvps);
        
        int result = (Integer.parseInt(doc));
        
        keys[0] = (byte)(result>>>8);
        keys[1] = (byte)(result&0xff);
        
        return keys;
	}

	    
	/**
	 * Sends the two key bytes (high byte first) to the service as the recipient key.
	 */
    @Override
	public final void sendRecipientKey(byte[] data)
    {
    	String senderEncryptionKeyURL =  baseUrl      
    	        							+ senderEncryptionKeyPath;
    	
    	String arg = "CurrentCall: " + senderEncryptionKeyURL;
        
    	// Rebuilds the 16-bit value high byte first; {0x12, 0xAB} gives 0x12AB, sent as the
    	// decimal text '4779'.
    	Integer longvar = (((data[0]&0xff)<<8)&0xff00)+(data[1]&0xff);   	    	
    	
    	String arg1 = "CurrentCall: " + senderEncryptionKeyURL + " Integer: " + Integer.toHexString(longvar) + " upper: " + Integer.toHexString(data[0]&0xff) + " lower: " + Integer.toHexString(data[1]&0xff);
    	        
    	List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
    	        
       
        // This request spells the field 'SessionID', while the other requests use 'sessionID'.
        nvps.add(new BasicNameValuePair("SessionID", sessionId));
        nvps.add(new BasicNameValuePair("RecipientInterKey", longvar.toString()));

        // The reply is read but not used, so the caller gets no sign of whether the post worked.
        String doc = postForm(senderEncryptionKeyURL, nvps);

    }

	    
	    
    
    /**
     * @return the checksum returned by the service, or 0 if the response is not a number.
     */
    public final int getUpdateChecksum()
    {
    	// Posts an empty form, so no session or device fields are sent.
    	String updateChecksumURL =  baseUrl      	
		                 			+ updateChecksumPath;

    	List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        String doc = postForm(updateChecksumURL, nvps);

    	int result = 0;

    	try
    	{
    		result = Integer.parseInt(doc);
    	}
    	catch(NumberFormatException e)
    	{

    	}

    	return result;
    }

	/**
	 * The VIN is sent by downloadFile, notifySlotChanged and downloadVehicleInfo.
	 */
	public final void setVin(String vin) {
		this.vin = vin;
		
	}
	/**
	 * The serial number is sent by needPatchEeprom, notifySlotChanged, notifySlotChangedVehicle
	 * and downloadVehicleInfo, and returned by getSerial.
	 */
	public final void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
		
	}
	/**
	 * Makes its own POST instead of calling postForm and reads the reply one byte at a time.
	 */
	public final JSONObject downloadVehicleInfo(String calId) {

	    String urlPath = baseUrl + vehicleInfoDownloadPath;
		
		HttpPost httpPost = new HttpPost(urlPath);
    	
    	JSONObject jsn = null;
    	
    	try
        {   
    		List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
    		nvps.add(new BasicNameValuePair("sessionID", sessionId));
    		nvps.add(new BasicNameValuePair("userID", userId));
    		nvps.add(new BasicNameValuePair("Serial", serialNumber));
    		nvps.add(new BasicNameValuePair("VIN", vin));
    		nvps.add(new BasicNameValuePair("CalID", calId));
    		
        	
        	
		    try 
		    {
				httpPost.setEntity(new UrlEncodedFormEntity(nvps));
			} 
		    catch (UnsupportedEncodingException e) 
		    {
				e.printStackTrace();
				return null;
			}

			HttpResponse response = httpClient.execute(httpPost);
            InputStream entityRespInStream = response.getEntity().getContent();

            int c;
            StringBuilder sb = new StringBuilder();
            while((c = entityRespInStream.read()) != -1)
            {
                // Each byte is cast straight to a char, so a multi-byte UTF-8 character arrives as
                // several separate characters instead of being decoded.
                sb.append((char)c);
            }                                   
                        
            // Failures from the request, the stream or the JSON parse all land in the catch-all
            // below, leaving null.
            jsn = new JSONObject(sb.toString());

        } catch (Exception e) {

        }

    	return jsn;
	}
	public String getSerial() {
		return serialNumber;
	}
	
	/**
	 * Shared by every getInstance call and created only once.
	 */
	private static CloudServiceClient instance = null;
	/**
	 * Request state: authenticate sets sessionId and userId, the setters set the rest, and the
	 * request builders read them when they run.
	 */
	private String tunerId = null;
	private String vin = null;
	private String serialNumber = null;
	private String sessionId = null;
	private String userId = null;
	boolean ready = false;
	String baseUrl = "";
	DefaultHttpClient httpClient = null;
	Pattern base64Pattern = Pattern.compile("[=/+]+");
	Pattern urlEncodedPattern = Pattern.compile("[%3D%2B%2F]+");
	}
