/*
 * Contract for a byte link: connection check, send, receive, reset, timed wait.
 */
package cnv.net.agentutils;

public interface INetBlueTooth {
	public boolean isConnected();
	int send(final byte[] data, final int nLen);
	int recv(byte[] buf, final int recvBufLen);
	void reset();
	int wait(final int nTimeOut);
}
