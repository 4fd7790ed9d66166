package hmi.packages;

/**
 * <p>class HPCharactPoiAPI
 * <p>
 * 
 * <p>Feature points of data management interface API class
 * <p>
 * 
  */
public class HPCharactPoiAPI {

	/**
	 * <p>private native int hpAddItem(Object poitem);
	 * <p>
	 * 
	 * <p>Adding the feature point
	 * <p>
	 */
	private native int hpAddItem(Object poitem);

	/**
	 * <p>private native int hpGetCount();
	 * <p>
	 * 
	 * <p>Getting the number of the feature point
	 * <p>
	 */
	private native int hpGetCount();

	/**
	 * <p>private native int hpGetItem(int index, Object poitem);
	 * 
	 * <p>Obtaining the feature point from the specified location
	 * <p>
	 */
	private native int hpGetItem(int index, Object poitem);

	/**
	 * <p>private native int hpSetItem(int index, Object poitem);
	 * <p>
	 * 
	 * <p>Modifying the feature points from the specified location
	 * <p>
	 */
	private native int hpSetItem(int index, Object poitem);

	/**
	 * <p>private native int hpDelete(int index);
	 * <p>
	 * 
	 * <p>Deleting the feature point from the specified location.
	 * <p>
	 */
	private native int hpDelete(int index);

	/**
	 * <p>private native int hpSave();
	 * <p>
	 * 
	 * <p>Saving the current feature point
	 * <p>
	 */
	private native int hpSave();

	/**
	 * <p>private native int hpReInit();
	 * <p>
	 * 
	 * <p>Clearing the current feature point
	 * <p>
	 */
	private native int hpReInit();

	/**
	 * <p>private native int hpReload();
	 * <p>
	 * 
	 * <p>Reloading the feature points
	 * <p>
	 */
	private native int hpReload();

	/**
	 * <p>private native int hpRecover();
	 * <p>
	 * 
	 * <p>Recovering the feature points
	 * <p>
	 */
	private native int hpRecover();

	/**
	 * <p>private native int hpSetUploadingState(boolean bOpen);
	 * <p>
	 * 
	 * <p>Setting whether to upload the feature point
	 * <p>
	 */
	private native int hpSetUploadingState(boolean bOpen);

	/**
	 * <p>private native int hpAddCollectItem(Object poitem);
	 * <p>
	 * 
	 * <p>Increasing the correction point
	 * <p>
	 */
	private native int hpAddCollectItem(Object poitem);

	/**
	 * <p>private native int hpGetCollectCount();
	 * <p>
	 * 
	 * <p>Getting the number of correction points
	 * <p>
	 */
	private native int hpGetCollectCount();

	/**
	 * <p>private native int hpGetCollectItem(int index, Object poitem);
	 * <p>
	 * 
	 * <p>Obtaining the correction point from the specified location
	 * <p>
	 */
	private native int hpGetCollectItem(int index, Object poitem);

	/**
	 * <p>private native int hpDeleteCollectItem(int index);
	 * <p>
	 * 
	 * <p>Deleting the correction point from the specified location
	 * <p>
	 */
	private native int hpDeleteCollectItem(int index);

	/**
	 * <p>private native int hpSaveCollect();
	 * <p>
	 * 
	 * <p>Saving the current correction point
	 * <p>
	 */
	private native int hpSaveCollect();

	/**
	 * <p>private native int hpReInitCollect();
	 * <p>
	 * 
	 * <p>Clearing the current correction point
	 * <p>
	 */
	private native int hpReInitCollect();

	/**
	 * <p>private native int hpReloadCollect();
	 * <p>
	 * 
	 * <p>Reloading the correction points
	 * <p>
	 */
	private native int hpReloadCollect();

	/**
	 * <p>private native int hpRecoverCollect();
	 * <p>
	 * 
	 * <p>Recovering the correction points
	 * <p>
	 */
	private native int hpRecoverCollect();

	/**
	 * <p>private native int hpSetUploadingStateCollect(boolean bOpen);
	 * <p>
	 * 
	 * <p>Setting whether to upload the correction point
	 * <p>
	 */
	private native int hpSetUploadingStateCollect(boolean bOpen);

	/**
	 * <p>private native int hpGetIndexByKey(int index)
	 * <p>
	 * 
	 * <p>Getting the Index according to the Key
	 * <p>
	 */
	private native int hpGetIndexByKey(int index);

	/**
	 * <p>private native int hpGetCollectIndexByKey(int index);
	 * <p>
	 * 
	 * <p>Getting the Index according to the Key
	 * <p>
	 */
	private native int hpGetCollectIndexByKey(int index);

	/**
	 * <p>private native int hpUpdate(Object client, int key);
	 * <p>
	 * 
	 * <p>
	 */
	private native int hpUpdate(Object client, int key);

	/**
	 * <p>private native int hpUpdateCollect(Object client, int key);
	 * <p>
	 * 
	 * <p>
	 */
	private native int hpUpdateCollect(Object client, int key);

	/**
	 * <p>public int addItem(HPCharactPoitem item);
	 * <p>
	 * 
	 * <p>Increasing the feature point, the new points may be added any point
	 * index, after adding, new feature points is gone, but cannot be stored
	 * in the loccal, after login CFW it will be automatically stored in
	 * the local.
	 * <p>
	 * 
	 * @param item
	 *            information of the new feature point, item.wPoint is the feature
	 *            point for the walk path coordinates, item.uiName is the
	 *            feature point Name, for example, Peking University
	 * 
	 * @return ERROR: Failed to add the feature point; others: returns the
	 *         Index of the successfully added feature points.
	 */
	public int addItem(HPCharactPoitem item) {
		// item goes to native code as a plain Object, with no check here. HPCharactPoitem
		// allocates wPoint, so x and y can be set directly. uiName starts as an empty string, but
		// uiAdreess starts null. On success the return value is the new index, so compare it with
		// the error code before using it as one.
		return hpAddItem(item);
	}

	/**
	 * <p>public int getCount();
	 * <p>
	 * 
	 * <p>Getting the current amount of feature point in the system
	 * <p>
	 * 
	 * @return Current number of feature points in the system, if there is
	 *         no return value, the ERROR is returned.
	 */
	public int getCount() {
		// Each call asks native code afresh. A count read earlier can be out of date after addItem
		// or delete.
		return hpGetCount();
	}

	/**
	 * <p>public int getItem(int uiIndex, HPCharactPoitem item);
	 * <p>
	 * 
	 * <p>Getting the feature points according to the specified Index
	 * <p>
	 * 
	 * @param uiIndex
	 *            the Index of the feature point to be obtained
	 * 
	 * @param item
	 *            Information of the feature point to be obtained
	 * 
	 * @return If it is successfully returned, it returns Item, otherwise 0.
	 */
	public int getItem(int uiIndex, HPCharactPoitem item) {
		// item is an out-parameter filled by native code, so the caller must allocate it. The int
		// fields are signed, and values past 2147483647 read as negative.
		return hpGetItem(uiIndex, item);
	}

	/**
	 * <p>public int setItem(int uiIndex, HPCharactPoitem item);
	 * <p>
	 * 
	 * <p>Setting the specified location of feature points
	 * <p>
	 * 
	 * @param uiIndex
	 *            Index number of the specified feature point
	 * 
	 * @param item
	 *            Modifying item information
	 * 
	 * @return Modifying result
	 */
	public int setItem(int uiIndex, HPCharactPoitem item) {
		// Uses the same index space as getItem and delete.
		return hpSetItem(uiIndex, item);
	}

	/**
	 * <p>public int delete(int uiIndex);
	 * <p>
	 * 
	 * <p>Deleting the feature point from the specified location
	 * <p>
	 * 
	 * @param uiIndex
	 *            Index number of the feature point to be deleted
	 * 
	 * @return Deleting result
	 */
	public int delete(int uiIndex) {
		// The ulKey comment says positions may change. After a delete, find items again through
		// getIndexByKey instead of reusing saved indexes.
		return hpDelete(uiIndex);
	}

	/**
	 * <p>public int save();
	 * <p>
	 * 
	 * <p>Saving the current feature point
	 * <p>
	 * 
	 * @return Saving result
	 */
	public int save() {
		return hpSave();
	}

	/**
	 * <p>public int reInit();
	 * <p>
	 * 
	 * <p>Clearing the current feature point, client data must be reloaded
	 * <p>
	 * 
	 * @return Return the number of feature points after processing
	 */
	public int reInit() {
		// Per its own comment, client data must be reloaded after this call.
		return hpReInit();
	}

	/**
	 * <p>public int reload();
	 * <p>
	 * 
	 * <p>Reloading the feature point, to insure the correct feature points
	 * after board has been changed out.
	 * <p>
	 * 
	 * @return Number of feature points
	 */
	public int reload() {
		// Reload after the board data changes, so that later index lookups match the stored
		// points.
		return hpReload();
	}

	/**
	 * <p>public int recover();
	 * <p>
	 * 
	 * <p>Recovering the center of the feature points
	 * <p>
	 * 
	 * @return Number of feature points, Return ERROR if failed
	 */
	public int recover() {
		return hpRecover();
	}

	/**
	 * <p>public int setUploadingState(boolean bOpen);
	 * <p>
	 * 
	 * <p>Setting whether to upload the feature point, if the user sets OK, the
	 * program will automatically upload this feature point.
	 * <p>
	 * 
	 * @param bOpen
	 *            whether to upload the feature point: TRUE for upload, false for
	 *            non-upload
	 * 
	 * @return ERROR if failed
	 */
	public int setUploadingState(boolean bOpen) {
		return hpSetUploadingState(bOpen);
	}

	/**
	 * <p>public int addCollectItem(HPShareMapAPI.HPShareMapItem item);
	 * <p>
	 * 
	 * <p>Increasing the correction point to prepare for the data collection
	 * <p>
	 * 
	 * @param item information about the new correction point
	 * 
	 * @return Return the Index of the successfully added correction point,
	 * 		   otherwise -1
	 */
	public int addCollectItem(HPShareMapAPI.HPShareMapItem item) {
		// Correction points use HPShareMapAPI.HPShareMapItem, not HPCharactPoitem. They have their
		// own count, index and key calls. Pair getCollectIndexByKey with the collect methods,
		// never getIndexByKey.
		return hpAddCollectItem(item);
	}

	/**
	 * <p>public int getCollectCount();
	 * <p>
	 * @return Return the total number of the current correct points
	 */
	public int getCollectCount() {
		return hpGetCollectCount();
	}

	/**
	 * <p>public int getCollectItem(int uiIndex, HPShareMapAPI.HPShareMapItem item);
	 * <p>
	 * 
	 * <p>Getting the correction points according to the specified Index
	 * <p>
	 * 
	 * @param uiIndex
	 *            the Index of the correction point
	 * 
	 * @param item
	 *            correction points, not supporting the conversion between
	 *            the Collect point and share point
	 * 
	 * @return TRUE or FALSE
	 */
	public int getCollectItem(int uiIndex, HPShareMapAPI.HPShareMapItem item) {
		// item is an out-parameter that the caller must allocate before the call.
		return hpGetCollectItem(uiIndex, item);
	}

	/**
	 * <p>public int deleteCollectItem(int uiIndex);
	 * <p>
	 * 
	 * <p>Deleting the correction points from the specified location
	 * <p>
	 * 
	 * @param uiIndex
	 *            the location information of the correction point
	 * 
	 * @return If success, the current number of the correction points is
	 *         returned; in case of failure, -1 is returned.
	 */
	public int deleteCollectItem(int uiIndex) {
		// On success the return is the remaining count, not a status flag. Read -1 as failure.
		return hpDeleteCollectItem(uiIndex);
	}

	/**
	 * <p>public int saveCollect();
	 * <p>
	 * 
	 * <p>Saving the current correction point
	 * <p>
	 * 
	 * @return If success, the current number of the correction points is
	 *         returned; in case of failure, -1 is returned.
	 */
	public int saveCollect() {
		return hpSaveCollect();
	}

	/**
	 * <p>public int reInitCollect();
	 * <p>
	 * 
	 * <p>Clearing the current correction points and client data must be
	 * reloaded.
	 * <p>
	 * 
	 * @return Return the number of correction points after processing
	 */
	public int reInitCollect() {
		return hpReInitCollect();
	}

	/**
	 * <p>public int reloadCollect();
	 * <p>
	 * 
	 * <p>Reloading the correction points, to insure that the correct corrected
	 * points are loaded when you just need to reload the board.
	 * <p>
	 * 
	 * @return Return the number of correction points if the Reload is
	 *         successful, in case of failure, -1 is returned.
	 */
	public int reloadCollect() {
		return hpReloadCollect();
	}

	/**
	 * <p>public int recoverCollect();
	 * <p>
	 * 
	 * <p>Recovering the center of the correction points
	 * <p>
	 * 
	 * @return Return the number of points in case of success, in case of 
	 * 		   failure, -1 is returned.
	 */
	public int recoverCollect() {
		return hpRecoverCollect();
	}

	/**
	 * <p>public int setUploadingStateCollect(boolean bOpen);
	 * <p>
	 * 
	 * <p>Setting whether to upload the correction points, if if the user sets
	 * OK, the program will automatically upload this correction points.
	 * <p>
	 * 
	 * @param bOpen
	 *            whether to upload the correction point: TRUE for upload, and
	 *            false for non-upload
	 * 
	 * @return Return ERROR if failed
	 */
	public int setUploadingStateCollect(boolean bOpen) {
		return hpSetUploadingStateCollect(bOpen);
	}

	/**
	 * <p>public int getIndexByKey(int uiKey);
	 * <p>
	 * 
	 * <p>Getting the Index according to the Key
	 * <p>
	 * 
	 * @param uiKey
	 *            insure the Index of the pre-stored feature point
	 * 
	 * @return Return -1 for non-exist feature point, for the existed feature
	 *         point returns Index
	 */
	public int getIndexByKey(int uiKey) {
		// The native parameter is named index, but it receives the key.
		return hpGetIndexByKey(uiKey);
	}

	/**
	 * <p>public int getCollectIndexByKey(int uiKey);
	 * <p>
	 * 
	 * <p>Getting the Index according to the Key
	 * <p>
	 * 
	 * @param uiKey
	 *            insure the Index of the pre-stored correction point
	 *  
	 * @return Return -1 for non-exist feature point, for the existed feature
	 *         point returns Index
	 */
	public int getCollectIndexByKey(int uiKey) {
		// Works in the correction-point index space only.
		return hpGetCollectIndexByKey(uiKey);
	}

	/**
	 * <p>public int update(Object item, int uiVersionInfo);
	 * 
	 * <p>
	 * 
	 * @return 0 or -1
	 */
	public int update(Object item, int uiVersionInfo) {
		// uiVersionInfo is passed in the native argument named key. item is typed Object, so the
		// compiler checks no type.
		return hpUpdate(item, uiVersionInfo);
	}

	/**
	 * <p>public int updateCollect(Object item, int uiVersionInfo);
	 * <p>
	 * 
	 * @return 0 or -1
	 */
	public int updateCollect(Object item, int uiVersionInfo) {
		// Same rule as update, applied to correction points.
		return hpUpdateCollect(item, uiVersionInfo);
	}

	/**
	 * class HPCharactPoitem
	 * 
	 * <p>Client data information;
	 * <p>
	 * Code example:
	 * <p>
	 *                       item.wPoint.x = 512 << 12;
	 * <p>
	 *                       item.wPoint.y = 512 << 12;
	 * <p>
	 *                       item.uiName = "Feature point name";
	 * <p>
	 *                       item.uiAdreess = "Feature point location";
	 * <p>
	 *                       item.ulPraiseNum = 100;
	 * <p>
	 *                       item.ulVersionNo = 0;
	 * <p>
	 * <p>
	 *                       item.ulColeVersionNo = 0;
	 * <p>
	 */
	public static class HPCharactPoitem
	{
		/**
		 * <p>public HPDefine.HPWPoint wPoint;
		 * <p>
		 * 
		 * <p>Feature point world coordinates information
		 * <p>
		 */
		public HPDefine.HPWPoint wPoint = new HPDefine.HPWPoint();

		/**
		 * <p>public String uiName;
		 * <p>
		 * 
		 * <p>Feature point name, [HP_MAXLEN_ELEMENT_NAME]byte
		 * <p>
		 */
		public String uiName = "";

		/**
		 * <p>public String uiAdreess;
		 * <p>
		 * 
		 * <p>Feature point address, [HP_MAXLEN_FULL_ADDRESS]Byte
		 * <p>
		 */
		public String uiAdreess;

		/**
		 * <p>public int ulKey;
		 * <p>
		 * 
		 * <p>Key value, which corresponds to the feature point and stored in
		 * the client, through which the feature point can be searched,
		 * regardless of how the location index in the server changes
		 * <p>
		 */
		public int ulKey;
		
		/**
		 * <p>public int ulPraiseNum;
		 * <p>
		 * 
		 * <p>Number of feature point compliemnts, used to determine whether to
		 * upload this feature point, if >= the prescribed number, then upload
		 * <p>
		 */
		public int ulPraiseNum;

		/**
		 * <p>public int ulVersionNo;
		 * <p>
		 * 
		 * <p>Feature point version number, used to determine whether to upload
		 * this feature point, if>=the prescribed number, then upload
		 * <p>
		 */
		public int ulVersionNo;
		
		/**
		 * <p>public int ulColeVersionNo;
		 * <p>
		 * 
		 * <p>Version number of the RG data file
		 * <p>
		 */
		public int ulColeVersionNo;
	}

}
