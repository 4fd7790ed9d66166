package cnv.hf.widgets;

/**
 * 错误码。
 */
public class HFErrorCode {
    /**
     * 程序正常。
     */
    public static final int HF_SUCCESS     = 0;
    
    /**
     * 控件错误信息基数。
     */
    public static final int HF_ERROR_WIDGET_BASE     = 10000;
    
    /**
     * 传入的控件参数无效。
     */
    public static final int HF_ERROR_WIDGET_INVALID  = HF_ERROR_WIDGET_BASE + 1;
    
    /**
     * 控件的成员参数无效。
     */
    public static final int HF_ERROR_WIDGET_MEMBERS_INVALID = HF_ERROR_WIDGET_BASE + 2;
    
    /**
     * 控件初始化失败
     */
    public static final int HF_ERROR_WIDGET_INIT_FAILED     = HF_ERROR_WIDGET_BASE + 3;
    
    /**
     * 底层传入的参数无效。
     */
    public static final int HF_ERROR_WIDGET_ARGS_INVALID    = HF_ERROR_WIDGET_BASE + 4;
    
    /**
     * 控件创建失败。
     */
    public static final int HF_ERROR_WIDGET_CREATE_FAILED   = HF_ERROR_WIDGET_BASE + 5;
    
    /**
     * 控件复制失败。
     */
    public static final int HF_ERROR_WIDGET_CLONE_FAILED    = HF_ERROR_WIDGET_BASE + 6;
    
    /**
     * 缓存数据的错误基数。
     * */
    public static final int HF_ERROR_BUFFER_BASE = 12000;
    /**
     * 缓存数据的无效指针。
     */
    public static final int HF_ERROR_BUFFER_INVALID = HF_ERROR_BUFFER_BASE + 1;
    /**
     * 缓存数据指针指向越界。
     * */
    public static final int HF_ERROR_BUFFER_OUTOF = HF_ERROR_BUFFER_BASE + 2;
    
    /**
     * Android传入的参数错误的基数。
     */
    public static final int HF_ERROR_ANDROID_BASE = 60000;
    /**
     * Android加载模式失败。
     */
    public static final int HF_ERROR_ANDROID_LOADMODE = HF_ERROR_ANDROID_BASE + 1;
    
}
