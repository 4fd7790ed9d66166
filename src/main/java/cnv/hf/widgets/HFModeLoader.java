/*
 * Reads a mode description through HFJniLoader using two native handles: pModeData, set by
 * loadMode, and a widget cursor pCurWidget, which getNextWidgetData advances. loadMode should
 * succeed before the query methods are used. close releases the handle and clears both values, and
 * reset only rewinds the cursor.
 */
package cnv.hf.widgets;

public class HFModeLoader
{
	
	
	public HFModeLoader()
	{
		pModeData = 0;
		pCurWidget = 0;
		
		mJniLoader = new HFJniLoader();
	}
	/**
	 * Returns 0 on success and 60001 when the native load yields a zero handle. A repeated call
	 * replaces pModeData without closing the old handle or rewinding the cursor.
	 */
	public int loadMode( String pMode )
	{
		pModeData = mJniLoader.load( pMode );
		if ( pModeData == 0 )
		{
			// - 加载mode失败
			return 60001;
		}
		
		return 0;	
	}
	
	public int getNumOfLayers()
	{
		return mJniLoader.getNumOfLayers( pModeData );
	}
	
	public int getOrientation()
	{
		return mJniLoader.getOrientation( pModeData );
	}
	
	public void close()
	{
		if ( pModeData != 0 )
			mJniLoader.close(pModeData);
		
		pModeData = 0;
		pCurWidget = 0;
	}
	
	public HFWidgetStorage.HFBaseStorage getNextWidgetData(int type)
	{
		// The cursor must be advanced before getWidgetData is read, because getWidgetData returns
		// what that call fetched.
		pCurWidget = mJniLoader.getNextWidgetData(pModeData, type, pCurWidget );
		
		return mJniLoader.getWidgetData();
	}
	
	
	public int getLayerData(int type, HFWidgetStorage.HFLayerStorage storage )
	{
		return mJniLoader.getLayerData( pModeData, type, storage );
	}
	
	public int getModeData(HFWidgetStorage.HFModeStorage storage)
	{
		return mJniLoader.getModeData( pModeData, storage );
	}
	
	public void reset()
	{
		pCurWidget = 0;
	}
	
	private long pModeData;
	private long pCurWidget;
	private HFJniLoader mJniLoader = null;
}
