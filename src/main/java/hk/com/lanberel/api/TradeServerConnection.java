/*
 * Keeps one socket, plain or TLS, to a trade server and runs a polling loop on the connecting
 * thread that writes queued ProtocolMessages and reads length-prefixed frames. enqueue starts a
 * background connect when needed; connect opens the socket, calls onConnected, then stays inside
 * run() until the link drops. Each frame is a 4-byte little-endian length followed by that many
 * payload bytes, handed to onData. After a batch is written with a timeout, no further writes
 * happen until a frame arrives or the deadline passes. Subclasses react through onConnected,
 * onData and onError, and every failure goes through onConnectionError, which closes the socket
 * and drops pending messages.
 */
package hk.com.lanberel.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import certpinning.CertTrustManagerFactory;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.logging.AppLogger;
import tls.cert.chain.HostnameChecker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

public class TradeServerConnection implements Runnable 
{

	/**
	 * Set an hour ahead of now while idle or closed, an hour behind after an error, and to the
	 * current time on each write or read.
	 */
	private long lastUpStreamTime;
	private long lastDownStreamTime;
	private long byteReceived;
	private long msgReceived;
	protected String host;
	protected int port;
	protected int automaticTimeout;
	protected int soTimeout;
	/**
	 * Holds the socket timeout that readHeader swaps out, so restoreSoTimeout can put it back.
	 */
	protected int savedSoTimeout;
	private boolean connected;
	private boolean sslSupported;
	/**
	 * Synchronized so enqueue callers and the loop thread can share it; close and
	 * onConnectionError replace it with a fresh list rather than clearing it.
	 */
	private List<ProtocolMessage> outgoingQueue;
	/**
	 * True from the moment enqueue starts a background connect until connect succeeds, fails or
	 * its thread exits, so only one connect attempt runs at a time.
	 */
	private final AtomicBoolean connectPending = new AtomicBoolean(false);

	private Socket socket;
	private BufferedInputStream inputStream;
	private BufferedOutputStream outputStream;

	private static int INITIAL_CONNECTION_TIMEOUT = 15000;
	
	
	
	 /**
	  * Puts back the timeout that readHeader saved; every exit path of readHeader calls it.
	  */
	 private void  restoreSoTimeout() throws Exception
	 {
		 this.socket.setSoTimeout(this.savedSoTimeout);
	 }
	
	 
	 // Waits briefly for the first header byte; returns null when nothing arrives in time.
	 private byte[] readHeader() throws Throwable
	 {

		 try
		 {
			 // Save first, so the 100 ms probe timeout never outlives this call.
			 this.savedSoTimeout = this.socket.getSoTimeout();
			 this.socket.setSoTimeout(100);
		 }
		 catch(SocketException ex)
		 {
			 this.restoreSoTimeout();
			 return null;
		 }
			
		 byte[] headerBuffer = new byte[4];

		 try
		 {
			 headerBuffer[0] = (byte) inputStream.read();
		 }
		 catch (SocketTimeoutException e)
		 {			
			 this.restoreSoTimeout();
			 return null;
		 }
		 
		 try
		 {			 
			 // Restored before the remaining bytes, because once a frame has started they may take
			 // longer than 100 ms to arrive.
			 this.restoreSoTimeout();
			 
			 headerBuffer[1] = (byte) inputStream.read();
		     headerBuffer[2] = (byte) inputStream.read();
		     headerBuffer[3] = (byte) inputStream.read();
		     return headerBuffer;
		 }
		 catch (Throwable e)
		 {
			 this.restoreSoTimeout();
			 throw e;
		 }
	 }
	
	 
	

	/**
	 * Timestamps start an hour in the future; connecting and reading replace them with real times.
	 */
	protected TradeServerConnection()
	{
		new Handler(Looper.getMainLooper());
		this.sslSupported = false;
		this.lastUpStreamTime = 0;
		this.lastDownStreamTime = 0;
		this.byteReceived = 0;
		this.msgReceived = 0;
		this.host = "pns7.example";
		this.port = 18011;
		this.automaticTimeout = 0;
		this.soTimeout = 0;

		this.savedSoTimeout = 0;
		this.connected = false;
		this.outgoingQueue = null;
		this.socket = null;
		this.inputStream = null;
		this.outputStream = null;

		// This is the queue that enqueue and enqueueFirst add to and that run drains.
		outgoingQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
		Collections.synchronizedList(new ArrayList<ProtocolMessage>());
		lastUpStreamTime = System.currentTimeMillis() + 3600000;
		lastDownStreamTime = System.currentTimeMillis() + 3600000;

	}

	/**
	 * The new thread runs connect, which blocks in run() for the whole life of the connection, so
	 * connectPending is cleared here only after the link ends.
	 */
	public void   start2() 
	{
		Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{
				connect();
				connectPending.set(false);
			}
		});
		t.start();
	}

	public void setConnectionInfo(String host, int port)
	{
		this.host = host;
		this.port = port;
		new StringBuilder("priceprice setConnectionInfo").append(this.host).append(" ").append(this.port).toString();
	} 

	/**
	 * Dropping the queue and clearing connected comes first, so the loop stops at its next check.
	 * Returns false if closing the socket or a stream throws.
	 */
	public boolean close()
	{
		try
		{

			lastUpStreamTime = System.currentTimeMillis() + 3600000;
			lastDownStreamTime = System.currentTimeMillis() + 3600000;
			connected = false;
			outgoingQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
			Collections.synchronizedList(new ArrayList<ProtocolMessage>());

			if (this.socket != null)
				this.socket.close();
			if (this.inputStream != null)
				this.inputStream.close();
			if (this.outputStream != null)
				this.outputStream.close();

			return true;
		} catch (Throwable e)
		{
			AppLogger.getAGlobal().logInfo(stackTraceToString(e));			
			e.printStackTrace();
		}
		return false;
	}

	public long getByteReceived()
	{
		return this.byteReceived;
	}

	public String getDefaultTradeServerAddress()
	{
		return this.host + ":" + this.port;
	}

	public long getLastDownStreamTime()
	{
		return lastDownStreamTime;
	}

	public long getLastUpStreamTime()
	{
		return lastUpStreamTime;
	}

	public long getMsgReceived()
	{
		return msgReceived;
	}

	public boolean isConnected()
	{
		return this.connected;
	}

	/**
	 * Polls every 300 ms while connected. Error codes passed on are 2 for framing faults and reply
	 * timeouts, 1 for an IOException while still connected, and 0 for any other throwable.
	 */
	public void run()
	{
		try
		{
			this.getClass().getSimpleName();
			int msgTimeout = 0;
			long waitStartTime = 0;
			// Receive buffer reused across frames; onData gets this same array each time.
			byte[] buf = new byte[256000];
			byte[] readByteHeader = new byte[4];

			while (connected)
			{
				// Writing is held back while a reply deadline is pending, so the next batch goes
				// out only after a frame arrives or the deadline fails the connection.
				if (msgTimeout == 0)
				{
					
					
					String msg1 = String.format("Number of Message To Write : %d ", msgTimeout);
					AppLogger.getAGlobal().logInfo(msg1);
					
					
					// Drains the whole queue in one pass, including messages added while writing.
					while (outgoingQueue.size() > 0)
					{
						ProtocolMessage msg = outgoingQueue.remove(0);
						
						
						String msg4 = String.format("Writing Message With Length Started : %d ", msg.getByteContent().length);
						AppLogger.getAGlobal().logInfo(msg4);
						
						// The header is written before the content, so getByteHeader must already
						// match the content, which XmlRequestPacket.prepare ensures.
						outputStream.write(msg.getByteHeader());
						outputStream.write(msg.getByteContent());

						int messageLength = msg.getByteContent().length;
						if (messageLength > 0)
						{
							String eventMsgStr = new String(
									msg.getByteContent(), 0, messageLength);
							if (!eventMsgStr.startsWith("J"))
							{
								String kk = "keep_alive_enabled tryToSendPriceKeepAliveMessage : "
										+ eventMsgStr;
							}
						}

						lastUpStreamTime = System.currentTimeMillis();

						String msg8 = String.format("Writing Message With Length Completed : %d ", msg.getByteContent().length);
						AppLogger.getAGlobal().logInfo(msg8);

						// Per-message timeout in seconds, or automaticTimeout when the message has
						// none, converted to ms. For example, with 0 and automaticTimeout 30 the
						// result is 30000.
						int timeout = 		(0 < msg.getMessageTimeout() ? msg.getMessageTimeout() : automaticTimeout) * 1000;
						// Keeps the largest timeout in the batch. Messages with 10 s and 30 s
						// leave msgTimeout at 30000.
						if (timeout > 0 && (timeout > msgTimeout))
							msgTimeout = timeout;
						// Restarted on every write, so the deadline counts from the last message
						// sent.
						if (msgTimeout > 0)
							waitStartTime = System.currentTimeMillis();

						// Only XML request packets carry a request type
						try {
							String writeInfo = "getByteContent : write_currMessage : "
									+ ((XmlRequestPacket) msg)
											.getRequestMessage().a_type + " "
									+ msgTimeout;
						} catch (Throwable e) {

						}
					}
					// One flush per batch, sent together through the buffered stream.
					outputStream.flush();
				}
				
				String msg2 = String.format("before checking inputstream");
				AppLogger.getAGlobal().logInfo(msg2);
				
				if( sslSupported == true)
				{
					readByteHeader = readHeader();	
				}
				
				// Plain mode waits until a whole 4-byte header is buffered. TLS mode keeps going
				// as long as readHeader returned bytes.
				while (inputStream.available() >= 4 || ( sslSupported == true && readByteHeader  != null) )
				{
					try
					{ 
						String msg3 = String.format("Number of byte waiting to Read Started : %d ", inputStream.available());
						AppLogger.getAGlobal().logInfo(msg3);
						
						if( sslSupported == false)
						{
							inputStream.read(readByteHeader, 0, 4);
						}
						
						
						
						String msg5 = String.format("Number of byte waiting to Read Completed : %d ", inputStream.available());
						AppLogger.getAGlobal().logInfo(msg5);
					} catch (SocketTimeoutException e)
					{
						AppLogger.getAGlobal().logInfo(stackTraceToString(e));
						
						
						onConnectionError(2);						
						return;
					}
					
					getClass().getSimpleName();
					String test = "readByteHeader : " + new String(readByteHeader, "UTF-8") + " " + getClass().getSimpleName();
					
					// Any incoming frame before the deadline counts as the reply. msgTimeout goes
					// back to 0, which re-enables writing at the top of the loop.
					if (msgTimeout > 0)
					{
						if (System.currentTimeMillis() - waitStartTime > msgTimeout)
						{
							onConnectionError(2);
							return;
						}
						else
							msgTimeout = 0;
					}

					// Message length is a little-endian 32-bit integer
					int headerLength = (readByteHeader == null ? 0 : (readByteHeader[0] & 0xFF) + ((readByteHeader[1] & 0xFF) << 8) + ((readByteHeader[2] & 0xFF) << 16) + ((readByteHeader[3] & 0xFF) << 24));
					
					this.getClass().getSimpleName();
					String lengthInfo = "readByteHeader_1 : " + headerLength;

					// A negative length means the top bit of the fourth byte was set, so the frame
					// is rejected and the connection closed.
					if (headerLength < 0)
					{
						onConnectionError(2);
						return;
					}

					// Larger messages grow the buffer as their bytes arrive
					if (headerLength <= 256000 && buf.length > 256000 )
						buf = new byte[256000];

					int index = 0;
					int currReadLen = 0;
					
					
					String msg6 = String.format("Read Message Content with Length Started : %d ", inputStream.available());
					AppLogger.getAGlobal().logInfo(msg6);
					try
					{
						// First read of up to min(length, buffer size) bytes; it may return fewer,
						// and the loop below reads the rest.
						index += inputStream.read(buf, index, Math.min(headerLength, buf.length) - index);						
					} 
					catch (SocketTimeoutException e)
					{
						AppLogger.getAGlobal().logInfo(stackTraceToString(e));
						onConnectionError(2);
						break;
					}
					
					
					String msg7 = String.format("Read Message Content with Length Completed : %d ", inputStream.available());
					AppLogger.getAGlobal().logInfo(msg7);

					// A -1 from read means the stream ended.
					if (index == -1)
					{
						onConnectionError(2);
						return;
					}
					
					lastDownStreamTime = System.currentTimeMillis();

					currReadLen = index;
					while (currReadLen < headerLength)
					{
						// Grows by doubling, capped at the frame length. For 600000 bytes: 256000,
						// then 512000, then 600000.
						if (currReadLen == buf.length)
							buf = Arrays.copyOf(buf, (int) Math.min((long) headerLength, (long) buf.length * 2));
						try
						{
							index = inputStream.read(buf, currReadLen, Math.min(headerLength, buf.length) - currReadLen);
						} 
						catch (SocketTimeoutException e)
						{
							AppLogger.getAGlobal().logInfo(stackTraceToString(e));
							onConnectionError(2);
							return;
						}
						if (index == -1)
						{
							onConnectionError(2);
							return;
						}
						else
							currReadLen += index;
						lastDownStreamTime = System.currentTimeMillis();
					}
					// Counted before onData runs, so a frame whose handler throws still counts;
					// the exception is only logged.
					msgReceived++;

					try
					{
						this.onData(buf, 0, headerLength);
					} catch (Throwable e)
					{
						AppLogger.getAGlobal().logInfo(stackTraceToString(e));						
						e.printStackTrace();
					}

					// Plus 4 for the length header.
					byteReceived = byteReceived + headerLength + 4;
					
					
					
					if( sslSupported )
					{
						readByteHeader = readHeader();
					}

				}

				// Also enforced when nothing arrived, e.g. msgTimeout 30000 with no frame by
				// waitStartTime + 30000 ends the connection with code 2.
				if (msgTimeout > 0)
				{
					if (System.currentTimeMillis() - waitStartTime > msgTimeout)
					{
						onConnectionError(2);
						return;
					}
				}

				Thread.sleep(300);
			}
			this.getClass().getSimpleName();
		} 
		catch (IOException e)
		{
			AppLogger.getAGlobal().logInfo(stackTraceToString(e));			
			if (isConnected())
			{
				onConnectionError(1);
				e.printStackTrace();
			}
			Log.e("Connection", "Connection_S : " + stackTraceToString(e));
		}
		catch (Throwable e)
		{
			AppLogger.getAGlobal().logInfo(stackTraceToString(e));
			onConnectionError(0);
			e.printStackTrace();
		}
	}

	/**
	 * Seconds. Applies to messages whose own timeout is 0; 0 disables the reply deadline for them.
	 */
	public void setAutomaticTimeout(int second)
	{
		this.automaticTimeout = second;
	}

	/**
	 * Must be set before connect, which picks TLS or plain sockets from this flag; run also uses
	 * it to choose how headers are read.
	 */
	public void setShouldSSLSupported(boolean shouldSSLSupported)
	{
		this.sslSupported = shouldSSLSupported;
	}

	/**
	 * Seconds; applied by connect only when greater than 0, as soTimeout * 1000 ms.
	 */
	public void setSoTimeout(int second)
	{
		this.soTimeout = second;
	}

	/**
	 * The message is queued even while disconnected and is written once run starts. compareAndSet
	 * makes sure only one background connect is started.
	 */
	public void enqueue(ProtocolMessage msg)
	{
		if (!isConnected() && connectPending.compareAndSet(false, true))
			start2();
		outgoingQueue.add(msg);
	}

	/**
	 * Synchronized, and it returns only after run() ends, so a caller that is not on a background
	 * thread is tied up for the whole session. Returns false after reporting error 3 on any
	 * failure to open.
	 */
	public synchronized boolean connect()
	{
		try
		{
			if (isConnected())
				return true;

			this.getClass().getSimpleName();
			
			new StringBuilder().append("connection before started : ").append(Looper.getMainLooper().getThread() == Thread.currentThread()).toString();
			
			
			
			if( this.sslSupported )
			{
				TlsSocketFactory socketFactory = null;
				
				if(ExtendedApplication.networkSecurityConfigEnabled)
				{
					// Substring match. For example, host "trade.a.com" matches trusted domain
					// "a.com" and gets the per-host pinned trust manager; with no match the
					// default factory is used.
					for(String trustedDomain: ExtendedApplication.trustedDomains)
					{
						String domainCheck = this.host+","+this.host.contains(trustedDomain);
						if( this.host.contains(trustedDomain))
						{
							TrustManager trustManager[] = {CertTrustManagerFactory.createTrustManager(this.host)};
							
							socketFactory = new TlsSocketFactory(trustManager);
							break;
						}
					}
				}
				
				if( socketFactory == null )
				{
					socketFactory = new TlsSocketFactory();
				}
				
				socket = socketFactory.createSocket(new Socket( ), this.host, this.port, true); // auto close

				((SSLSocket) socket).startHandshake();
				
				if( ExtendedApplication.getInstance().hostVerificationEnabled )
				{
					HostnameChecker hostVerifier = HostnameChecker.INSTANCE;
					// Checked after the handshake against the session's certificate. A mismatch
					// throws SSLException, which ends in error 3 below.
					if( hostVerifier.verify(this.host,((SSLSocket)socket).getSession()) == false )
					{
						throw new SSLException("Verifiy Host Failed : "+this.host+" "+this.port);
					}
				}
				String sslInfo = "-------------- shouldSSLSupported : ="+sslSupported+"="+this.host+"="+this.port;	
			}
			else
			{
				String sslInfo = "-------------- shouldSSLSupported : ="+sslSupported+""+this.host+"="+this.port;
					socket = new java.net.Socket( );
					// Plain sockets get a fixed 15000 ms connect timeout.
					socket.connect(new InetSocketAddress(this.host, this.port), 15000);
			}
			

			this.inputStream = new BufferedInputStream(socket.getInputStream());
			this.outputStream = new BufferedOutputStream(socket.getOutputStream());

			String connectionInfo = "qqqpriceprice setConnectionInfo"+this.host+" "+this.port;
			if (soTimeout > 0)
				socket.setSoTimeout(soTimeout  *1000);
			connected = true;
			// Cleared again here because connect never returns until run ends.
			connectPending.set(false);
				
			this.getClass().getSimpleName();
			
			// Runs before the loop, so anything it enqueues is written on the first pass.
			onConnected();
			
			run();
			
			return true;
		}
		
		
		 catch (SSLException e)
        {
          String errorInfo = "VerifyCert isIPAddress SSLException : "+e;
          
          
			AppLogger.getAGlobal().logInfo(stackTraceToString(e));
        	e.printStackTrace();
			
        }catch(Throwable e)
		{
          String errorInfo = "VerifyCert isIPAddress Throwable : "+e;
			AppLogger.getAGlobal().logInfo(stackTraceToString(e));
        	e.printStackTrace();
		}

		// Lets the next enqueue start a new attempt.
		connectPending.set(false);
		onConnectionError(3);

		return false;
	}
	
	/**
	 * Builds the message, a blank line, then one frame per line. Returns a fixed text if building
	 * fails, so logging never throws.
	 */
	public static String stackTraceToString(Throwable e) 
	{
		try
		{		
	    StringBuilder sb = new StringBuilder();
	    sb.append(e.getMessage());
	    sb.append("\n");
	    sb.append("\n");
	    for (StackTraceElement element : e.getStackTrace()) {
	        sb.append(element.toString());
	        sb.append("\n");
	    }
	    sb.append("\n");
	    return sb.toString();    
	  
		}catch(Throwable t)
		{
			return "Exception Found !";
		}  
	 }

	protected void onConnected()
	{
		
	}

	protected void onError(int errorCode)
	{
		
	}

	/**
	 * buf is reused, so an override must copy rawData if it keeps it past the call.
	 */
	protected void onData(byte[] rawData, int offset, int length)
	{
		
	}	
	
	/**
	 * Puts the message at the head of the queue. Unlike enqueue, it never starts a connection.
	 */
	public void enqueueFirst(ProtocolMessage msg)
	{
		outgoingQueue.add(0, msg);
	}

	/**
	 * Codes: 0 unexpected throwable, 1 I/O failure, 2 framing or reply timeout, 3 connect failure.
	 * The timestamps move an hour into the past even if close or onError throws.
	 */
	private void onConnectionError(int code)	
	{
		try
		{
			AppLogger.getAGlobal().logInfo("connectionError : " + code);
			String error = "connectionError : " + code;
			close();
	
			outgoingQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
			Collections.synchronizedList(new ArrayList<ProtocolMessage>());
	
			onError(code);
		}
		catch(Throwable t)
		{
			
		}

		lastUpStreamTime = System.currentTimeMillis() - 3600000;
		lastDownStreamTime = System.currentTimeMillis() - 3600000;
	}

	public static int getINITIAL_CONNECTION_TIMEOUT() {
		return INITIAL_CONNECTION_TIMEOUT;
	}

}
