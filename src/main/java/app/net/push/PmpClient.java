/*
 * Client session that builds JSON request strings by hand. Login goes through UrlConnection, which
 * creates a new MessageSender for each call. Subscribe, query and data requests go through
 * RequestChannel. The SessionContext made in the constructor carries the URL, send mode,
 * connection info and notifier shared by those channels. send works only after setStatus has
 * raised status to zero or more, which SessionContext.setPMPConnectionStatus can do.
 */
package app.net.push;

import app.api.ClientSession;
import app.api.TopicItem;
import app.api.SubscribeRequest;
import app.pmp.model.ConnectionInfo;
import app.pmp.model.LoginInfo;
import app.pmp.model.PmpException;
import app.pmp.model.SessionContext;
import app.pmp.client.notify.ClientOptions;
import app.pmp.client.notify.MessageNotifier;
import app.json.QueryJson;

/**
 * 短连接方式连接服务器
 */
public class PmpClient implements ClientSession {

	private UrlConnection urlConnection = null;
	private RequestChannel requestSender = null;
	private SessionContext session = null;
	private MessageNotifier notifier = null;
	/**
	 * -1 until setStatus is called. Any negative value makes send throw.
	 */
	private int status = -1;
	
	public PmpClient(String url, ClientOptions options, int sendMode)
			throws PmpException {
		session = new SessionContext(this);
		session.url = url;
		session.sendMode = sendMode;
		// The options go to the session's notifier, not to the separate notifier field below.
		session.notifier.setOptions(options);
		urlConnection = new UrlConnection(url, session);
		requestSender = new RequestChannel(url, session);
	}

	public void login(String userName, String pwd) throws PmpException {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.setId("login");
		loginInfo.setName(userName);
		loginInfo.setPwd(pwd);
		// Long mode sends "long" as a string value; short mode sends a JSON object.
		loginInfo.setParam("long");
		// A sendMode above zero selects short-connection mode.
		if(session.sendMode>0){
			loginInfo.setParam("{\"ct\":\"s\",\"head\":\"d\"}");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{\"id\":\"");
		sb.append(loginInfo.getId());
		sb.append("\",\"name\":\"");
		// Only name and pwd are escaped. For example, a name of a"b gives
		// {"id":"login","name":"a\"b",...,"param":"long"} in long mode.
		sb.append(escapeJson(loginInfo.getName()));
		sb.append("\",\"pwd\":\"");
		sb.append(escapeJson(loginInfo.getPwd()));
		sb.append("\",\"param\":");
		if(session.sendMode>0){
			sb.append(loginInfo.getParam());
		} else {
			sb.append("\"");
			sb.append(loginInfo.getParam());
			sb.append("\"");
		}
		sb.append("}");
		urlConnection.send(sb.toString());
	}

	public void send(SubscribeRequest requests) throws PmpException {
		if(status <0){
			session.notifyStatus(SessionStatus.S_Init,
					"you must login before send message to PMPException server!");
			throw new PmpException(
					"you must login before send message to PMPException server!");
		}
		if (requests.getSubscribeOrQueryBean().length < 0) {
			throw new PmpException("must fill query or subscribe data!");
		}
		
		
		// Types 1 and 2 share one builder and differ by its boolean flag. Type 3 is built inline.
		// Any other type sends nothing.
		if (requests.getRequestType() == 1) {
			String subscribe = QueryJson.buildSubscribeJson(
					requests.getSubscribeOrQueryBean(), session.info, true);
			requestSender.dispatch(subscribe);
		} else if (requests.getRequestType() == 2) {
			String query = QueryJson.buildSubscribeJson(
					requests.getSubscribeOrQueryBean(), session.info, false);
			requestSender.dispatch(query);
		} else if (requests.getRequestType() == 3) {
			TopicItem[] dataRequests = requests.getSubscribeOrQueryBean();
			ConnectionInfo info = session.info;
			
			// Builds {"id":"data","name":…,"sid":…,"cid":…,"qry":[…]}. name, sid and cid are
			// appended as-is, without quotes.
			StringBuilder sb = new StringBuilder();
			sb.append("{\"id\":\"");
			sb.append("data");
			sb.append("\",\"name\":");
			sb.append(info.getName());
			sb.append(",\"sid\":");
			sb.append(info.getSid());
			sb.append(",\"cid\":");
			sb.append(info.getCid());
			sb.append(",\"qry\":[");
			for (int i = 0; i < dataRequests.length; i++) {
				// An empty field list, or "null" in any letter case, gives "param":"". Otherwise
				// the list is split on commas, e.g. "a,b" gives "param":{"fids":["a","b"]}.
				if (dataRequests[i].getFileds().length() == 0
						|| dataRequests[i].getFileds().toLowerCase()
								.equals("null")) {
					sb.append("{\"tpc\":\"");
					sb.append(dataRequests[i].getTopicName());
					sb.append("\",\"param\":\"");
					sb.append("\"");
				} else {
					sb.append("{\"tpc\":\"");
					sb.append(dataRequests[i].getTopicName());
					sb.append("\",\"param\":{\"fids\":[");
					for (int j = 0; j < dataRequests[i].getFileds()
							.split(",").length; j++) {
						if (j < dataRequests[i].getFileds().split(",").length - 1) {
							sb.append("\"");
							sb.append(dataRequests[i].getFileds().split(",")[j]);
							sb.append("\",");
						} else {
							sb.append("\"");
							sb.append(dataRequests[i].getFileds().split(",")[j]);
							sb.append("\"]}");
						}
					}
				}
				sb.append(",\"day\":");
				sb.append(dataRequests[i].getDayNumber());
				sb.append(",\"page\":");
				sb.append(dataRequests[i].getPageNumber());
				// A comma goes between entries but not after the last. An empty request array
				// gives "qry":[]}.
				if (i == dataRequests.length - 1)
					sb.append("}");
				else
					sb.append("},");
			}
			sb.append("]}");
			requestSender.dispatch(sb.toString());
		}

	}

	/**
	 * Returns the field set by setNotifier, which starts null and is separate from the session's
	 * notifier.
	 */
	public MessageNotifier getNotifier() {
		return notifier;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setConnectionTimeout(int timeout) {
		session.setConnectionTimeout(timeout);
		
	}

	public void setNotifier(MessageNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	private static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

}
