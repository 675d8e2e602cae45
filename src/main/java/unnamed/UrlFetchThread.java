/*
 * Fetches one HTTP response through the proxy on its own thread. It splits NetworkManager.url into
 * host and path, points the url at the proxy with the same path, and sends the real host in the
 * X-Online-Host header. The whole body is stored as UTF-8 text in NetworkManager.response. The
 * connection and stream live in NetworkManager's static fields and are closed in finally. A
 * failure is only printed, and response keeps its earlier value.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

final class UrlFetchThread extends Thread {
	private final String url;

	UrlFetchThread(String url) {
		this.url = url;
	}

	public final void run() {
		try 
		{
			
			String host = null;
			String fetchUrl = null;
			if(NetworkManager.url != null) 
			{ 
				
				if(NetworkManager.url.startsWith("http://")) 
				{
					host = NetworkManager.url.substring("http://".length(), url.length());
				} else 
				{
					host = NetworkManager.url;
				}
				
				int bb = host.indexOf("/");
				if(bb != -1) 
				{
					fetchUrl = host.substring(bb, host.length());
					host = host.substring(0, bb);
				} else 
				{
					// With no slash the whole remainder is the host, and the root path is
					// requested.
					fetchUrl = "/";
				}
				
				NetworkManager.url = new StringBuffer("http://").append(NetworkManager.appProperty("proxy", "10.0.0.172:80")).append(fetchUrl).toString();
			}
			
			
			NetworkManager.setHttpConnection((HttpConnection)Connector.open(NetworkManager.url));
			NetworkManager.getHttpConnection().setRequestProperty("X-Online-Host", host);

			NetworkManager.setInputStream(new DataInputStream(((InputConnection)NetworkManager.getHttpConnection()).openInputStream()));
			
			//得到服务器响应的整个消息
			byte[] MsgBuffer = new byte[1024];
			int nbr = 0;
			ByteArrayOutputStream MsgSB = new ByteArrayOutputStream();
			DataOutputStream MsgSBData = new DataOutputStream(MsgSB);
			// Reads in chunks of up to 1024 bytes until read returns -1 at end of stream.
			while((nbr = NetworkManager.getInputStream().read(MsgBuffer)) != -1)
			{
				MsgSBData.write(MsgBuffer, 0, nbr);
			}
			
			byte []MsgSBData_b = MsgSB.toByteArray();
			NetworkManager.response = new String(MsgSBData_b, "UTF-8");
			DebugLog.getInstance();
			new StringBuffer("message:").append(NetworkManager.response).toString();
			

		} catch(Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			try 
			{
		        // Any connection or stream that is not null is closed, even after an exception.
		        if(NetworkManager.getHttpConnection() != null) 
		        {
		        	((Connection)NetworkManager.getHttpConnection()).close();
		        }
		        if(NetworkManager.getInputStream() != null) 
		        {
		        	NetworkManager.getInputStream().close();
		        }
	        } catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
}
