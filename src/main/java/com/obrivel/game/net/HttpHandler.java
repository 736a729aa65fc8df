/*
 * Runs one HTTP GET or POST on a background thread through Apache HttpClient and hands the outcome
 * to a registered HttpHandlerListener. Callers set the listener and may add POST fields with
 * addPostParamete, then execute the task with five positional arguments: URL string,
 * HttpRequestType, parameter list, Boolean gzip flag and Integer data type. doInBackground parses
 * these in handlerParams and checks for an active network. It makes up to three attempts, each
 * with a fresh client that is configured by setProxy and setParameter, and reads the body,
 * unzipping it when Content-Encoding contains gzip. The listener is called at most once, with
 * status code, status line, body bytes and the data type.
 */
package com.obrivel.game.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * HTTP处理机制，基于多线程异步加载，利用此类后可调用cancel方法取消执行
 * 
 */
public abstract class HttpHandler extends AsyncTaskEx<Object, Integer, Object> {

	/**
	 * Data type tags are passed through unchanged to onResponse; nothing in this class branches on
	 * them.
	 */
	public static final int RECEIVE_DATA_MIME_STRING = 0;//字符串
	public static final int RECEIVE_DATA_MIME_STRING_REGISTER = 1;
	public static final int RECEIVE_DATA_MIME_STRING_INIT = 2;//初始化

	/** 超时时间 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/** 取消标志 */
	private boolean bCancelled = false;
	/** 重连机制 */
	private static final int NUM_RETRY = 3;
	/**
	 * 请求完整URL
	 */
	private String URL;
	/**
	 * POST或是GET方法
	 */
	private String METHOD;
	/**
	 * 请求的参数
	 */
	private List<NameValuePair> PARAMS;
	/**
	 * Extra POST fields are merged into a copy of PARAMS inside handlerParams, so they must be
	 * added before the task executes.
	 */
	private HashMap<String, String> hmPostParam;
	/**
	 * 设置压缩
	 */
	private boolean USE_GZIP = true;

	private int DATATYPE;
	private ConnectedReceiver mConnectedReceiver;
	private ConnectivityManager mConnMgr;

	public static enum HttpRequestType {
		GET, POST
	}

	/** 回调接口 */
	private HttpHandlerListener httpHandlerListener;

	/**
	 * The ConnectivityManager obtained here is what doInBackground uses to check for an active
	 * network.
	 */
	public HttpHandler(String threadName, Context context) {
		super(threadName);

		// 只要是涉及到网络访问的，都要及时获得网络状态数据
		if (mConnectedReceiver == null) {
			mConnectedReceiver = ConnectedReceiver.getInstance(context);
			mConnMgr = mConnectedReceiver.getConnectivityManager();
		}

		mContext = context;
	}

	public interface HttpHandlerListener {
		/**
		 * @param statusCode
		 *            : httpclient返回状态码
		 * @param statusLine
		 *            : httpclient返回状态行
		 * @param response
		 *            : httpclient返回响应
		 * @param dataType
		 *            : response数据格式
		 * **/
		public void onResponse(int statusCode, String statusLine, byte[] response, int dataType);
	}

	/**
	 * The flag set here is checked only before the final callback after the retry loop, so a
	 * cancelled task does not report that result.
	 */
	@Override
	protected void onCancelled() {
		// 设置cancel标志
		bCancelled = true;
		// 调用父类onCancelled方法
		super.onCancelled();
	}

	@Override
	public Object doInBackground(Object... params) {
		handlerParams(params);

		int statusCode = 0;
		String statusLine = "";
		byte[] result = null;
		// A null URL throws here: the trim in handlerParams fails on null, that exception is
		// swallowed, and URL stays null.
		if (URL == null || METHOD == null) {
			throw new NullPointerException("Must call HttpHandler." + "setRequest(String url, HttpRequestType requestType). " + "url=" + URL
					+ "; HttpRequestType=" + METHOD);
		}

		NetworkInfo info = mConnMgr.getActiveNetworkInfo();
		// With no active network and a listener set, the listener gets 503, "Network Close" and a
		// null body, and no attempt is made.
		if (info == null && httpHandlerListener != null) {//检测返回的信息，没有网络的情况下，直接跳出，并且不进行重试
			statusCode = HttpStatus.SC_SERVICE_UNAVAILABLE;
			statusLine = "Network Close";

			httpHandlerListener.onResponse(statusCode, statusLine, result, DATATYPE);
			return null;
		}

		ByteArrayOutputStream outstream;
		// Each attempt gets its own DefaultHttpClient, which the finally block shuts down. A break
		// ends retrying, while a continue moves on to the next attempt.
		for (int i = 0; i < NUM_RETRY; i++) {
			HttpClient httpClient = new DefaultHttpClient();

			HttpRequestBase httpRequest = null;
			switch (HttpRequestType.valueOf(METHOD)) {
			case GET:
				httpRequest = new HttpGet(URL);
				break;
			case POST:
				httpRequest = new HttpPost(URL);
				break;
			default:
				break;
			}

			setProxy(httpClient, info);
			setParameter(httpRequest);

			int len;
			try {
				HttpResponse response = httpClient.execute(httpRequest);

				// Check if server response is valid
				statusCode = response.getStatusLine().getStatusCode();
				statusLine = response.getStatusLine().toString();

				// 最后一次重试时即使状态码不是200也读取响应内容
				if (statusCode != HttpStatus.SC_OK && i < NUM_RETRY - 1) {
					continue;
				}

				len = 0;
				String contentEncoding = null;
				// Pull content stream from response
				try {
					// The read buffer size comes from Content-Length, falling back to 2048 when
					// the length is unknown (-1). A missing encoding header throws after len is
					// set, so for example a length of 512 is kept and contentEncoding stays null,
					// which means no gzip.
					len = (int) response.getEntity().getContentLength();
					contentEncoding = response.getEntity().getContentEncoding().getValue();
					if (len < 0)
						len = 2048;
				} catch (Exception e) {
					if (len <= 0)
						len = 2048;
				} finally {
					if (len < 0)
						len = 2048;
				}
				boolean isGzip = false;
				if (contentEncoding != null && (contentEncoding.indexOf("gzip") > -1)) {
					isGzip = true;
				}
				InputStream inputstream = null;
				outstream = new ByteArrayOutputStream();
				try {
					/**
					 * 压缩或者解压判断
					 */
					if (isGzip)
						inputstream = new GZIPInputStream(response.getEntity().getContent());
					else
						inputstream = response.getEntity().getContent();

					// The buffer is only a chunk size; reading continues until read returns -1,
					// and all chunks are accumulated in outstream.
					byte[] sBuffer = new byte[len];
					len = inputstream.read(sBuffer);

					while (len > 0) {
						outstream.write(sBuffer, 0, len);
						len = inputstream.read(sBuffer);
					}
					result = outstream.toByteArray();
					// A completed read ends all attempts. A read failure also ends them, with the
					// exception text as the status line and a null body.
					break;
				} catch (Exception e) {
					statusLine = e.toString();
					e.printStackTrace();
					break;
				} finally {
					try {
						outstream.close();
						outstream = null;
					} catch (Exception e) {
						outstream = null;
					}
					try {
						inputstream.close();
						inputstream = null;
					} catch (Exception e) {
						inputstream = null;
					}
				}
			} catch (Exception e) {
				// A failed execute is retried on the first two attempts. On the third it reports
				// status 202 with the exception text and aborts the request.
				statusLine = e.toString();

				if (i < NUM_RETRY - 1)
					continue;

				statusCode = 202;//重复了连接也没法正常返回
				e.printStackTrace();
				httpRequest.abort();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		// Reports the values left by the last attempt made.
		if (!bCancelled && httpHandlerListener != null) {
			httpHandlerListener.onResponse(statusCode, statusLine, result, DATATYPE);
		}
		return null;
	}

	private Context mContext;

	/**
	 * 参数初始化
	 */
	private void handlerParams(Object... params) {
		// The arguments are positional: 0 URL, 1 HttpRequestType, 2 List of NameValuePair or null,
		// 3 Boolean, 4 Integer. A wrong type fails its cast, and a null Boolean or Integer fails
		// on unboxing.
		URL = (String) params[0];
		// 去掉URL中的换行符
		try {
			URL = URL.trim().replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");
		} catch (Exception e) {

		}

		METHOD = ((HttpRequestType) params[1]).name();
		PARAMS = (List<NameValuePair>) params[2];
		if (hmPostParam != null) {
			// The list is copied before the added fields are appended, so the caller's list is not
			// changed.
			PARAMS = PARAMS == null ? new ArrayList<NameValuePair>() : new ArrayList<NameValuePair>(PARAMS);
			for (String key : hmPostParam.keySet())
				PARAMS.add(new BasicNameValuePair(key, hmPostParam.get(key)));
		}
		USE_GZIP = (Boolean) params[3];

		DATATYPE = (Integer) params[4];
	}

	/**
	 * 客户端请求参数设定
	 */
	private void setParameter(HttpRequestBase httpRequest) {
		// The 10-second connect and socket timeouts apply to each attempt separately.
		BasicHttpParams httpParameters = new BasicHttpParams();
		/* ConnectionTimeout:设置连接超时和 Socket 超时 */
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, CONNECT_TIMEOUT);// soTimeout

		httpRequest.setParams(httpParameters);
		if (USE_GZIP) {
			httpRequest.setHeader("Accept-Encoding", "gzip, deflate");
		}
		// setHeader
		String tpsHost = URL.replace("http://", "");
		String hostName = null;
		int index = tpsHost.indexOf("/");
		if (index > -1)
			hostName = tpsHost.substring(0, index);
		httpRequest.setHeader("Host", hostName);

		/**
		 * 如果是post方法则设置请求类型和协议内容
		 */
		if (METHOD.equals(HttpRequestType.POST.name())) {
			UrlEncodedFormEntity urlEntity = getPostEntity();
			if (urlEntity != null) {
				httpRequest.setHeader("Content-Type", "application/x-www-form-urlencoded" + ";charset=" + HTTP.UTF_8);
				((HttpPost) httpRequest).setEntity(urlEntity);
			}
		}
	}

	/**
	 * A proxy is set only on mobile networks whose extra info is "cmwap". It uses the system
	 * default proxy host, with port 80 when the default port is -1. Any exception here, including
	 * one from a null info, is printed and ignored.
	 */
	private void setProxy(HttpClient httpClient, NetworkInfo info) {
		try {
			if (info.getTypeName() != null && info.getTypeName().equalsIgnoreCase("mobile")) {
				if (info.getExtraInfo() != null && info.getExtraInfo().equalsIgnoreCase("cmwap")) {
					String proxyHost = Proxy.getDefaultHost();
					int port = Proxy.getDefaultPort() == -1 ? 80 : Proxy.getDefaultPort();
					if (proxyHost != null) {
						HttpHost proxy = new HttpHost(proxyHost, port, "http");
						httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					} else
						httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeating a key replaces its earlier value, because the fields are kept in a HashMap.
	 */
	public void addPostParamete(String key, String value) {
		if (hmPostParam == null) {
			hmPostParam = new HashMap<String, String>();
		}
		hmPostParam.put(key, value);
	}

	/**
	 * 网络状态监听
	 * 
	 * @param context
	 * @param intent
	 */
	public void onReceive(Context context, Intent intent) {
		// 监测了网络状态的改变
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// A broadcast that reports no connectivity makes the shared ConnectedReceiver call
			// stopUsingNetworkFeature.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				mConnectedReceiver.stopUsingNetworkFeature();
			}
		}
	}

	/**
	 * 为POST请求设置参数
	 */
	private UrlEncodedFormEntity getPostEntity() {
		// Returns null when the parameters are null or empty, or when UTF-8 encoding fails; in
		// those cases setParameter attaches no body.
		if (PARAMS != null) {
			try {
				/**
				 * 判断长度
				 */
				if (PARAMS.size() > 0) {
					return new UrlEncodedFormEntity(PARAMS, HTTP.UTF_8);
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Without a listener no response is ever delivered.
	 */
	public void setHttpHandlerListener(HttpHandlerListener httpHandlerListener) {
		this.httpHandlerListener = httpHandlerListener;
	}
}
