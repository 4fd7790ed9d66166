package com.belbetra.navicm.hotspot;

/**
 * In HotSpot, getX/getY give the upper-left corner in screen pixels, and getWidth/getHeight give
 * the scaled size.
 */
public interface IHotSpot {

	/***
	 * 获取点的代表性数据，持有的数据。例如，路口名等信息。
	 * 
	 * @return
	 */
	Object getData();

	/***
	 * 获取点的类型
	 * 
	 * @return
	 */
	HotSpot.HotSpotType getHotSpotType();

	/***
	 * 设置点的类型
	 * 
	 * @param hotSpotType
	 */
	void setHotSpotType(HotSpot.HotSpotType hotSpotType);

	/***
	 * 点的横坐标
	 * 
	 * @return
	 */
	int getX();

	/***
	 * 点的纵坐标
	 * 
	 * @return
	 */
	int getY();

	/***
	 * 获取点的默认图片资源，对于drawable下的图片，Integer类型；其他存放路径，String类型。
	 * 
	 * @return
	 */
	Object getDefaultImageData();

	/***
	 * 点对应的图片的宽度
	 * 
	 * @return
	 */
	int getWidth();

	/***
	 * 点对应的图片的高度
	 * 
	 * @return
	 */
	int getHeight();

	/***
	 * 获取点被点击状态下的图片资源，对于drawable下的图片，Integer类型；其他存放路径，String类型。
	 * 
	 * @return
	 */
	Object getClickImageData();
}
