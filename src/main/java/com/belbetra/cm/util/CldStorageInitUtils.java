/*
 * Picks the directory the app stores its data in and reports how the choice ended through
 * StorageInitListener. checkStorage tries the Android data path from CldNaviCtx first, then a sole
 * storage card. When several cards exist it opens a CldMenuDialog whose rows come from
 * SDCardAdapter, and the dialog's click or back callback finishes the work later. The method's
 * return value therefore says nothing about the dialog's outcome. The adapter marks one row as
 * recommended by comparing free space in defaultChooesSdcard, and each chosen path is stored with
 * CldNaviCtx.setAppPath.
 */
package com.belbetra.cm.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cld.navi.mainframe.R;

import com.belbetra.cm.frame.CldNaviCtx;
import com.belbetra.cm.util.control.CldMenuDialog;
import com.belbetra.device.CldPhoneStorage;

import java.io.File;
import java.util.List;

/**
 * Storage 初始化
 */
public class CldStorageInitUtils {
    /**
     * Called synchronously on paths that need no choice, but from the dialog callbacks when a card
     * must be picked, so a caller must not assume it has fired when checkStorage returns.
     */
    public interface StorageInitListener {

        /**
         *                      result = 1, 不需要执行其他操作
         *                      result = 0, 存储路径选择成功
         *                      result = -1,存储路径选择失败，选择对话框被取消
         */
        void onInitFinished(int result);
    }

    /**
     * 选择可用存储
     * 
     * @return 是否已检测/选择可用存储
     */
    public static boolean checkStorage(final Activity activity, final StorageInitListener listener) {

        if (!TextUtils.isEmpty(null)) {
            if (listener != null) {
                listener.onInitFinished(1);
            }
            return true;
        }

        // An empty card list ends here with result 1 and false: there is nothing to offer, so no
        // path is set.
        List<String> cards = CldPhoneStorage.getInstance().getStorageCardPaths();
        if (cards != null && cards.size() == 0) {
            if (listener != null) {
                listener.onInitFinished(1);

            }
            return false;
        }

        // A non-empty Android data path wins over any card list, however long, and no dialog is
        // shown.
        String androidDataPath = CldNaviCtx.getAndroidDataPath(null);
        if (!TextUtils.isEmpty(androidDataPath)) {
            CldNaviCtx.setAppPath(androidDataPath);
            if (listener != null) {
                listener.onInitFinished(1);

            }
        } else if (cards.size() == 1) {
            // With exactly one card there is nothing to choose, so that card's path is used
            // directly.
            String path = CldNaviCtx.getNaviOnePath(cards.get(0));
            CldNaviCtx.setAppPath(path);
            if (listener != null) {
                listener.onInitFinished(1);
            }
        } else {
            final String[] sArray = new String[cards.size()];
            for (int i = 0; i < cards.size(); i++) {
                sArray[i] = cards.get(i);
            }

            // Two or more cards reach here. The listener is not called now but from
            // onDialogItemClick or onBack, and checkStorage still returns false.
            CldMenuDialog.createMenuDialog(activity, R.string.guide_choose_SDCard,
                    R.string.guide_choose_SDCard_content, new SDCardAdapter(activity, cards),
                    new CldMenuDialog.CldListItemClickListener() {

                        @Override
                        public void onDialogItemClick(int which) {
                            String filePath = "";
                            // Row 0 is used with its own root path, as is any other row below API
                            // level 19.
                            if (which == 0) {
                                filePath = CldNaviCtx.getNaviOnePath(cards.get(which));
                            } else if (Build.VERSION.SDK_INT < 19) {
                                filePath = CldNaviCtx.getNaviOnePath(cards.get(which));
                            } else {
                                // From API level 19 a secondary card's path is built by swapping
                                // the first card's prefix for the chosen card's in the app's
                                // external files directory. With cards /a and /b and directory
                                // /a/Android/data/pkg/files, the result is getNaviOnePath of
                                // /b/Android/data/pkg/files. A null directory or any exception
                                // falls back to the card root.
                                try {
                                    String iniFilePathTemp = cards.get(0);
                                    String selectPath = cards.get(which);
                                    File driveInternal = activity.getExternalFilesDir(null);
                                    if (driveInternal != null) {
                                        String internalPath = driveInternal.getAbsolutePath().replace(
                                                iniFilePathTemp, selectPath);
                                        filePath = CldNaviCtx.getNaviOnePath(internalPath);
                                    } else {
                                        filePath = CldNaviCtx.getNaviOnePath(cards.get(which));
                                    }
                                } catch (Exception e) {
                                    filePath = CldNaviCtx.getNaviOnePath(cards.get(which));
                                }
                            }

                            File f = new File(filePath);
                            // mkdirs is only tried when the directory is missing. If it cannot be
                            // created, a toast is shown, the listener gets -1 and no app path is
                            // stored.
                            if (!f.exists() && f.mkdirs() == false) {
                                Toast.makeText(activity, R.string.err_sdcard_not_use, Toast.LENGTH_LONG).show();
                                if (listener != null) {
                                    listener.onInitFinished(-1);
                                }
                                return;
                            }

                            // Only a directory that exists or was just created is stored, reported
                            // as 0.
                            CldNaviCtx.setAppPath(filePath);
                            if (listener != null) {
                                listener.onInitFinished(0);
                            }
                        }

                        @Override
                        public void onBack() {
                            if (listener != null) {
                                listener.onInitFinished(-1);
                            }
                        }
                    }, 1, false, true, 2);

        }
        return false;
    }

    /**
     * Returns the row to recommend. The first card's free space is compared with the largest among
     * the others, where ties keep the earlier index. Another card with more than 2147483648 bytes
     * (2 GiB, since these values are formatted as bytes below) is picked at once; otherwise card 0
     * wins only with strictly more space. Example: 5 GB, 1 GB and 3 GB free gives index 2.
     */
    private static int defaultChooesSdcard(List<String> cards) {
        long freeSizeFirst = CldPhoneStorage.getInstance().getFreeSize(cards.get(0));
        long freeSizeOther = 0L;
        int index = 1;
        if (cards.size() == 2) {
            freeSizeOther = CldPhoneStorage.getInstance().getFreeSize(cards.get(1));
            index = 1;
        } else if (cards.size() == 1) {

        } else {
            freeSizeOther = CldPhoneStorage.getInstance().getFreeSize(cards.get(1));
            index = 1;
            for (int i = 2; i < cards.size(); i++) {
                long t = CldPhoneStorage.getInstance().getFreeSize(cards.get(i));
                if (t > freeSizeOther) {
                    freeSizeOther = t;
                    index = i;
                }
            }
        }

        if (freeSizeOther > 2147483648L) {
            return index;
        }
        if (freeSizeFirst > freeSizeOther) {
            return 0;
        } else {
            return index;
        }
    }

    /**
     * Rows follow the list order, so a row position matches the index the click callback in
     * checkStorage passes to cards.get.
     */
    static class SDCardAdapter extends BaseAdapter {

        Context context;
        List<String> cards;
        LayoutInflater inflater;
        int defaultIndex;

        public SDCardAdapter(Context context, List<String> cards) {
            this.context = context;
            this.cards = cards;
            this.inflater = LayoutInflater.from(context);
            this.defaultIndex = defaultChooesSdcard(cards);
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.alert_dialog_sdcard_item, parent, false);
                convertView.setTag(holder);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                holder.tvContent = (TextView) convertView.findViewById(R.id.content);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row 0 gets the inner label and later rows the outer one. With more than two cards
            // the outer label also gets its position appended, so rows 1 and 2 are told apart.
            String sdcardTitle = context.getString(R.string.guide_SD_inner);
            if (position != 0) {
                sdcardTitle = context.getString(R.string.guide_SD_outter);
                if (cards.size() > 2) {
                    sdcardTitle += position;
                }
            }

            if (position == defaultIndex) {
                sdcardTitle += context.getString(R.string.guide_SD_recommend);
            }

            holder.tvTitle.setText(sdcardTitle);
            // The second line shows the trimmed path and its free space formatted by
            // Formatter.formatFileSize.
            holder.tvContent.setText(context.getString(R.string.guide_SD_info, cards.get(position).trim(), Formatter
                    .formatFileSize(context, CldPhoneStorage.getInstance().getFreeSize(cards.get(position)))));

            return convertView;
        }

        static class ViewHolder {
            public TextView tvTitle;
            public TextView tvContent;
        }
    }
}
