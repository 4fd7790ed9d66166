/*
 * Integer codes shared by the download entities, grouped into static nested holder classes:
 * DownloadError for result and error codes, DownloadTaskStatus for task states and DownloadType
 * for task kinds. A separate ResultStatus enum gives a three-way outcome. The outer class is final
 * and only groups the holders, so callers write names such as
 * DownloadConstant.DownloadError.DOWNLOAD_ERROR_SUCCESS.
 */
package com.cyvolio.downloadplatforms.misc;

public final class DownloadConstant {

    /**
     * The codes run from 0 to 27 without gaps, plus -1 as a generic failure; they are stored in
     * DownloadTaskInfo.errorCode.
     */
    public static class DownloadError {
        /**
         * Success is 0, so any nonzero value, including -1, means the operation did not succeed.
         */
        public final static int DOWNLOAD_ERROR_SUCCESS                      = 0;             // 成功  
        public final static int DOWNLOAD_ERROR_WRONG_CERTIFICATE            = 1;             // 不合法的证书
        public final static int DOWNLOAD_ERROR_CERTIFICATE_OUTDATE          = 2;             // 证书过期
        public final static int DOWNLOAD_ERROR_WRONG_PARAM                  = 3;             // 参数错误
        public final static int DOWNLOAD_ERROR_DOWNLOAD_ALREADY_INIT        = 4;             // 下载模块已经初始化
        public final static int DOWNLOAD_ERROR_DOWNLOAD_NOT_INIT            = 5;             // 下载模块未初始化                     
        public final static int DOWNLOAD_ERROR_CONNECTION_IS_DEAD           = 6;             // 连接已断开  
        public final static int DOWNLOAD_ERROR_INVALID_TASK_ID              = 7;             // 非法的 taskid      
        public final static int DOWNLOAD_ERROR_INVALID_URL                  = 8;             // 非法的URL地址
        public final static int DOWNLOAD_ERROR_INVALID_FILE_NAME            = 9;             // 非法的 文件名                        
        public final static int DOWNLOAD_ERROR_NO_RESOURCE                  = 10;            // 无资源           
        public final static int DOWNLOAD_ERROR_TASK_ALREADY_EXIST           = 11;            // 任务已存在                       
        public final static int DOWNLOAD_ERROR_NO_TASK_EXIST                = 12;            // 任务不存在
        public final static int DOWNLOAD_ERROR_FILE_ALREADY_EXIST           = 13;            // 文件已经存在
        public final static int DOWNLOAD_ERROR_PATH_NOT_EXIST               = 14;            // 路径不存在
        public final static int DOWNLOAD_ERROR_NOT_ABLE_TO_GET_FILE_SIZE    = 15;            // 无法获得文件大小
        public final static int DOWNLOAD_ERROR_NOT_ABLE_TO_CHECK_FILE       = 16;            // 文件检测失败
        public final static int DOWNLOAD_ERROR_NOT_ABLE_TO_CORRECT_ERROR    = 17;            // 无法纠正错误
        public final static int DOWNLOAD_ERROR_BT_FILE_DOWNLOADING_ERROR    = 18;            // 文件下载错误(BT)
        public final static int DOWNLOAD_ERROR_WRONG_LINK_FOR_EMULE         = 19;            // EMULE链接错误
        public final static int DOWNLOAD_ERROR_SDCARD_NOT_EXIST             = 20;            // SDCard不存在
        public final static int DOWNLOAD_ERROR_SPACE_INSUFFICIENT           = 21;            // 可用空间大小不足 
        public final static int DOWNLOAD_ERROR_FILE_OPERATION               = 22;            // 文件操作失败
        public final static int DOWNLOAD_ERROR_INVALID_TASK_STATE           = 23;            // 任务状态不允许该操作                                                                      
        
        /**
         * Codes 24 to 26 describe the state of the module or of the service binding rather than of
         * any single task.
         */
        public final static int DOWNLOAD_ERROR_IS_INITING    				= 24;            // 系统正在初始化中
        public final static int DOWNLOAD_ERROR_IS_UNINITING    				= 25;            // 系统正在注销初始化
        public final static int DOWNLOAD_ERROR_REMOTE_SERVICE_NOT_BINDED	= 26;            // Service not bind to remote
        
        /**
         * Unknown takes 27, the value just after the last specific code, so a new specific code
         * numbered 27 would clash with it.
         */
        public static final int DOWNLOAD_ERROR_UNKNOWN = 27;
        /**
         * A negative value sits outside the 0..27 range and cannot be confused with any specific
         * code.
         */
        public static final int DOWNLOAD_ERROR_FAIL = -1;
    }
    
    /**
     * An enum rather than int constants, so its values cannot be compared with the int codes
     * above; the ordinals are UNKNOW 0, SUCCESS 1 and FAILED 2.
     */
    public enum ResultStatus{
    	UNKNOW , SUCCESS , FAILED
       };
    /**
     * States 0 to 5 are the values DownloadTaskInfo.taskState carries.
     */
    public static class DownloadTaskStatus {
        public final static int TASK_STATUS_WAITING             = 0;           //任务等待  
        public final static int TASK_STATUS_RUNNING             = 1;           //任务运行中
        public final static int TASK_STATUS_PAUSED              = 2;           //任务暂停
        public final static int TASK_STATUS_SUCCESS             = 3;           //任务成功
        public final static int TASK_STATUS_FAILED              = 4;           //任务失败
        public final static int TASK_STATUS_DELETED             = 5;           //任务删除
    }

    /**
     * Kinds 0 to 2 are the values stored in taskType on both DownloadParam and DownloadTaskInfo.
     * ETT_URL uses the url field, and ETT_BT uses the seed-file path and file indexes.
     */
    public static class DownloadType {
        public final static int ETT_URL                         = 0;           //地址资源
        public final static int ETT_BT                          = 1;           //种子资源
        public final static int ETT_EMULE                       = 2; 
    }
}
