/*
 * Sends one request over a connection made by QueryJson.createHandler, reads the whole reply and
 * routes each segment to the session notifier. Segments are marked c(, u(, q( or e( followed by
 * {"id": and end at ");"; they go to onCommand, onUpdate, onQuery and onError. Connection or I/O
 * failures set the session to S_Down and report an error JSON with rc -1001 or -1002. The
 * constructor opens the connection, and send must come after it because it writes to the stream
 * that was obtained there.
 */
package app.net.push;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.api.ClientSession.SessionStatus;
import app.json.QueryJson;
import app.pmp.model.SessionContext;
import app.pmp.model.PmpException;

public class RequestSender {

	private Connector connection = null;
	private SessionContext state = null;
	private DataOutputStream out;

	public RequestSender(String url, SessionContext pushState) {
		state = pushState;
		connection = QueryJson.createHandler(url, state);
		connection.open(url);
		// If opening the output stream fails, out stays null; a later send then throws on write
		// and lands in the generic catch with rc -1002.
		try {
			
			out = new DataOutputStream(connection.getConnect().getOutputStream());
		} catch (IOException e) {
			state.notifyStatus(SessionStatus.S_Down, "close");
			e.printStackTrace();
		} catch (Exception e) {
			state.notifyStatus(SessionStatus.S_Down, "close");
			e.printStackTrace();
		}
		
	}

	public void send(String str) {
		try {
			
			out.write(str.getBytes());
			out.flush();
			// The reply is read on the same connection right after flushing, so send blocks until
			// the server closes the input stream or the read times out.
			readResponse();
			
		} catch (IOException e) {
			state.notifyStatus(SessionStatus.S_Down, "close");
			state.notifier.onError("{\"rc\":\"-1001\",\"desc\":\"IOException when request.\"}");
			e.printStackTrace();
		} catch (Exception e) {
			state.notifyStatus(SessionStatus.S_Down, "close");
			state.notifier.onError("{\"rc\":\"-1002\",\"desc\":\"IOException when request.\"}");
			e.printStackTrace();
		}
	}

	public void readResponse() throws PmpException {
		try {
			InputStream isr = connection.getConnect().getInputStream();
			byte[] bytes = new byte[1024*10];

			StringBuffer bOut = new StringBuffer();
			int len = 0;
			// Reads until end of stream in 10 KB chunks, so the whole body is buffered before any
			// callback runs.
			while ((len = isr.read(bytes, 0, bytes.length)) != -1) {
				String s = new String(bytes,0,len);
				bOut.append(s);
			}
			
			String response = bOut.toString();
			
			// The raw reply is passed on under the key "pullMsg" before any segment is parsed.
			state.notifyKey("pullMsg", response);
			String resString = "";
			// resString holds everything after the first ");", the part still to handle after the
			// current head; if no marker is present it stays empty.
			if (response.indexOf("c({\"id\":") != -1 || response.indexOf("u({\"id\":") != -1 || response.indexOf("q({\"id\":") != -1 || response.indexOf("e({\"id\":") != -1) {
				
				int idres = response.indexOf(");");
				resString = response.substring(idres + 2);

			}
			
			// one callback per pass, then continue with the rest of the response
			while (true) {
				
				if (response.length() > 0) {

					// head is the text before the first ");", so the marker test only looks at the
					// current segment, not at later ones.
					String head = response.indexOf(");") != -1 ? response.substring(0, response.indexOf(");")) : response;
					if (head.indexOf("c({\"id\":") != -1) {

						try {
							String content = response.substring(response.indexOf(">c(") + 3, response.indexOf(");"));

							// A PmpException from one callback is only printed, and the loop moves
							// on to the next segment.
							state.notifier.onCommand(content);

						} catch (PmpException e) {
							e.printStackTrace();
						}

					} else if (head.indexOf("u({\"id\":") != -1) {
						

						try {
							String param_str = response.substring(response.indexOf(">u(") + 3, response.indexOf(");"));
							
							state.notifier.onUpdate(param_str);

						} catch (PmpException e) {
							e.printStackTrace();
						}

					} else if (head.indexOf("q({\"id\":") != -1) {
						

						try {
							String param_str = response.substring(response.indexOf(">q(") + 3, response.indexOf(");"));
							
							state.notifier.onQuery(param_str);
							
						} catch (PmpException e) {
							e.printStackTrace();               
						}

					} else if (head.indexOf("e({\"id\":") != -1) {
					

						try {
							String errorMessage = response.substring(response.indexOf(">e(") + 3, response.indexOf(");"));
							state.notifier.onError(errorMessage);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A head with none of the four markers ends parsing: after a 10 ms pause
						// the connection is closed and the method returns.
						connection.disconnect();
						return;
					}
					// Advances one segment: response becomes the remainder and resString skips
					// past its next ");". For remainder "u(..);q(..);" next is "q(..);". When
					// resString has no ");", indexOf gives -1, so next is resString minus its
					// first character.
					String next = resString.substring(resString.indexOf(");") + 2);
					response = resString;
					resString = next;
				} else {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// An empty remainder is the normal end of a reply and closes the connection
					// the same way as an unmatched head.
					connection.disconnect();
					return;
				}
			}
		} catch (IOException e) {
			
			state.notifier.onError("{\"rc\":\"-1001\",\"desc\":\"IOException when read response.\"}");
			return;
		} catch (Exception e) {
			String result = "{\"rc\":\"-1002\",\"desc\":\"Exception when read response.\"" + e.getMessage() + "}";
			
			state.notifier.onError(result);
			e.printStackTrace();
		}

	}

}
