package cnv.hf.widgets;

/** Receives the timings of mode life-cycle steps and of widget clicks. */
public interface HFAnalyticsListener {
	public void onGetAnalyticsMsg(HFAnalyticsStorage storage);

	public void onGetClickMsg(HFAnalyticsClickStorage storage);
}
