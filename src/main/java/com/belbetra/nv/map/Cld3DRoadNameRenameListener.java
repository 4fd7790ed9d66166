package com.belbetra.nv.map;

/**
 * 3D路名重命名回调，设置给引擎的3D路名参数
 */
public class Cld3DRoadNameRenameListener {
}
