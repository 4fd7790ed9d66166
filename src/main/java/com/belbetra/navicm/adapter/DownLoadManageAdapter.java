/*
 * Binds offline map download tasks to list rows, one CnvMapDLTaskInfo per row, in the order
 * taskList holds them. getView reads the Status of the rows before and after the current one to
 * decide where a section banner goes and which of two separator views (fgx1, fgx2) shows. It then
 * fills in the name, size and a status line. Rows with status 4 also show a progress bar, speed
 * and time left, read from the download service. Four of the other lists are used only for their
 * sizes, to tell whether any active, waiting, paused or has-new task exists. m_fLastPercent is
 * shared by all rows.
 */
package com.belbetra.navicm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cld.navi.mainframe.R;

import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.navicm.service.CldOffLineMapDownLoadService;
import com.belbetra.navicm.util.CldOffLineMapHelper;

import java.util.List;

public class DownLoadManageAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<CnvMapDLTaskInfo> taskList;
    private List<CnvMapDLTaskInfo> downdloadingList;
    private List<CnvMapDLTaskInfo> waitingList;
    private List<CnvMapDLTaskInfo> completeList;
    private List<CnvMapDLTaskInfo> pauseList;
    private List<CnvMapDLTaskInfo> updateList;
    private List<CnvMapDLTaskInfo> dlhasnewList;
    private CldOffLineMapDownLoadService downLoadService;
    /**
     * Progress percent of the last status-4 row drawn. getView compares it with the current row's
     * progress to judge whether a download is still moving when the reported speed is low.
     */
    private float m_fLastPercent = 0;
    /**
     * Size of the most recently bound row whose Type is not 1; mapSize holds the same for Type 1.
     * Both are overwritten on every getView call.
     */
    private float naviSize = 0;
    private float mapSize = 0;

    /**
     * Keeps the caller's list references rather than copies, so later edits to those lists are
     * what getView reads. lastPercent seeds m_fLastPercent.
     */
    public DownLoadManageAdapter(Context context, List<CnvMapDLTaskInfo> taskList, List<CnvMapDLTaskInfo> downdloadingList, List<CnvMapDLTaskInfo> waitingList,
            List<CnvMapDLTaskInfo> completeList, List<CnvMapDLTaskInfo> pauseList, List<CnvMapDLTaskInfo> updateList, List<CnvMapDLTaskInfo> dlhasnewList,
            CldOffLineMapDownLoadService downLoadService, float lastPercent) {
        super();
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        this.taskList = taskList;
        this.downdloadingList = downdloadingList;
        this.waitingList = waitingList;
        this.completeList = completeList;
        this.pauseList = pauseList;
        this.updateList = updateList;
        this.dlhasnewList = dlhasnewList;
        this.downLoadService = downLoadService;
        this.m_fLastPercent = lastPercent;
    }

    @Override
    public int getCount() {
        // A null taskList gives an empty list view.
        return taskList == null ? 0 : taskList.size();
    }

    @Override
    public Object getItem(int position) {
        return taskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever taskList changes.
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        try {
            // Any exception while binding is swallowed by the outer catch, and the view is
            // returned as far as it got.
            CnvMapDLTaskInfo taskInfo = taskList.get(index);
            if (1 == taskInfo.Type) {
                mapSize = taskInfo.Size;
            } else {
                naviSize = taskInfo.Size;
            }
            ViewHolder vh = null;
            if (convertView == null) {
                // Inflated against parent for layout parameters but not attached, as an adapter
                // row must be.
                convertView = inflater.inflate(R.layout.offlinemap_listitem, parent, false);
                vh = new ViewHolder(convertView);
                try {
                    convertView.setTag(vh);
                } catch (Exception e) {
                    return convertView;
                }
            } else {
                vh = (ViewHolder) convertView.getTag();
                // A recycled row still shows the previous row's banner, progress area and
                // separators. These are hidden first and turned back on below only where this row
                // needs them.
                vh.clearWight(vh);
            }
            // -1 stands for "no previous row" and counts as not 16/64, so a completed first row
            // still gets its banner.
            int preLt = -1;
            if (index - 1 > -1) {
                preLt = taskList.get(index - 1).Status;
            }
            // The last row has no successor and uses its own status. With 5 rows and index 4, 4+1
            // > 4 picks index 4.
            int nextLt = taskList.get(index + 1 > getCount() - 1 ? index : (index + 1)).Status;
            // When any active-type list is non-empty, row 0 opens with the downloading banner and
            // rows default to fgx1.
            if (downdloadingList.size() != 0 || waitingList.size() != 0 || pauseList.size() != 0 || dlhasnewList.size() != 0) {
                if (index == 0) {
                    vh.layout_banner.setVisibility(View.VISIBLE);
                    vh.letter.setText("正在下载");
                }
                vh.fgx1.setVisibility(View.VISIBLE);
                vh.fgx2.setVisibility(View.GONE);
                // A row just before a run of status 16/64 rows uses fgx2 instead, unless the
                // previous row is itself 16/64.
                if ((nextLt == 16 || nextLt == 64)
                        && (!(taskInfo.Status == 16 || taskInfo.Status == 64)
                                || taskInfo.Status != 16 || taskInfo.Status != 64)) {
                    if (preLt != 16 && preLt != 64) {
                        vh.fgx1.setVisibility(View.GONE);
                        vh.fgx2.setVisibility(View.VISIBLE);
                    }
                }
                // The first 16/64 row after non-16/64 rows starts the completed section with its
                // own banner.
                if ((taskInfo.Status == 16 || taskInfo.Status == 64)
                        && (preLt != 16 && preLt != 64)) {
                    vh.layout_banner.setVisibility(View.VISIBLE);
                    vh.letter.setText("下载完成");
                    vh.fgx1.setVisibility(View.VISIBLE);
                    vh.fgx2.setVisibility(View.GONE);
                }
            } else {
                // With no active-type tasks, rows not 16/64 use fgx2. 16/64 rows use fgx1, and the
                // first of them carries the completed banner.
                if (taskInfo.Status != 16 && taskInfo.Status != 64) {
                    vh.fgx1.setVisibility(View.GONE);
                    vh.fgx2.setVisibility(View.VISIBLE);
                } else {
                    if (preLt != 16 && preLt != 64) {
                        vh.layout_banner.setVisibility(View.VISIBLE);
                        vh.letter.setText("下载完成");
                    }
                    vh.fgx1.setVisibility(View.VISIBLE);
                    vh.fgx2.setVisibility(View.GONE);
                }
            }
            vh.name.setText(CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName);
            vh.size.setVisibility(View.VISIBLE);
            // The nationwide entry's Size goes through the KB converter. DistNo "0" or "0n" use a
            // byte converter that adds its own parentheses, and all others are wrapped here.
            if (CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName.equals("全国")) {
                vh.size.setText(CldOffLineMapHelper.kbEXChangeMBOrGB(taskInfo.Size));
            } else {
                if (taskInfo.DistNo.equals("0") || taskInfo.DistNo.equals("0n")) {
                    vh.size.setText(CldOffLineMapHelper.byteEXChangeMBOrGBWithParentheses(taskInfo.Size));
                } else {
                    vh.size.setText("(" + CldOffLineMapHelper.byteEXChangeMBOrGB(taskInfo.Size) + ")");
                }
            }
            float progress;
            // Percent of Size downloaded, with zero Size giving 0. For example, DownSize 512 of
            // Size 2048 gives 25.0.
            if (taskInfo.Size != 0) {
                progress = (taskInfo.DownSize * 100.0f) / taskInfo.Size;
            } else {
                progress = 0;
            }
            // Capped so a row never reads 100%, even when DownSize equals Size.
            if (progress > 99.9) {
                progress = (float) 99.9;
            }
            // Status 4 shows the progress bar and live speed. Statuses 16, 1, 2, 64 or 32, and 8
            // set only the status text and colour. Any other status leaves the status text as the
            // recycled row had it.
            if (4 == taskInfo.Status) {
                vh.layout_progressBar.setVisibility(View.VISIBLE);
                vh.operetionStatus.setText("正在下载" + CldOffLineMapHelper.formatPressent(progress));
                vh.operetionStatus.setTextColor(mContext.getResources().getColor(R.color.downloading_status_text_color));
                vh.progressBar.setProgress((int) progress);
                if (null != downLoadService) {
                    long curSpeed = downLoadService.mCurSpeed;
                    // A reported speed under 1 KB while the percent has changed since the last
                    // drawn row is shown as 20 × 1024 = 20480 instead.
                    if (curSpeed < 1024 && m_fLastPercent != progress) {
                        curSpeed = 20 * 1024;
                    }
                    vh.downloadSpeed.setText(CldOffLineMapHelper.byteEXChangeKb(curSpeed));
                    // Time left is remaining size over speed. For the nationwide entry, Size is in
                    // KB, so it is scaled by 1024 first. For example, Size 2048 and DownSize 1024
                    // at 20480 give 1024 × 1024 / 20480 = 51.
                    if (curSpeed < 1024) {
                        vh.leftTime.setText("剩余时间：--:--:--");
                    } else {
                        if (CldOffLineMapDownLoadService.getMapInfo(taskInfo.DistNo).DistName.equals("全国")) {
                            vh.leftTime.setText(CldOffLineMapHelper.longToString(1024 * (taskInfo.Size - taskInfo.DownSize) / curSpeed));
                        } else {
                            vh.leftTime.setText(CldOffLineMapHelper.longToString((taskInfo.Size - taskInfo.DownSize) / curSpeed));
                        }
                    }
                }
                // Stored after every status-4 row, so the next row's speed check compares against
                // it.
                m_fLastPercent = progress;
            } else if (16 == taskInfo.Status) {
                vh.operetionStatus.setText("已下载");
                vh.operetionStatus.setTextColor(mContext.getResources().getColor(R.color.complete_status_text_color));
            } else if (1 == taskInfo.Status) {
                vh.operetionStatus.setText("等待下载" + CldOffLineMapHelper.formatPressent(progress));
                vh.operetionStatus.setTextColor(mContext.getResources().getColor(R.color.waiting_status_text_color));
            } else if (2 == taskInfo.Status) {
                vh.operetionStatus.setText("暂停下载" + CldOffLineMapHelper.formatPressent(progress));
                vh.operetionStatus.setTextColor(mContext.getResources().getColor(R.color.pause_status_text_color));
            } else if (64 == taskInfo.Status || 32 == taskInfo.Status) {
                vh.operetionStatus.setText("有更新");
                vh.operetionStatus.setTextColor(mContext.getResources().getColor(R.color.waiting_status_text_color));
            } else if (8 == taskInfo.Status) {
                vh.operetionStatus.setText("下载失败");
                vh.operetionStatus.setTextColor(mContext.getResources().getColor(R.color.pause_status_text_color));
            }
        } catch (Exception e1) {
        }
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout layout_banner = null;
        TextView letter = null;
        TextView name = null;
        TextView size = null;
        TextView operetionStatus = null;
        RelativeLayout layout_progressBar = null;
        ProgressBar progressBar = null;
        TextView downloadSpeed = null;
        TextView leftTime = null;
        RelativeLayout layout_some = null;
        View fgx1;
        View fgx2;

        public ViewHolder(View v) {
            layout_banner = (RelativeLayout) v.findViewById(R.id.banner);
            letter = (TextView) v.findViewById(R.id.letter);
            name = (TextView) v.findViewById(R.id.name);
            size = (TextView) v.findViewById(R.id.size);
            operetionStatus = (TextView) v.findViewById(R.id.operetion_status);
            layout_progressBar = (RelativeLayout) v.findViewById(R.id.offlinemap_downloading);
            progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
            downloadSpeed = (TextView) v.findViewById(R.id.download_speed);
            leftTime = (TextView) v.findViewById(R.id.left_time);
            layout_some = (RelativeLayout) v.findViewById(R.id.some_item);
            fgx1 = v.findViewById(R.id.fgx1);
            fgx2 = v.findViewById(R.id.fgx2);
        }

        /**
         * Resets only the banner, its text, the progress area and both separators. The name, size
         * and status text are overwritten by getView instead.
         */
        private void clearWight(ViewHolder vh) {
            vh.layout_banner.setVisibility(View.GONE);
            vh.letter.setText("");
            vh.layout_progressBar.setVisibility(View.GONE);
            fgx1.setVisibility(View.GONE);
            fgx2.setVisibility(View.GONE);
        }
    }
}
