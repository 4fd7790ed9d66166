/*
 * Plain mutable holder of socket settings: an address string with an int hostent, count, flags,
 * family, socket type, port and timeout, plus a parallel set for a proxy. Accessors do no
 * validation, and fields stay null or zero until set.
 */
package cnv.net.agentutils;

public class NetSockAddr {

	/**
	 * The string and int forms of each address are stored independently; setting one never updates
	 * the other.
	 */
	private String addr;
	private int hostent;
	private int maxcount;
	private int nFlags;
	private int nFamily;
	private int nSocketType;
	
	private int ulPort;
	private int ulTimeOut;			/* time out */
	private int proxyHostent;		/* proxy addr */
	private int proxyPort;			/* proxy port */
	private String proxyAddr;		/* proxy ip */
	
	public int getFlags() {
		return nFlags;
	}
	public void setFlags(int nFlags) {
		this.nFlags = nFlags;
	}
	public int getFamily() {
		return nFamily;
	}
	public void setFamily(int nFamily) {
		this.nFamily = nFamily;
	}
	public int getSocketType() {
		return nSocketType;
	}
	public void setSocketType(int nSocketType) {
		this.nSocketType = nSocketType;
	}
	public int getHostent() {
		return hostent;
	}
	public void setHostent(int hostent) {
		this.hostent = hostent;
	}
	/**
	 * getPort, getTimeOut and their setters map to the ulPort and ulTimeOut fields.
	 */
	public int getPort() {
		return ulPort;
	}
	public void setPort(int ulPort) {
		this.ulPort = ulPort;
	}
	public int getTimeOut() {
		return ulTimeOut;
	}
	public void setTimeOut(int ulTimeOut) {
		this.ulTimeOut = ulTimeOut;
	}
	public int getProxyHostent() {
		return proxyHostent;
	}
	public void setProxyHostent(int proxyHostent) {
		this.proxyHostent = proxyHostent;
	}
	public int getProxyPort() {
		return proxyPort;
	}
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
	public int getMaxcount() {
		return maxcount;
	}
	public void setMaxcount(int maxcount) {
		this.maxcount = maxcount;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getProxyAddr() {
		return proxyAddr;
	}
	public void setProxyAddr(String proxyAddr) {
		this.proxyAddr = proxyAddr;
	}
	
}
