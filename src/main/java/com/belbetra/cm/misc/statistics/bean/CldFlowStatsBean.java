/*
 * Gathers the traffic of one statistics type and reports it to CldStatistics in batches. Each
 * report waits until more than timeThreshold ms have passed since the last reset and the batch
 * exceeds flowThreshold * 1024. updateAllFlow takes a running total and turns it into a delta for
 * updateFlow. A successful upload calls reset, which starts a new batch.
 */
package com.belbetra.cm.misc.statistics.bean;

import com.belbetra.kclan.statistics.CldStatistics;
import com.belbetra.log.CldLog;

public class CldFlowStatsBean {

    int             type;
    final int       timeThreshold;
    final int       flowThreshold;
    long flows;
    long allFlows;
    /**
     * Start time of the current batch; until reset() runs it is 0, so the time condition holds at
     * once.
     */
    long            recordeMs;

    public CldFlowStatsBean(int type, int timeThreshold, int flowThreshold) {

        this.type = type;
        this.timeThreshold = timeThreshold;
        this.flowThreshold = flowThreshold;
        this.flows = 0;
        this.allFlows = 0;
    }

    /**
     * <p>Description: 初始化状态 </p>
     * void
     */
    public void reset() {
        recordeMs = System.currentTimeMillis();
        flows = 0;
    }

    /**
     * <p>Description: 更新流量 </p>
     * @param flow
     */
    public void updateFlow(long flow) {
        // Example: with flowThreshold 100, the batch must pass 102400 before upload is tried.
        flows += flow;
        // 本次记录时间超过时间阈值且流量超过流量阈值(K)
        if ((System.currentTimeMillis() - recordeMs) > timeThreshold
                && flows > flowThreshold * 1024) {
            upload();
        }
    }

    /**
     * <p>Description: 更新流量 </p>
     * @param allFlow
     */
    public void updateAllFlow(long allFlow) {
        // On the first call allFlows is 0, so the whole running total counts as one delta.
        long f = allFlow - this.allFlows;
        this.allFlows = allFlow;
        updateFlow(f);
    }

    /**
     * <p>Description: 上传流量 </p>
     * void
     */
    public void upload() {
        // An empty batch is never reported and does not restart the timer.
        if (flows > 0) {
            CldLog.d("CldStatistic", "flow upload --- type = " + type
                    + " flows = " + flows);
            // The batch is narrowed to int for the call, then reset clears it and restarts the
            // timer.
            CldStatistics.getInstanc().UpdateFlow(type, (int)flows);
            reset();
        }
    }
}
