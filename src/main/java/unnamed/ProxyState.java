package unnamed;

/**
 * The CMWAP proxy switch toggled on the server list ('代理连接状态'). When on, the HTTP channel
 * sends its requests through the proxy address (NetworkManager.proxyAddress) with the real host
 * in an X-Online-Host header, as UrlFetchThread does.
 */
public final class ProxyState {

	private static ProxyState instance;

	public boolean proxyEnabled;

	private ProxyState() {
	}

	/**
	 * Created on the first call; the null check is not synchronized.
	 */
	public static ProxyState getInstance() {
		if (instance == null) {
			instance = new ProxyState();
		}
		return instance;
	}
}
