/*
 * Fetches a page through the same proxy rewrite as UrlFetchThread, but keeps its connection and
 * stream in locals and leaves NetworkManager.url alone. It pulls the user id out of the UTF-8 body
 * and stores it in GameContext.userId only when it is non-empty and not the text "null". In
 * finally, if GameContext.userId holds such a value and notifyOnFinish is set, the id is passed to
 * MessageManager.handleUserId.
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

final class UserIdFetchThread extends Thread {
	private final String url;
	/**
	 * Comes from fetchUserId's doLogin argument.
	 */
	private final boolean notifyOnFinish;

	UserIdFetchThread(String url, boolean notifyOnFinish) {
		this.url = url;
		this.notifyOnFinish = notifyOnFinish;
	}

	/**
	 * Reads the response and takes the text between "userId=" and a carriage return as the user
	 * id, storing it in GameContext.userId.
	 */
	public final void run() {

		HttpConnection httpConnection = null;
		DataInputStream inputStream = null;
		
		try 
		{
			
			String host = null;
			String fetchUrl = null;
			if(this.url != null) 
			{
				
				if(this.url.startsWith("http://")) 
				{
					host = this.url.substring("http://".length(), url.length());
				} else 
				{
					host = this.url;
				}
				
				int bb = host.indexOf("/");
				if(bb != -1) 
				{
					fetchUrl = host.substring(bb, host.length());
					host = host.substring(0, bb);
				} else 
				{
					fetchUrl = "/";
				}
				
				// The connection below opens this rewritten URL through the proxy.
				fetchUrl = new StringBuffer("http://").append(NetworkManager.appProperty("proxy", "10.0.0.172:80")).append(fetchUrl).toString();
			}
			
			
			httpConnection = (HttpConnection)Connector.open(fetchUrl);
			httpConnection.setRequestProperty("X-Online-Host", host);

			inputStream = new DataInputStream(((InputConnection)httpConnection).openInputStream());
			
			//得到服务器响应的整个消息
			byte[] MsgBuffer = new byte[1024];
			int nbr = 0;
			ByteArrayOutputStream MsgSB = new ByteArrayOutputStream();
			DataOutputStream MsgSBData = new DataOutputStream(MsgSB);
			while((nbr = inputStream.read(MsgBuffer)) != -1)
			{
				MsgSBData.write(MsgBuffer, 0, nbr);
			}
			
			byte []MsgSBData_b = MsgSB.toByteArray();
			String response = new String(MsgSBData_b, "UTF-8");
			
			
			// For a body "x\r\nuserId=7\r\n" this gives "7"; with no "\r" after the key it gives
			// the rest of the body, and with no key it gives null.
			String userId = NetworkManager.extractBetween(response, "userId=", "\r");

			// When the panel has user ids turned off, the id is emptied, so the check below leaves
			// GameContext.userId unchanged.
			if(!ChatPanel.getInstance().userIdEnabled) 
			{
				userId = "";
			}
			
			
			if (userId != null && !userId.equals("null") && userId.length() > 0)
			{
				GameContext.userId = userId;
				
			}
			
			
		} catch(Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			try 
			{
				
		        if(httpConnection != null) 
		        {
		        	((Connection)httpConnection).close();
		        }
		        if(inputStream != null) 
		        {
		        	inputStream.close();
		        }
		        
	        } catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			// This tests GameContext.userId, not this fetch's result, so a value stored earlier
			// still triggers handleUserId after a failed fetch.
			if(GameContext.userId != null && !GameContext.userId.equals("") && !GameContext.userId.equals("null") && GameContext.userId.length() > 0) 
			{
				if(notifyOnFinish) {
					MessageManager.getInstance().handleUserId(GameContext.userId);
				}
				
			}
			
		}
		
		
	}
}
