/*
 * Sends app data to a remote web service over HTTP. uploadPackageList posts every package name in
 * one body and returns the reply as text. reportPackage sends one package and a flag as a GET
 * query and reports only whether the request completed. Both block the calling thread until the
 * reply has been read.
 */
package com.callatix.systemappmanager;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Klasa za povezivanje na mrežu
 *
 */
public final class NetworkHelper
{
    /**
     * Reads the stream to its end and joins the lines with no separator, so line breaks are
     * dropped, then closes the stream.
     */
    private static String readStream(final InputStream in) throws IOException 
    {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String responseData = "";
        String line;
        
        while((line = reader.readLine()) != null)
        {
        	responseData = new StringBuilder(String.valueOf(responseData)).append(line).toString();      
		}
        
        in.close();
		
        return responseData;
    }	
    
	public static String uploadPackageList(final ArrayList pp)
	{
		final HttpClient httpClient = new DefaultHttpClient();
		final HttpPost httpPost = new HttpPost("http://sysapps.example/sam/preuzmi.php"); 
 		
 		final StringBuilder sb = new StringBuilder();
 		
 		try 
 		{
 			// Each package name is followed by three commas, so a list of a and b gives
 			// "a,,,b,,,". An empty list sends an empty body.
 			for(AppItem app : (ArrayList<AppItem>)pp)
 			{
 				sb.append(app.getPackageName());
 				sb.append(",,,");
 			}
	 		
 			StringEntity entity = new StringEntity(sb.toString());
 			httpPost.setEntity(entity);
 			httpPost.setHeader("Accept", "application/json");
 			httpPost.setHeader("Content-type", "application/json");
	 
 			final HttpResponse response = httpClient.execute(httpPost);
 			final InputStream content = response.getEntity().getContent();
	 
 			if(content != null)
 			{
 				return readStream(content);
 			}
 			else
 			{ 
 				return "Did not work!"; 
 			}
 		} 
 		catch(ClientProtocolException e) 
 		{}
 		catch(Exception ex)
 		{}
		// Reached only when an exception is thrown, so the caller gets a fixed fallback string
		// instead of a server reply.
		return "ne radi";
	}
	
	
	public static boolean reportPackage(final String paket, final String safe)
	{
		try 
		{
			// Only the package name is URL-encoded; safe is appended exactly as given.
			final String putanja = "prijavi.php?paket=" + URLEncoder.encode(paket,"UTF-8") + "&safe=" + safe;
			final URL mySiteMapUrl = new URL("http://" + "sysapps.example" +"/sam/" + putanja);
	    	
			DataInputStream in = new DataInputStream(mySiteMapUrl.openStream());
							
			final StringBuilder outrespon = new StringBuilder();
			String s;
							
			// The reply is read in full but not kept; true means only that the request and the
			// read raised no exception.
			while ((s = in.readLine()) != null) 
			{
				outrespon.append(s + "\n");
			}
			in.close();
			return true;
		} 
		catch(Exception e1) 
		{
			return false;
		}
	}
}
