package cnv.hf.widgets;

/**
 * One life-cycle step of a mode: even codes start a step, odd codes end it with the time it
 * took (0/1 view creation, 2/3 start, 4/5 resume, 6/7 pause, 8/9, 16/17 destroy, 18/19 restart).
 */
public class HFAnalyticsStorage {
	private String mModeName;
	private int mLifeCycle;
	private long mCurrentTime;
	private long mCostTime;

	public String getModeName() {
		return mModeName;
	}

	public void setModeName(String modeName) {
		mModeName = modeName;
	}

	public int getLifeCycle() {
		return mLifeCycle;
	}

	public void setLifeCycle(int lifeCycle) {
		mLifeCycle = lifeCycle;
	}

	public long getCurrentTime() {
		return mCurrentTime;
	}

	public void setCurrentTime(long currentTime) {
		mCurrentTime = currentTime;
	}

	public long getCostTime() {
		return mCostTime;
	}

	public void setCostTime(long costTime) {
		mCostTime = costTime;
	}

	@Override
	public String toString() {
		return "mode:" + mModeName + ", lifeCycle:" + mLifeCycle + ", cost:" + mCostTime;
	}
}
