package unnamed;

/**
 * Contract for one connection kind; NetworkManager keeps one as its current channel and starts it
 * only when isActive is false.
 */
public interface Transport {
	
	/**
	 * 连接服务器
	 */
	void start();
	
	/**
	 * 设置连接地址
	 * @param url
	 */
	void setUrl(String url);
	
	/**
	 * 停止
	 */
	void stop();
	
	/**
	 * 连接是否处于活动
	 * @return
	 */
	boolean isActive();
	
	/**
	 * 设置是否活动
	 * @param active
	 */
	void setActive(boolean active);
	
}
