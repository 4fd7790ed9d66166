/*
 * Base for modules with an init and uninit lifecycle, parameter access and data loading, each
 * returning an int code.
 */
package com.belbetra.nv.frame;

/**
 * 模块基类，由CldModelManager统一初始化
 */
public abstract class CldBaseModel {
    // 是否已初始化
    protected boolean bInit = false;
    // 初始化参数提供者
    public ICldModelInterface mInterface = null;

    /**
     * Supplies the object CldModelManager passes to init; without it, init receives null.
     */
    public interface ICldModelInterface {
        Object getInitParams();
    }

    public abstract int init(Object param);

    public abstract int unInit();

    public abstract Object getParams();

    public abstract int setParams(Object param);

    public abstract int loadData();

    public abstract int loadDefaultData();
}
