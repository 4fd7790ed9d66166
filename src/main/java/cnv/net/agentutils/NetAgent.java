/*
 * Java front for a native network agent, where every public operation forwards straight to a
 * native method. Callers take the shared instance from getInstance and call init with an agent
 * type and a listener that is handed to the native side. They then issue request and cancel by
 * data id, and finish with uninit. The nested constant holders give the integer codes passed
 * across that boundary. onTransferListener is a do-nothing listener meant to be subclassed.
 */
package cnv.net.agentutils;

public class NetAgent {
	/**
	 * Created lazily on the first getInstance call and returned unchanged afterwards.
	 */
	private static NetAgent mNetAgent;

	static {
		// Runs once at class initialisation, before any native method can be called; if the
		// library cannot be loaded, class initialisation fails and no NetAgent can be used.
		System.loadLibrary("cnv_netagent_1.0.0_android");
	}

	public static final class NetParamsType {
		public static final int eAdapterParams_MAXNUM = 0x0;
		public static final int eAdapterParams_INIT = 0x1;
		public static final int eAdapterParams_SERVER = 0x2;
		public static final int eAdapterParams_PROXY = 0x3;
		public static final int eAdapterParams_COUNT = 0x4;
	};
	
	public static final class NetRequestProtocol {
		public static final int eRequestProtocol_HTTP = 0x0;
		public static final int eRequestProtocol_TCP = 0x1;
		public static final int eRequestProtocol_UDP = 0x2;
		/**
		 * From BT onward the codes are distinct bits (4, 8), unlike the sequential 0 to 2 before
		 * them.
		 */
		public static final int eRequestProtocol_BT = 0x4;
		public static final int eRequestProtocol_COM = 0x8;
	};
	
	public static final class NetDataType {
		public static final int eNNDT_DATA_CLIENT_SEND_REQUEST = 0x0;
		public static final int eNNDT_DATA_CLIENT_RECV_REPONSE = 0x1;
		public static final int eNNDT_DATA_CLIENT_SEND_AREQUEST = 0x2;
		public static final int eNNDT_DATA_CLIENT_RECV_AREPONSE = 0x3;
		public static final int eNNDT_DATA_AGENT_SEND_REQUEST = 0x4;
		public static final int eNNDT_DATA_AGENT_RECV_REPONSE = 0x5;
	};
	
	public static final class MetRequestMethod {
		public static final int eNNR_METHOD_GET = 0;
		public static final int eNNR_METHOD_POST = 1;
		public static final int eNNR_METHOD_PUT = 2;
		public static final int eNNR_METHOD_DELETE = 3;
	};
	
	public static final class NetTransferStatus {
		public static final int eNNT_STATUS_NOTHING = 0;
		public static final int eNNT_STATUS_COMPLETE = 1;
		public static final int eNNT_STATUS_FAILED = 2;
		public static final int eNNT_STATUS_STOP = 3;
		public static final int eNNT_STATUS_HEADER = 4;
		public static final int eNNT_STATUS_RECV = 5;
		public static final int eNNT_STATUS_FRAME = 6;
		public static final int eNNT_STATUS_CANCEL = 7;
	};
	
	/**
	 * Callback set given to init and passed on unchanged to ntInit.
	 */
	public static interface onTransferInterface {
		boolean onHttpGetParams(final int nStructSize, Object ptrStruct, final int nMethod);
				
		boolean onAgentGetParams(final int nType, Object params, final int handler);
		
		void onNotify(final int nStructSize, final int ptrStruct, final int errorno,
				final int nOffset, final int nRecvDataLen ,final int nRemoteResp, final int nDataId, final int nDataType, final int pSockAdder, byte[] ptrData);
	};
	
	public native void onConnected(Object obj);
	public native void onDisconnected();
	public native void reset();
	
	private native int ntInit(final int eNetAgnetType, Object l);
	private native int ntUnInit();
	private native int ntRequest(Object data, Object dataId);
	private native int ntCancel(final int dataId);


	public int init(final int eNetAgnetType, onTransferInterface l){
		return ntInit(eNetAgnetType, l);
	}
	
	public int uninit(){
		return ntUnInit();
	}
	
	/**
	 * Passes the request object and the boxed id straight to ntRequest; the returned int is
	 * whatever the native layer reports.
	 */
	public int request(NetRequest reqData, Integer dataId){
		return ntRequest(reqData, dataId);
	}
	
	public int cancel(int dataId){
		return ntCancel(dataId);
	}

	/**
	 * First call creates the instance and every later call returns that same object.
	 */
	public static NetAgent getInstance() {
		if (mNetAgent == null) {
			mNetAgent = new NetAgent();
		}
		
		return mNetAgent;
	}
	
	/**
	 * Default listener: both parameter callbacks return false and onNotify ignores its arguments,
	 * so a subclass overrides only the callbacks it needs.
	 */
	public static class onTransferListener implements onTransferInterface{
		protected Object mSockAddr = null;
		
		public onTransferListener(){
			// Each listener starts with its own fresh NetSockAddr, which subclasses see only as a
			// plain Object.
			mSockAddr = new NetSockAddr();
		}
		
		@Override
		public boolean onHttpGetParams(final int nStructSize, Object ptrStruct , final int nMethod){
			return false;
		}
		
		@Override
		public boolean onAgentGetParams(final int nType, Object params, final int handler){
			return false;
		}
		
		@Override
		public void onNotify(final int nStructSize, final int ptrStruct, final int errorno,
				final int nOffset, final int nRecvDataLen ,final int nRemoteResp, final int nDataId, final int nDataType, final int pSockAdder, byte[] ptrData){
			
		}
	}
}
