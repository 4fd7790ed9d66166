/*
 * Holds the older layer's business beans: a nearby shop, a group-buy coupon with its shops, a
 * hotel room, a price source and a house detail. The shop bean is Serializable. The coupon bean is
 * both Parcelable and Serializable, and it writes its shop list into the parcel after its own
 * fields. The shop's distance and the coupon's shop list have setters, and the coupon also has a
 * full constructor. The house detail adds nothing to the business module's bean.
 */
package com.belbetra.ols.sap.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.belbetra.ols.module.bd.CldSapKBDevelopParm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The older layer's business beans, filled from the business module's beans (prices as numbers;
 * the POI and coupon beans travel between screens).
 */
public class CldSapKBDParm {

	/** 周边商户 */
	public static class CldNearBean implements Serializable {
		/**
		 * Declared explicitly, so adding or removing a field does not by itself make older
		 * serialized copies unreadable.
		 */
		private static final long serialVersionUID = 1L;
		private String id;
		private String addr;
		private int book;
		private String[] bookUrl;
		private String couponDiscount;
		private int coupons;
		private String[] detailsImages;
		private String distance;
		private String feature;
		private String grade;
		private String grouponDiscount;
		private int groupons;
		private String name;
		private String price;
		private int star;
		private String subcategory;
		private String tel;
		private String type;
		private long x;
		private long y;
		private String[] fImages;

		/** POI的唯一ID */
		public String getUid() {
			return id;
		}

		public String getAddr() {
			return addr;
		}

		public int getBook() {
			return book;
		}

		/**
		 * Returns the array itself, not a copy, so a caller that writes into it changes this bean;
		 * the same holds for getDetailsImages and getfImages.
		 */
		public String[] getBookUrl() {
			return bookUrl;
		}

		public String getCouponDiscount() {
			return couponDiscount;
		}

		public int getCoupons() {
			return coupons;
		}

		public String[] getDetailsImages() {
			return detailsImages;
		}

		public String getDistance() {
			return distance;
		}

		/**
		 * The only setter of this bean, so distance can be filled in after the bean exists; every
		 * other field can only be read here.
		 */
		public void setDistance(String distance) {
			this.distance = distance;
		}

		public String getFeature() {
			return feature;
		}

		public String getGrade() {
			return grade;
		}

		public String getGrouponDiscount() {
			return grouponDiscount;
		}

		public int getGroupons() {
			return groupons;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public int getStar() {
			return star;
		}

		public String getSubcategory() {
			return subcategory;
		}

		public String getTel() {
			return tel;
		}

		public String getType() {
			return type;
		}

		public long getX() {
			return x;
		}

		public long getY() {
			return y;
		}

		public String[] getfImages() {
			return fImages;
		}
	}

	/** 团购优惠 */
	public static class CldNearCoupon implements Parcelable, Serializable {
		/**
		 * Same reasoning as the shop bean: fixed so field changes alone do not break reading older
		 * serialized copies.
		 */
		private static final long serialVersionUID = 1L;
		private int allCount;
		private String category;
		private String subcategory;
		private int type;
		private String src;
		private String value;
		private float price;
		private long starttime;
		private long endtime;
		private int comment;
		private int shopcount;
		private String uid;
		private String title;
		private String summary;
		private String wapLoc;
		private String tag;
		private String[] wapimg_url;
		/**
		 * Starts as an empty list, so a new coupon reports no shops rather than null, and the
		 * parcel constructor has a list to read into.
		 */
		private List<CldNearBean> shops = new ArrayList<CldNearBean>();

		public CldNearCoupon() {
		}

		public CldNearCoupon(int allCount, String category, String subcategory, int type, String src, String value,
				float price, long starttime, long endtime, int comment, int shopcount, String uid, String title,
				String summary, String wapLoc, String tag, String[] wapimg_url) {
			this.allCount = allCount;
			this.category = category;
			this.subcategory = subcategory;
			this.type = type;
			this.src = src;
			this.value = value;
			this.price = price;
			this.starttime = starttime;
			this.endtime = endtime;
			this.comment = comment;
			this.shopcount = shopcount;
			this.uid = uid;
			this.title = title;
			this.summary = summary;
			this.wapLoc = wapLoc;
			this.tag = tag;
			this.wapimg_url = wapimg_url;
		}

		/**
		 * Reads the values in exactly the order and types that writeToParcel writes them. If one
		 * side changes order or type, every value after that point shifts and lands in the wrong
		 * field.
		 */
		private CldNearCoupon(Parcel in) {
			this(in.readInt(), in.readString(), in.readString(), in.readInt(), in.readString(), in.readString(),
					in.readFloat(), in.readLong(), in.readLong(), in.readInt(), in.readInt(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(), in.createStringArray());
			// The this(...) call has already run the field initializer, so shops is an empty list
			// here and readList appends the parcelled shops to it. CldNearBean's class loader is
			// passed so those items can be loaded.
			in.readList(shops, CldNearBean.class.getClassLoader());
		}

		@Override
		public int describeContents() {
			// Returns 0 because the coupon holds no file descriptors.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// the same order as CldNearCoupon(Parcel) reads
			dest.writeInt(allCount);
			dest.writeString(category);
			dest.writeString(subcategory);
			dest.writeInt(type);
			dest.writeString(src);
			dest.writeString(value);
			dest.writeFloat(price);
			dest.writeLong(starttime);
			dest.writeLong(endtime);
			dest.writeInt(comment);
			dest.writeInt(shopcount);
			dest.writeString(uid);
			dest.writeString(title);
			dest.writeString(summary);
			dest.writeString(wapLoc);
			dest.writeString(tag);
			dest.writeStringArray(wapimg_url);
			// Written last because the parcel constructor reads the list only after all the other
			// fields.
			dest.writeList(shops);
		}

		/**
		 * Android finds this public static field by its name to rebuild coupons from a parcel, so
		 * it must stay named CREATOR.
		 */
		public static final Parcelable.Creator<CldNearCoupon> CREATOR = new Parcelable.Creator<CldNearCoupon>() {
			@Override
			public CldNearCoupon createFromParcel(Parcel in) {
				return new CldNearCoupon(in);
			}

			@Override
			public CldNearCoupon[] newArray(int size) {
				// Only allocates an array of nulls of the asked size; the caller fills it.
				return new CldNearCoupon[size];
			}
		};

		public int getAllCount() {
			return allCount;
		}

		public String getCategory() {
			return category;
		}

		public String getSubcategory() {
			return subcategory;
		}

		public int getType() {
			return type;
		}

		public String getSrc() {
			return src;
		}

		public String getValue() {
			return value;
		}

		public float getPrice() {
			return price;
		}

		public long getStarttime() {
			return starttime;
		}

		public long getEndtime() {
			return endtime;
		}

		public int getComment() {
			return comment;
		}

		public int getShopcount() {
			return shopcount;
		}

		public String getUid() {
			return uid;
		}

		public String getTitle() {
			return title;
		}

		public String getSummary() {
			return summary;
		}

		public String getWapLoc() {
			return wapLoc;
		}

		public String getTag() {
			return tag;
		}

		public String[] getWapimg_url() {
			return wapimg_url;
		}

		/**
		 * Returns the list itself, so adding or removing shops through it changes this coupon.
		 */
		public List<CldNearBean> getShops() {
			return shops;
		}

		/**
		 * Replaces the list object instead of copying into it, so later changes to the caller's
		 * list show up in this coupon.
		 */
		public void setShops(List<CldNearBean> shops) {
			this.shops = shops;
		}
	}

	/** 酒店房型 */
	public static class HotelRoom {
		/**
		 * Nothing in this class sets these fields; there is no constructor with arguments and no
		 * setter, so they are only read here.
		 */
		private String bookUrl;
		private String fromName;
		private float price;
		private int rebate;
		private int status;
		private String typeName;

		public String getBookUrl() {
			return bookUrl;
		}

		public String getFromName() {
			return fromName;
		}

		public float getPrice() {
			return price;
		}

		public int getRebate() {
			return rebate;
		}

		public int getStatus() {
			return status;
		}

		public String getTypeName() {
			return typeName;
		}
	}

	/** 报价的数据来源 */
	public static class CldDataSource {
		/**
		 * Price, id and name of one quote source; like HotelRoom, these fields are only read in
		 * this class.
		 */
		private float price;
		private int srcId;
		private String srcName;

		public float getPrice() {
			return price;
		}

		public int getSrcId() {
			return srcId;
		}

		public String getSrcName() {
			return srcName;
		}
	}

	/** 房屋详情 */
	public static class CldHouseDetail extends CldSapKBDevelopParm.CldHouseDetail {
	}
}
