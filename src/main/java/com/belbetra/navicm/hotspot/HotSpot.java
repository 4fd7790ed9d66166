/*
 * Models a clickable map image as a screen rectangle (topX, topY)-(bottomX, bottomY) around a
 * center point, sized from the image size times a scale factor. A hot spot is built either at a
 * fixed screen center or at a world point that mapProjection turns into a screen center on every
 * updateHotSpot. moveHotSpot and zoomHotSpot adjust only the rectangle during drags and zooms,
 * while updateHotSpot rebuilds it from the center, so that call discards earlier moves. The
 * current status picks which of four images getCurrentImgData returns.
 */
package com.belbetra.navicm.hotspot;

import hmi.mapctrls.HPMapProjection;
import hmi.packages.HPDefine;
import hmi.packages.HPSysEnv;

public class HotSpot implements IHotSpot {

    private static final String TAG = "HotSpot";
    /*** 是否可见 */
    private boolean visible = true;
    /*** 点在屏幕上的状态 */
    private HotSpotStatus status = HotSpotStatus.DEFAULT;
    /*** 热点类型 */
    private HotSpotType hotSpotType = HotSpotType.DEFAULT;
    /*** 图像的顶部x */
    private int topX;
    /*** 图像的顶部y */
    private int topY;
    /*** 图像的底部x */
    private int bottomX;
    /*** 图像的底部y */
    private int bottomY;
    /*** 图像的宽度，屏幕单位 */
    private int width;
    /*** 图像的高度，屏幕单位 */
    private int height;
    /*** 屏幕宽度 */
    private int screenW;
    /*** 屏幕高度 */
    private int screenH;
    /*** 当状态为默认的default时的图片资源 */
    private Object defaultImgData;
    /*** 当状态为点击的click时的图片资源 */
    private Object clickImgData;
    /*** 当状态为 焦点的focus时的图片资源 */
    private Object focusImgData;
    /*** 当状态为禁用的disable时的图片资源 */
    private Object disableImgData;
    /*** 持有的数据。例如，路口名等信息 */
    private Object data;
    /**
     * Screen center, set directly by the first constructor or overwritten from the projected world
     * point in updateHotSpot.
     */
    private int centerX;
    private int centerY;
    /**
     * Unscaled image size; width and height are derived from it, so repeated scaling never
     * compounds.
     */
    private int imgWidth;
    private int imgHeight;
    /*** 屏幕中心点横坐标 */
    private int screenCenterX;
    /*** 屏幕中心点纵坐标 */
    private int screenCenterY;
    private HPSysEnv sysEnv;
    /**
     * Non-null only for hot spots made from a world point, and its presence selects projection in
     * updateHotSpot.
     */
    private HPMapProjection mapProjection;
    /**
     * Reused output buffer for the projection, so no point is allocated per update.
     */
    private HPDefine.HPPoint sPoint;
    private HPDefine.HPWPoint centerWPoint;
    /*** 唯一ID */
    private long ID;
    /**
     * Text id; the long ID is set only by the first constructor.
     */
    private String id;

    /**
     * The string id is the type name followed by the number, e.g. KFELLOW and 7 give "KFELLOW7".
     * sysEnv, mapProjection and centerWPoint stay null here. screenH is the screen height.
     */
    public HotSpot(long id, HotSpotType type, int defaultX, int defaultY, int screenW, int screenH, int imgWidth,
            int imgHeight, float sf, Object defaultImgData, Object clickImgData, Object data) {
        super();
        this.id = "" + type.name() + id;
        this.ID = id;
        this.screenW = screenW;
        this.screenH = screenH;
        this.defaultImgData = defaultImgData;
        this.clickImgData = clickImgData;
        this.hotSpotType = type;
        this.data = data;
        // Screen coordinates are taken as given; mapProjection stays null, so updateHotSpot uses
        // them unchanged.
        this.centerX = defaultX;
        this.centerY = defaultY;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.width = imgWidth;
        this.height = imgHeight;
        // Halved by shift, e.g. 481 gives 240; these centers stay fixed even if setScreenW or
        // setScreenH is called later.
        this.screenCenterX = screenW >> 1;
        this.screenCenterY = screenH >> 1;
        updateHotSpot(true, sf);
    }

    /***
     * @param defaultImgData
     *            图片资源，对于drawable下的图片，Integer类型；其他存放路径，String类型。
     */
    public HotSpot(HPSysEnv sysEnv, String id, int screenW, int screenH, long defaultX, long defaultY, int imgWidth,
            int imgHeight, Object defaultImgData, Object clickImgData, float sf, HotSpotType type, Object data) {
        super();
        this.sysEnv = sysEnv;
        // sysEnv must be non-null because it is dereferenced here.
        mapProjection = sysEnv.getGlobalVars().getMapProjection();
        this.id = id;
        this.screenW = screenW;
        this.screenH = screenH;
        this.defaultImgData = defaultImgData;
        this.clickImgData = clickImgData;
        this.hotSpotType = type;
        this.data = data;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.width = imgWidth;
        this.height = imgHeight;
        this.screenCenterX = screenW >> 1;
        this.screenCenterY = screenH >> 1;
        // Both points must exist before updateHotSpot runs, since it projects centerWPoint into
        // sPoint.
        sPoint = new HPDefine.HPPoint();
        centerWPoint = new HPDefine.HPWPoint();
        centerWPoint.setX(defaultX);
        centerWPoint.setY(defaultY);
        updateHotSpot(true, sf);
    }

    public HotSpot(HPSysEnv sysEnv, String id, int screenW, int screenH, long defaultX, long defaultY, int imgWidth,
            int imgHeight, Object defaultImgData, Object clickImgData, HotSpotType type, Object data) {
        // Same as the scaled constructor with factor 1, so width and height start equal to the
        // image size.
        this(sysEnv, id, screenW, screenH, defaultX, defaultY, imgWidth, imgHeight, defaultImgData, clickImgData, 1,
                type, data);
    }

    public boolean isClick(int x, int y) {
        // The touch area grows by a third of the unscaled image size on each side. For example,
        // imgWidth 30 with bounds 100..130 accepts x from 90 to 140. Hidden hot spots never match.
        final int scale = 3;
        // 使用布局的大小
        return isVisible() && x >= topX - imgWidth / scale && x <= bottomX + imgWidth / scale
                && y >= topY - imgHeight / scale && y <= bottomY + imgHeight / scale;
    }

    public boolean isInScreen() {
        // True when any part overlaps the screen, edges included; a rectangle from -10 to 5 still
        // counts.
        return bottomX >= 0 && topX <= screenW && bottomY >= 0 && topY <= screenH;
    }

    private void zoomSize(float times) {
        // Computed from the unscaled size each time: imgWidth 30 with times 1.5 gives 45, and
        // calling again with 1.5 still gives 45.
        this.width = Math.round(this.imgWidth * times);
        this.height = Math.round(this.imgHeight * times);
    }

    private void updateBound(int centerX, int centerY, int width, int height) {
        // Odd sizes lose one pixel: width 31 gives wHalf 15, so center 100 spans 85..115.
        int wHalf = width >> 1;
        int hHalf = height >> 1;
        this.topX = centerX - wHalf;
        this.bottomX = centerX + wHalf;
        this.topY = centerY - hHalf;
        this.bottomY = centerY + hHalf;
    }

    /***
     * 地图状态状态更新
     * 
     * @param isZoom
     *            是否是缩放动作触发
     */
    public void updateHotSpot(boolean isZoom, float sf) {
        // Only zoom-triggered updates rescale; other updates keep the current width and height.
        if (isZoom) {
            zoomSize(sf);
        }
        // A hot spot made from a world point is projected onto the screen again.
        if (mapProjection != null) {
            mapProjection.worldToWin(centerWPoint, sPoint);
            centerX = sPoint.getX();
            centerY = sPoint.getY();
        }
        updateBound(centerX, centerY, width, height);
    }

    /***
     * 地图拖动时的更新
     */
    public void moveHotSpot(int deviantX, int deviantY) {
        // Shifts only the bounds; centerX and centerY stay unchanged, so the next updateHotSpot
        // puts the rectangle back around them.
        topX += deviantX;
        bottomX += deviantX;
        topY += deviantY;
        bottomY += deviantY;
    }

    /***
     * 地图缩放时的更新。<br>
     * 首先重计算缩放后的各个坐标，然后居中<br>
     * 最后按比例缩放后再进行一次偏移
     * 
     * @param x
     * @param y
     * @param sf
     */
    public void zoomHotSpot(int x, int y, float sf) {
        // Resizes first, then moves by the offset from the zoom point (x, y) to the screen center.
        zoomSize(sf);
        int deviantX = screenCenterX - x;
        int deviantY = screenCenterY - y;
        moveHotSpot(deviantX, deviantY);
        // 缩放都只是在宽高上进行，不会影响中心位置
        int curCenterX = (topX + bottomX) >> 1;
        int curCenterY = (topY + bottomY) >> 1;
        updateBound(curCenterX, curCenterY, width, height);
        int dx = screenCenterX - curCenterX;
        int dy = screenCenterY - curCenterY;
        // Pushes the center away from the screen center by (sf - 1) times its distance, so
        // distances scale by sf. With screen center 240, center 140 and sf 2, dx becomes 100 and
        // the center moves to 40, now 200 away.
        dx = Math.round((sf - 1) * dx);
        dy = Math.round((sf - 1) * dy);
        moveHotSpot(-dx, -dy);
    }

    public Object getCurrentImgData() {
        // Null when the chosen status's image was never set; the focus and disable images come
        // only from their setters.
        Object imgData = defaultImgData;
        switch (status) {
        case DEFAULT:
            imgData = defaultImgData;
            break;
        case CLICK:
            imgData = clickImgData;
            break;
        case FOCUS:
            imgData = focusImgData;
            break;
        case DISABLE:
            imgData = disableImgData;
            break;
        default:
            break;
        }
        return imgData;
    }

    public int getTopX() {
        return topX;
    }

    public void setTopX(int topX) {
        this.topX = topX;
    }

    public int getTopY() {
        return topY;
    }

    public void setTopY(int topY) {
        this.topY = topY;
    }

    public int getBottomX() {
        return bottomX;
    }

    public void setBottomX(int bottomX) {
        this.bottomX = bottomX;
    }

    public int getBottomY() {
        return bottomY;
    }

    public void setBottomY(int bottomY) {
        this.bottomY = bottomY;
    }

    public Object getDefaultImgData() {
        return defaultImgData;
    }

    public void setDefaultImgData(Object defaultImgData) {
        this.defaultImgData = defaultImgData;
    }

    public Object getClickImgData() {
        return clickImgData;
    }

    public void setClickImgData(Object clickImgData) {
        this.clickImgData = clickImgData;
    }

    public Object getFocusImgData() {
        return focusImgData;
    }

    public void setFocusImgData(Object focusImgData) {
        this.focusImgData = focusImgData;
    }

    public Object getDisableImgData() {
        return disableImgData;
    }

    public void setDisableImgData(Object disableImgData) {
        this.disableImgData = disableImgData;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public HotSpotStatus getStatus() {
        return status;
    }

    public void setStatus(HotSpotStatus status) {
        this.status = status;
    }

    public HotSpotType getType() {
        return hotSpotType;
    }

    public void setType(HotSpotType type) {
        this.hotSpotType = type;
    }

    public int getScreenW() {
        return screenW;
    }

    public void setScreenW(int screenW) {
        this.screenW = screenW;
    }

    public int getScreenH() {
        return screenH;
    }

    public void setScreenH(int screenH) {
        this.screenH = screenH;
    }

    public String getId() {
        return id;
    }

    public void setId(String iD) {
        id = iD;
    }

    public HPDefine.HPWPoint getCenterWPoint() {
        return centerWPoint;
    }

    public void setCenterWPoint(HPDefine.HPWPoint centerWPoint) {
        this.centerWPoint = centerWPoint;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    /**
     * 热点的类型
     */
    public enum HotSpotType {
        /*** 默认 */
        DEFAULT,
        KFELLOW,
        REPORT,
        RC,
        NORVITIA;

        /**
         * The index follows declaration order, so 0 gives DEFAULT and 4 gives NORVITIA. Reordering
         * the constants changes the mapping. Out-of-range values give null.
         */
        public static HotSpotType getHotSpotType(int type) {
            HotSpotType[] hotSpotTypes = values();
            return type >= 0 && type < hotSpotTypes.length ? hotSpotTypes[type] : null;
        }
    }

    /**
     * 热点的其中一种状态
     */
    public enum HotSpotStatus {
    	/*** 默认，代表没被点击 */
        DEFAULT,
        /*** 已点击状态 */
        CLICK,
        /*** 获取焦点状态 */
        FOCUS,
        /*** 禁用状态 */
        DISABLE
    }

    @Override
    public HotSpotType getHotSpotType() {
        return hotSpotType;
    }

    @Override
    public void setHotSpotType(HotSpotType hotSpotType) {
        this.hotSpotType = hotSpotType;
    }

    /**
     * Returns the top-left corner, not the center.
     */
    @Override
    public int getX() {
        return this.topX;
    }

    @Override
    public int getY() {
        return this.topY;
    }

    @Override
    public Object getDefaultImageData() {
        return this.defaultImgData;
    }

    /**
     * Scaled width, unlike getImgWidth, which returns the unscaled size.
     */
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Object getClickImageData() {
        return this.clickImgData;
    }
}
