/*
 * Reports engine initialisation to a listener: start, step progress, success, failure or cancel.
 * It also has hooks for choosing a font path and for the unzip and move phases of data loading.
 */
package com.belbetra.nv.frame;

/**
 * 引擎初始化进度监听
 */
public interface ICldProgressListener {
    void onStart();

    void updateProgress(int step, int total);

    void onSuccess();

    void onFailure(int errCode, String msg);

    void onCancel();

    /** 字体文件路径，返回null使用默认字体 */
    String onSetFontPath();

    void onLoadUnZipDataStart();

    /** status：0进度，1磁盘空间不足，2解压失败 */
    void onLoadUnZipDataProgress(int current, int total, int status);

    void onLoadUnZipDataEnd();

    void onMoveDataStart();

    void onMoveDataFinish();
}
