/*
 * Callback that receives the loaded address book data.
 */
package com.belbetra.nv.favorites;

/**
 * 地址簿数据读取完成回调
 */
public interface OnFavoritesClick {
    void onFavorites(AddressDataBeans addressData);
}
