/*
 * Carries the parameters of one request in private fields that are set only through setters and
 * have no getters, so the values are read from outside this Java class.
 */
package cnv.net.agentutils;

/** A request handed to the native net agent ({@link NetAgent#request}), which reads its fields. */
public class NetRequest {
	/**
	 * No setter checks or derives a value; each field holds what was last passed to it, or 0,
	 * false or null if it was never set.
	 */
	private int sourceId;
	private int type;
	private int code;
	private int protocol;
	private boolean flow;
	private boolean repeated;
	private int method;
	private int timeout;
	private boolean channel;
	private boolean fbflag;
	private byte[] data;
	/**
	 * Set apart from data and not taken from its length; nothing here checks the two against each
	 * other.
	 */
	private int lengthOfData;
	private int tpflag;

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public void setFlow(boolean flow) {
		this.flow = flow;
	}

	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setChannel(boolean channel) {
		this.channel = channel;
	}

	public void setFbflag(boolean fbflag) {
		this.fbflag = fbflag;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLengthOfData(int lengthOfData) {
		this.lengthOfData = lengthOfData;
	}

	public void setTpflag(int tpflag) {
		this.tpflag = tpflag;
	}
}
