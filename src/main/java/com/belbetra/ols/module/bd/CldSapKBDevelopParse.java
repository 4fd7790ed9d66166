/*
 * Holds response models for several nearby-place lookups (group-buy coupons, hotels and rooms,
 * charging stations, housing, parking, car service stores and data sources) and copies them into
 * the matching CldSapKBDevelopParm beans. Each model has public fields shaped like its payload,
 * and most have a protParse method. The caller fills a model's fields first, then calls protParse
 * with either a list to append to or a single bean to overwrite. The parse methods only read the
 * model and write into the caller's objects, so no state is kept between calls. Null containers
 * make most parsers return early and null entries are often skipped. The static hotelLevel helper
 * is shared by the hotel list and the two detail parsers to turn a level digit into a hotel type
 * name.
 */
package com.belbetra.ols.module.bd;

import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldBDImg;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldCDZDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldCouponsList;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldCouponsSortIndex;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldDataSource;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldHouseDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearBean;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldNearCoupon;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldParkDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldSuperCarDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.CldSuperCarDetail.ServiceDetail;
import com.belbetra.ols.module.bd.CldSapKBDevelopParm.HotelRoom;
import com.belbetra.olsbase.parse.ProtBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Outer holder only: it has no instance state, and every model below is nested in it, all static
 * except ProtNetStoken.
 */
public class CldSapKBDevelopParse {
	
	
	/** 
	 * 酒店档次编号转为酒店类型名称
	 * @param result 档次编号
	 * @return 酒店类型名称
	 */
	public static String hotelLevel(String result) {
		// The result starts empty, so a code outside "1" to "4" adds no prefix; result must be
		// non-null because equals is called on it.
		String mType = "";
		if(result.equals("1")) {
			mType = "豪华型";
		} else if(result.equals("2")) {
			mType = "高档型";
		} else if(result.equals("3")) {
			mType = "舒适型";
		} else if(result.equals("4")) {
			mType = "经济型";
		}
		// The suffix is always appended, so "2" gives "高档型酒店" and an unknown code such as "9"
		// gives just "酒店".
		mType += "酒店";
		return mType;
	}
	
	/**
	 * A title and URL pair; the charging-station and housing parsers turn each one into a CldBDImg
	 * with the same two values.
	 */
	public static class ProtBDImg {
		public String title;
		public String url;
	}
	
	/**
	 * 
	 * 优惠券数目
	 * */
	public static class ProtBDCGcount extends ProtBase {
		/**
		 * The count sits two wrappers deep, at data.data.coupon_num; this model has no parse
		 * method, so callers read the field directly.
		 */
		public ProtGCData data;
		
		public static class ProtGCData {
			public ProtData data;
			
			public static class ProtData {
				public int coupon_num;
			}
		}
	}
	
	/**
	 * 
	 * 数据来源
	 * */
	public static class ProtBDDataSource extends ProtBase {
		/**
		 * The outer data wraps an inner data list; protParse reads only that inner list.
		 */
		public ProtBDData data;
		
		public static class ProtBDData {
			public List<ProtData> data;
			
			public static class ProtData {
				public String logoimg;
				public String name;
				public String price;
				public int src;
			}
		}
		
		/**
		 * Appends one CldDataSource per non-null entry to mDataSources, keeping response order;
		 * nothing is cleared, so repeated calls accumulate. It returns without adding anything
		 * when either wrapper is null.
		 */
		public void protParse(List<CldDataSource> mDataSources) {
			if ((data == null) || (data.data == null))
				return;
			for (int i = 0; i < data.data.size(); i++) {
				if (data.data.get(i) == null)
					continue;
				CldDataSource mDataSource = new CldDataSource();
				// The integer src becomes the source id, while name, price and logoimg pass
				// through unchanged.
				mDataSource.setSrcId(data.data.get(i).src);
				mDataSource.setSrcName(data.data.get(i).name);
				mDataSource.setPrice(data.data.get(i).price);
				mDataSource.setLogoImg(data.data.get(i).logoimg);
				mDataSources.add(mDataSource);
			}
		}
	}
	
	/**
	 * 
	 * 附近团购
	 * */
	public static class ProtBDGC extends ProtBase {
		/**
		 * The payload nests a title and an inner block; protParse reads only the inner block.
		 */
		public ProtGCData data;
		
		public static class ProtGCData {
			public String title;
			public ProtBDData data;
		}
		
		public static class ProtBDData {
			/**
			 * all is the total that protParse stamps onto every coupon it builds; num, coupon_num
			 * and shop_num are not read by protParse.
			 */
			public int all;
			public int num;
			public int coupon_num;
			public int shop_num;
			/**
			 * Each sort entry pairs a coupon index (cidx) with a shop index (sidx).
			 */
			public List<ProtSort> sort;
			public List<ProtCoupon> coupons;
			public List<ProtShop> shops;
			/**
			 * 单个优惠券
			 * */
			public static class ProtCoupon {
					public ProtSrc src;
					public String value;
					public String price;
					public String title;
					public String cuid;
					public String weblocurl;
					public String waplocurl;
					public List<ProtUrl> img_url;
					public List<ProtUrl> wapimg_url;
					
					public static class ProtSrc {
						public String name;
						public int id;
					}
					
					public static class ProtUrl {
						public String title;
						public String url;
					}
			}
			
			/**
			 * x and y are carried as longs and copied unchanged into CldNearBean coordinates.
			 */
			public static class ProtShop {
				public String suid;
				public String name;
				public String address;
				public String tel;
				public String distance;
				public long x;
				public long y;
			}
			
			public static class ProtSort {
				public int cidx;
				public int sidx;
			}
		}
		
		/**
		 * Builds a CldCouponsList from the sort, shop and coupon arrays, each only when non-null,
		 * then appends its coupon list to mCoupons. It returns at once if data or data.data is
		 * null.
		 */
		public void protParse(List<CldNearCoupon> mCoupons) {
			if ((data == null) || (data.data == null))
				return;

			// Read once so every coupon gets the same total; for example, all = 37 means each
			// appended coupon reports 37 whatever its position.
			int allCount = data.data.all;
			CldCouponsList mCouponList = new CldCouponsList();
			/**
			 * 获取排序
			 * */
			if(data.data.sort != null) {
				List<CldCouponsSortIndex> mCouponsSorts = new ArrayList<CldSapKBDevelopParm.CldCouponsSortIndex>();
				// Null sort entries are skipped, so the index list can be shorter than the input.
				for (int i = 0; i < data.data.sort.size(); i++) {
					if (data.data.sort.get(i) == null) 
						continue;
					CldCouponsSortIndex mCouponsSort = new CldCouponsSortIndex();
					// sidx is stored as the shop index and cidx as the coupon index.
					mCouponsSort.setShopIndex(data.data.sort.get(i).sidx);
					mCouponsSort.setCouponIndex(data.data.sort.get(i).cidx);
					mCouponsSorts.add(mCouponsSort);
				}
				mCouponList.setSortIndexs(mCouponsSorts);
			}
			
			/**
			 * 获取门店信息
			 * */
			if(data.data.shops != null) {
				List<CldNearBean> mShops = new ArrayList<CldNearBean>();
				// Null shops are skipped; each remaining shop maps suid to id and address to addr.
				for (int i = 0; i < data.data.shops.size(); i++) {
					if (data.data.shops.get(i) == null) 
						continue;
					CldNearBean mShop = new CldNearBean();
					mShop.setX(data.data.shops.get(i).x);
					mShop.setY(data.data.shops.get(i).y);
					mShop.setDistance(data.data.shops.get(i).distance);
					mShop.setId(data.data.shops.get(i).suid);
					mShop.setName(data.data.shops.get(i).name);
					mShop.setAddr(data.data.shops.get(i).address);
					mShop.setTel(data.data.shops.get(i).tel);
					
					mShops.add(mShop);
				}
				mCouponList.setShops(mShops);
			}
			/**
			 * 获取团购列表
			 * */
			if(data.data.coupons != null) {
				List<CldNearCoupon> mCoupons1 = new ArrayList<CldNearCoupon>();
				// Null coupons are skipped; each other coupon's src must be non-null, since
				// src.name is read without a check.
				for (int i = 0; i < data.data.coupons.size(); i++) {
					if (data.data.coupons.get(i) == null) 
						continue;
					CldNearCoupon mNearCoupon = new CldNearCoupon();
					// The total from data.data.all, not the length of this list.
					mNearCoupon.setAllCount(allCount);
					mNearCoupon.setSrc(data.data.coupons.get(i).src.name);
					mNearCoupon.setValue(data.data.coupons.get(i).value);
					mNearCoupon.setPrice(data.data.coupons.get(i).price);
					// The coupon uid comes from cuid.
					mNearCoupon.setUid(data.data.coupons.get(i).cuid);
					mNearCoupon.setTitle(data.data.coupons.get(i).title);
					mNearCoupon.setWapLoc(data.data.coupons.get(i).waplocurl);
					if(data.data.coupons.get(i).wapimg_url != null) {
					// The array matches the image list length, so slot j holds the URL of entry j;
					// entries must be non-null because url is read directly.
					String[] mWapImgUrls = new String[data.data.coupons.get(i).wapimg_url.size()];
					for(int j = 0; j < data.data.coupons.get(i).wapimg_url.size(); j++) {
						mWapImgUrls[j] = data.data.coupons.get(i).wapimg_url.get(j).url;
					}
					mNearCoupon.setWapimg_url(mWapImgUrls);
					}
					mCoupons1.add(mNearCoupon);
				}
				mCouponList.setCoupons(mCoupons1);
			}
			// Adds the coupons held by mCouponList to the caller's list rather than replacing it.
			mCoupons.addAll(mCouponList.getCoupons());
		}

		
	}
	
	/**
	 * 
	 * 附近团购详情
	 * */
	public static class ProtBDGCDetail extends ProtBase {
		/**
		 * Detail payload with separate groupon and coupon arrays; protParse reads only the first
		 * element of one of them.
		 */
		public ProtBDDetail data;
		
		public static class ProtBDDetail {
			public List<ProtData> groupons;
			public List<ProtData> coupons;
			
			/**
			 * Shared by both arrays; gid identifies a groupon and cid a coupon.
			 */
			public static class ProtData {
				public String gid;
				public String cid;
				public int type;
				public String category;		//大分类
				public String subcategory;	//子分类
				public ProtSrc src;
				public String value;
				public String price;
				public String summary;
				public long starttime;
				public long endtime;
				public int comment;
				public String waplocurl;
				public List<ProtUrl> wapimg_url;
				public String title;
				public String tag;
				public List<ProtShop> shops;
				
				public static class ProtSrc {
					public String name;
				}
				
				/**
				 * Shop of a detail record: kuid becomes the bean id and resverse is copied as is.
				 */
				public static class ProtShop {
					public String kuid;
					public String name;
					public String tel;
					public int resverse;
					public String summary;
					public String address;
					public String distance;
					public long x;
					public long y;
				}
				
				
				public static class ProtUrl {
					public String url;
				}
			}
		}
		
		/**
		 * Fills the given coupon from the first groupon when type is 1, or from the first coupon
		 * for any other type. It overwrites fields on mNearCoupon rather than creating one, and it
		 * returns without changes when data is null or the chosen array is null or empty.
		 */
		public void protParse(CldNearCoupon mNearCoupon, int type) {
			if (data == null)
				return;
			if(type == 1)//团购
			{
				// Empty or missing groupons leave the bean untouched; only index 0 is used
				// afterwards.
				if (data.groupons == null || data.groupons.size() <= 0)
					return;
				// 获取不同团购券详情商户信息
				if(data.groupons.get(0) != null)
				{
					mNearCoupon.setCategory(data.groupons.get(0).category);	//大分类
					mNearCoupon.setSubcategory(data.groupons.get(0).subcategory);//子分类
					mNearCoupon.setType(data.groupons.get(0).type);
					// src must be non-null here, as src.name is read without a check.
					mNearCoupon.setSrc(data.groupons.get(0).src.name);
					mNearCoupon.setValue(data.groupons.get(0).value);
					mNearCoupon.setPrice(data.groupons.get(0).price);
					mNearCoupon.setStarttime(data.groupons.get(0).starttime);
					mNearCoupon.setEndtime(data.groupons.get(0).endtime);
					mNearCoupon.setComment(data.groupons.get(0).comment);
					mNearCoupon.setTitle(data.groupons.get(0).title);
					mNearCoupon.setSummary(data.groupons.get(0).summary);
					mNearCoupon.setWapLoc(data.groupons.get(0).waplocurl);
					mNearCoupon.setTag(data.groupons.get(0).tag);
					if(data.groupons.get(0).wapimg_url != null) {
						// Null image entries are skipped but the array keeps the full list size,
						// so their slots stay null; a list of three with the middle one null gives
						// [url0, null, url2].
						String[] mWapImgUrls = new String[data.groupons.get(0).wapimg_url.size()];
						for(int j = 0; j < data.groupons.get(0).wapimg_url.size(); j++) {
							if(data.groupons.get(0).wapimg_url.get(j) != null)
							mWapImgUrls[j] = data.groupons.get(0).wapimg_url.get(j).url;
						}
						mNearCoupon.setWapimg_url(mWapImgUrls);
					}
					List<CldNearBean> mNearBeans = new ArrayList<>();
					// The shops list must be non-null because size() is called on it directly;
					// null shops are skipped.
					for(int j =0; j < data.groupons.get(0).shops.size(); j++) {
						if(data.groupons.get(0).shops.get(j) != null) {
						CldNearBean mNearBean = new CldNearBean();
						mNearBean.setX(data.groupons.get(0).shops.get(j).x);
						mNearBean.setY(data.groupons.get(0).shops.get(j).y);
						mNearBean.setResverse(data.groupons.get(0).shops.get(j).resverse);
						mNearBean.setId(data.groupons.get(0).shops.get(j).kuid);
						mNearBean.setName(data.groupons.get(0).shops.get(j).name);
						mNearBean.setSummary(data.groupons.get(0).shops.get(j).summary);
						mNearBean.setAddr(data.groupons.get(0).shops.get(j).address);
						mNearBean.setTel(data.groupons.get(0).shops.get(j).tel);
						mNearBean.setDistance(data.groupons.get(0).shops.get(j).distance);
						mNearBeans.add(mNearBean);
						}
					}
					// A new shop list is built on each call and handed to the coupon.
					mNearCoupon.setShops(mNearBeans);
				}
				// The groupon id gid becomes the uid; the coupon branch uses cid instead.
				mNearCoupon.setUid(data.groupons.get(0).gid);
				
			} else {
				// Any type other than 1, including 0 or negative values, lands here and reads the
				// coupons array.
				if (data.coupons == null || data.coupons.size() <= 0)
					return;
				// 获取不同团购券详情商户信息
				if(data.coupons.get(0) != null)
				{
					mNearCoupon.setCategory(data.coupons.get(0).category);
					mNearCoupon.setSubcategory(data.coupons.get(0).subcategory);
					mNearCoupon.setType(data.coupons.get(0).type);
					mNearCoupon.setSrc(data.coupons.get(0).src.name);
					mNearCoupon.setValue(data.coupons.get(0).value);
					mNearCoupon.setPrice(data.coupons.get(0).price);
					mNearCoupon.setStarttime(data.coupons.get(0).starttime);
					mNearCoupon.setEndtime(data.coupons.get(0).endtime);
					mNearCoupon.setComment(data.coupons.get(0).comment);
					mNearCoupon.setTitle(data.coupons.get(0).title);
					mNearCoupon.setSummary(data.coupons.get(0).summary);
					mNearCoupon.setWapLoc(data.coupons.get(0).waplocurl);
					mNearCoupon.setTag(data.coupons.get(0).tag);
					// Unlike the groupon branch, image entries are not null-checked here, so each
					// must be non-null.
					if(data.coupons.get(0).wapimg_url != null) {
						String[] mWapImgUrls = new String[data.coupons.get(0).wapimg_url.size()];
						for(int j = 0; j < data.coupons.get(0).wapimg_url.size(); j++) {
							mWapImgUrls[j] = data.coupons.get(0).wapimg_url.get(j).url;
						}
						mNearCoupon.setWapimg_url(mWapImgUrls);
					}
					List<CldNearBean> mNearBeans = new ArrayList<>();
					// As in the groupon branch, shops must be a non-null list.
					for(int j =0; j < data.coupons.get(0).shops.size(); j++) {
						if(data.coupons.get(0).shops.get(j) != null) {
						CldNearBean mNearBean = new CldNearBean();
						mNearBean.setX(data.coupons.get(0).shops.get(j).x);
						mNearBean.setY(data.coupons.get(0).shops.get(j).y);
						mNearBean.setResverse(data.coupons.get(0).shops.get(j).resverse);
						mNearBean.setId(data.coupons.get(0).shops.get(j).kuid);
						mNearBean.setName(data.coupons.get(0).shops.get(j).name);
						mNearBean.setSummary(data.coupons.get(0).shops.get(j).summary);
						mNearBean.setAddr(data.coupons.get(0).shops.get(j).address);
						mNearBean.setTel(data.coupons.get(0).shops.get(j).tel);
						mNearBean.setDistance(data.coupons.get(0).shops.get(j).distance);
						mNearBeans.add(mNearBean);
						}
					}
					mNearCoupon.setShops(mNearBeans);
				}
				// The coupon id cid becomes the uid.
				mNearCoupon.setUid(data.coupons.get(0).cid);
			}
		}
	}
	
	/**
	 * 
	 * 附近酒店
	 * */
	public static class ProtBDHotel {
		public int all;
		public int num;
		public List<ProtData> data;
		
		public static class ProtData {
			/**
			 * uid becomes the bean id and id becomes the city id string.
			 */
			public String uid;// poi对应uid
			public String name;
			public int id;//对应城市id
			public String price;
			public String grade;//人气
			public String type;
			public String distance;
			public String tel;
			public long x;
			public long y;
			public int book;//是否可预定
			public String addr;
			public List<ProtUrl> wapimg_url;
		}
		
		public static class ProtUrl {
			public String title;
			public String url;
		}
		
		/**
		 * Appends one CldNearBean per non-null hotel to mNearBeans in response order; a null data
		 * list adds nothing. Each hotel's type and tel must be non-null, and type must be
		 * non-empty.
		 */
		public void protParse(List<CldNearBean> mNearBeans) {
			if(data == null)
				return;
			for(int i = 0; i < data.size(); i++) {
				CldNearBean mNearBean = new CldNearBean();
				if(data.get(i) == null) {
					continue;
				}
				ProtData mHotelData = data.get(i);
				mNearBean.setId(mHotelData.uid);
				mNearBean.setName(mHotelData.name);
				// The integer id is turned into a string, so 21 becomes "21".
				mNearBean.setCityId(String.valueOf(mHotelData.id));
				mNearBean.setX(mHotelData.x);
				mNearBean.setY(mHotelData.y);
				mNearBean.setGrade(mHotelData.grade);
				mNearBean.setPrice(mHotelData.price);
				// Only the first character of type is taken as the level code, so a type of "3" or
				// "3xx" both give "3" and hence "舒适型酒店"; an empty string makes substring throw.
				String mLevel = mHotelData.type.substring(0,1);
				mNearBean.setType(hotelLevel(mLevel));
				
				mNearBean.setDistance(mHotelData.distance);
				String mPhone = mHotelData.tel;
				// A phone of exactly "0" is swapped for fixed placeholder text; any other value,
				// including "", passes through.
				if(mPhone.equals("0"))
				{
					mPhone ="暂无号码";
				}
				mNearBean.setTel(mPhone);
				mNearBean.setAddr(mHotelData.addr);
				mNearBean.setBook(mHotelData.book);
				//商户详情图
				if(mHotelData.wapimg_url !=null) 
				{
					// One slot per image entry, in order; entries must be non-null since url is
					// read directly.
					String[] mDetailsImgs = new String[mHotelData.wapimg_url.size()];
					for(int j = 0;j <mHotelData.wapimg_url.size() ; j++)
					{
						mDetailsImgs[j] = mHotelData.wapimg_url.get(j).url; 
					}
					mNearBean.setDetailsImages(mDetailsImgs);
				}
				
				mNearBeans.add(mNearBean);
			}
		}
		
	}
	
	/**
	 * 
	 * 酒店房间
	 * */
	public static class ProtBDRoom extends ProtBase {
		/**
		 * Room payload: a list of entries, each with check-in and check-out dates plus one source
		 * that carries several rates.
		 */
		public ProtBDData data;
		
		public static class ProtBDData {
			public List<ProtData> data;
			
			public static class ProtData {
				/**
				 * Read by protParse as the check-in date and copied onto every room from the same
				 * entry.
				 */
				public String Checkindata;
				public String Checkoutdate;
				public String huid;
				public ProtSrc src;
				
				public static class ProtSrc {
					public long hid;
					public String name;
					public int num;
					public List<ProtRate> rate;
					public int srcid;
					
					/**
					 * One bookable rate; protParse reads typename, price, rebate, status and
					 * book_wapurl and ignores the other fields.
					 */
					public static class ProtRate {
						public String book_wapurl;
						public String book_weburl;
						public int breakfast;
						public int broadnet;
						public int currency;
						public String endtime;
						public String extersion;
						public float listprice;
						public String price;
						public int rebate;
						public long rid;
						public String starttime;
						public int status;
						public String typename;
					}
				}
			}
		}
		
		/**
		 * Flattens entries into rooms: each rate becomes one HotelRoom carrying its entry's dates
		 * and its source's srcid, hid and name. For example, two entries with 3 and 1 rates append
		 * 4 rooms. Entries with a null src or null rate list add none.
		 */
		public void protParse(List<HotelRoom> mRooms) {
			if ((data == null) || (data.data == null))
				return;
			for (int i = 0; i < data.data.size(); i++) {
				if (data.data.get(i) == null)
					continue;
				// The dates are read before the src check, but they are only used once src and
				// rate are known to be non-null.
				String mCheckIn = data.data.get(i).Checkindata;
				String mCheckOut = data.data.get(i).Checkoutdate;
				if (data.data.get(i).src == null)
					continue;
				int mSrcId = data.data.get(i).src.srcid;
				long mHid = data.data.get(i).src.hid;
				String mName = data.data.get(i).src.name;
				if (data.data.get(i).src.rate == null)
					continue;
				// Rate entries are not null-checked, so each must be non-null.
				for (int j = 0; j < data.data.get(i).src.rate.size(); j++) {
					HotelRoom mRoom = new HotelRoom();
					mRoom.setFromName(mName);
					mRoom.setSrcid(mSrcId);
					mRoom.setHid(mHid);
					mRoom.setTypeName(data.data.get(i).src.rate.get(j).typename);
					mRoom.setPrice(data.data.get(i).src.rate.get(j).price);
					mRoom.setRebate(data.data.get(i).src.rate.get(j).rebate);
					mRoom.setCheckIndate(mCheckIn);
					mRoom.setCheckOutdate(mCheckOut);
					mRoom.setStatus(data.data.get(i).src.rate.get(j).status);
					// Only the WAP booking URL is kept; book_weburl is not copied.
					mRoom.setBookUrl(data.data.get(i).src.rate.get(j).book_wapurl);
					mRooms.add(mRoom);
				}
			}
		}
	}
	
	/**
	 * Fields only; no parse method here, so callers read the nested data.data list directly.
	 */
	public static class ProtBearDetail extends ProtBase {
		public ProtData data;
		
		public static class ProtData {
			public List<ProtChildData> data;
			public String num;
			public String title;
			
			public static class ProtChildData {
				public String address;
				public int cell;
				public String compayname;
				public int districtid;
				public String hid;
				public String huid;
				public float latitude;
				public float longitude;
				public int map;
				public String name;
				public int src;
				public float src_updatetime;
				public int status;
				public String tags;
				public String tel;
				public String type;
				public float updatetime;
			}
		}
	}

	/**
	 * 
	 * 附近充电站
	 * */
	public static class ProtCDZDetail extends ProtBase {
		/**
		 * Charging-station payload; each inner entry parses itself into a caller-supplied
		 * CldCDZDetail.
		 */
		public ProtData data;
		
		public static class ProtData {
			public String title;
			public int num;
			public List<ProtInnerData> data;
			
			public static class ProtInnerData {
				public int src;
				public String srcname;
				public String name;// 充电站名称 
				/**
				 * Becomes the bean's X; latitude becomes Y.
				 */
				public long longitude;//经度
				public long latitude;//纬度
				public String address;//地址
				public int districtid;// 行政区划id
				public int fast_idle;// 快充空闲桩数
				public int slow_num;//慢充桩数
				public int fast_num;//快充桩数
				public int slow_idle;//慢充空闲桩数
				public List<ProtBDImg> img_url;
				public List<ProtBDImg> wapimg_url;
				public String suit_car;//适用车型
				public String stop_cost;//车辆停放服务费
				public String charge_cost;//充电费用
				public String charge_cost_way;//充电电费计费方式
				public String other_cost;//其他费用
				public String open;//每天开放时间
				public String close;//每天关闭时间
				public String wapurl;
				public String logourl;
				public String waptitle;
				public int has_cdzidle;//是否有空闲
				
				/**
				 * Overwrites the fields of mCDZDetail with this station's values and returns
				 * without changes if it is null. The image lists are set only when non-empty, so
				 * an empty or missing list leaves whatever list the bean already had.
				 */
				public void protParse(CldCDZDetail mCDZDetail) {
					if (mCDZDetail == null)
						return;
					mCDZDetail.setSrc(src);
					mCDZDetail.setSrcName(srcname);
					mCDZDetail.setName(name);
					mCDZDetail.setX(longitude);
					mCDZDetail.setY(latitude);
					mCDZDetail.setAddress(address);
					mCDZDetail.setDistrictId(districtid);
					// Idle and total counts are copied separately for fast and slow chargers, and
					// nothing here checks that idle is at most total.
					mCDZDetail.setFastIdle(fast_idle);
					mCDZDetail.setSlowIdle(slow_idle);
					mCDZDetail.setFastNum(fast_num);
					mCDZDetail.setSlowNum(slow_num);
					mCDZDetail.setSuitCar(suit_car);
					mCDZDetail.setStopCost(stop_cost);
					mCDZDetail.setChargeCost(charge_cost);
					mCDZDetail.setChargeCostWay(charge_cost_way);
					mCDZDetail.setOtherCost(other_cost);
					mCDZDetail.setOpen(open);
					mCDZDetail.setClose(close);
					mCDZDetail.setWapurl(wapurl);
					mCDZDetail.setLogourl(logourl);
					mCDZDetail.setWaptitle(waptitle);
					mCDZDetail.sethas_cdzidle(has_cdzidle);
					
					// Null entries are skipped, so three entries with one null yield two CldBDImg
					// values.
					if(img_url != null && img_url.size() > 0) {
						List<CldSapKBDevelopParm.CldBDImg> mBDImgs = new ArrayList<>();
						for(int i = 0; i < img_url.size(); i++) {	
							if(img_url.get(i) == null)
								continue;
							CldBDImg mBDImg = new CldBDImg();
							mBDImg.setTitle(img_url.get(i).title);
							mBDImg.setUrl(img_url.get(i).url);
							mBDImgs.add(mBDImg);
						}
						mCDZDetail.setImgUrl(mBDImgs);
					}
					// Same handling as img_url, but the result goes to the WAP image list.
					if(wapimg_url != null && wapimg_url.size() > 0) {
						List<CldSapKBDevelopParm.CldBDImg> mBDImgs1 = new ArrayList<>();
						for(int i = 0; i < wapimg_url.size(); i++) {	
							if(wapimg_url.get(i) == null)
								continue;
							CldBDImg mBDImg = new CldBDImg();
							mBDImg.setTitle(wapimg_url.get(i).title);
							mBDImg.setUrl(wapimg_url.get(i).url);
							mBDImgs1.add(mBDImg);
						}
						mCDZDetail.setWapImgUrl(mBDImgs1);
					}
				}
			}
		}
	}
	
	/**
	 * Detail payload for a place record; protParse writes the record into one caller-supplied
	 * CldNearBean.
	 */
	public static class ProtCaterDetail extends ProtBase {
		public ProtData data;
		
		public static class ProtData {
			public String title;
			public int num;
			public List<ProtDetail> data;
			
			public static class ProtDetail {
				public String uid;
				public String category;		//大分类
				public String subcategory;	//子分类
				public String name;
				public String address;
				public int districtid;
				public long x;// 经度坐标
				public long y;// 纬度坐标
				public int type;
				public int postalcode;//邮编
				public long cell;
				public int updatetime;//记录更新时间戳
				public int resverse;//保留字
				public String grade;//人气
				public String coupon_discount;
				public String groupon_discount;
				public int star;//星级
				public int coupons;//当前优惠券的数目
				public int groupons;//当前团购的数目
				public int book;// 是否预约型
				public int uidflag;
				public String summary;//商家简介
				public int idcount;
				public String feature;
				public int poitype;
				public String comment;//评论
				public String consume;
				public String tel;
				/**
				 * Only img_url is read by protParse; the f_ variants, wapimg_url and book_wapurl
				 * are not.
				 */
				public String f_img_url;//大图image
				public String img_url;//小图image
				public String f_wapimg_url;//大图warpimage
				public String wapimg_url;//小图warpimage
				public String book_weburl;//预约信息
				public String book_wapurl;//预约信息
			
				public static class ProtUrl {
					public String title;
					public String url;
				}
			}
		}
		
		/**
		 * Copies each non-null entry into the same mNearBean, so with several entries the last
		 * non-null one wins for every field. It returns with no changes when data or its list is
		 * null or empty.
		 */
		public void protParse(CldNearBean mNearBean, int type) {
			if (data == null || data.data == null)
				return;
			if(data.data.size() == 0)
				return;
			for(int i = 0; i < data.data.size(); i++) {
				if(data.data.get(i) == null) {
					continue;
				}
				mNearBean.setCategory(data.data.get(i).category);	//大分类
				mNearBean.setSubcategory(data.data.get(i).subcategory);//子分类
				mNearBean.setDistrictid(data.data.get(i).districtid);
				mNearBean.setPostalcode(data.data.get(i).postalcode);
				mNearBean.setUpdatetime(data.data.get(i).updatetime);
				mNearBean.setPoitype(data.data.get(i).poitype); 
				// The numeric type is kept as text unless type is 101, which maps it through
				// hotelLevel; for example type 4 gives "经济型酒店" under 101 and "4" otherwise.
				String mType = String.valueOf(data.data.get(i).type);
				if(type == 101) {
					mType = hotelLevel(mType);
				} 
				// Price is always set to "0" here, as this payload has no price field.
				mNearBean.setPrice("0");
				mNearBean.setType(mType);
				mNearBean.setCoupons(data.data.get(i).coupons);
				mNearBean.setGroupons(data.data.get(i).groupons);
				mNearBean.setIdcount(data.data.get(i).idcount);
				mNearBean.setStar(data.data.get(i).star);
				mNearBean.setGrade(data.data.get(i).grade);
				mNearBean.setBook(data.data.get(i).book);
				mNearBean.setUidflag(data.data.get(i).uidflag);
				mNearBean.setX(data.data.get(i).x);
				mNearBean.setY(data.data.get(i).y);
				mNearBean.setCell(data.data.get(i).cell);
				mNearBean.setResverse(data.data.get(i).resverse);
				
				mNearBean.setId(data.data.get(i).uid);
				mNearBean .setName(data.data.get(i).name);
				mNearBean.setAddr(data.data.get(i).address);
				mNearBean.setTel(data.data.get(i).tel);
				
				// Wraps the single img_url string in a one-element array; a null img_url gives
				// [null].
				String[] image = {data.data.get(i).img_url};//小图image
				mNearBean.setfImages(image);
				mNearBean.setSummary(data.data.get(i).summary);
				mNearBean.setCouponDiscount(data.data.get(i).coupon_discount);
				mNearBean.setGrouponDiscount(data.data.get(i).groupon_discount);
				mNearBean.setComment(data.data.get(i).comment);
				mNearBean.setFeature(data.data.get(i).feature);
				// Only the web booking URL is kept, as a one-element array.
				String[] mBooks = {data.data.get(i).book_weburl};
				mNearBean.setBookUrl(mBooks);
				
			}

		}
	}
	
	
	/**
	 * Hotel detail payload; it differs from the place detail mainly by carrying a price and a list
	 * of WAP images.
	 */
	public static class ProtHotelDetail extends ProtBase {
		public ProtData data;
		
		public static class ProtData {
			public String title;
			public int num;
			public List<ProtDetail> data;
			
			public static class ProtDetail {
				public String uid;
				public String category;		//大分类
				public String subcategory;//子分类
				public String name;
				public String address;
				public int districtid;
				public long x;// 经度坐标
				public long y;// 纬度坐标
				public int type;
				public int postalcode;//邮编
				public long cell;
				public int updatetime;//记录更新时间戳
				public String price;
				public int resverse;//保留字
				public String grade;//人气
				public String coupon_discount;
				public String groupon_discount;
				public int star;//星级
				public int coupons;//当前优惠券的数目
				public int groupons;//当前团购的数目
				public int book;// 是否预约型
				public int uidflag;
				public String summary;
				public int idcount;
				public String feature;
				public int poitype;
				public String comment;
				public String tel;
				public List<ProtUrl> wapimg_url;
				
				public static class ProtUrl {
					public String title;
					public String url;
				}
			}
		}
		/**
		 * Like the place-detail parser, writes every non-null entry into the same bean so the last
		 * one wins, and converts the type through hotelLevel only when type is 101. A null data or
		 * list leaves the bean unchanged.
		 */
		public void protParse(CldNearBean mNearBean, int type) {
			if ((data == null)||(data.data == null))
				return;
			for(int i = 0; i < data.data.size(); i++) {
				if(data.data.get(i) == null) {
					continue;
				}
				mNearBean.setCategory(data.data.get(i).category);	
				mNearBean.setSubcategory(data.data.get(i).subcategory);
				mNearBean.setDistrictid(data.data.get(i).districtid);
				mNearBean.setPostalcode(data.data.get(i).postalcode);
				mNearBean.setUpdatetime(data.data.get(i).updatetime);
				mNearBean.setPoitype(data.data.get(i).poitype);
				String mType = String.valueOf(data.data.get(i).type);
				if(type == 101) {
					mType = hotelLevel(mType);
				} 
				mNearBean.setType(mType);
				// The price comes from the response, unlike the place-detail parser, which forces
				// "0".
				mNearBean.setPrice(data.data.get(i).price);
				mNearBean.setCoupons(data.data.get(i).coupons);
				mNearBean.setGroupons(data.data.get(i).groupons);
				mNearBean.setIdcount(data.data.get(i).idcount);
				mNearBean.setStar(data.data.get(i).star);
				mNearBean.setGrade(data.data.get(i).grade);
				mNearBean.setBook(data.data.get(i).book);
				mNearBean.setUidflag(data.data.get(i).uidflag);
				mNearBean.setX(data.data.get(i).x);
				mNearBean.setY(data.data.get(i).y);
				mNearBean.setCell(data.data.get(i).cell);
				mNearBean.setResverse(data.data.get(i).resverse);
				mNearBean.setId(data.data.get(i).uid);
				mNearBean .setName(data.data.get(i).name);
				mNearBean.setAddr(data.data.get(i).address);
				mNearBean.setTel(data.data.get(i).tel);
				
				if(data.data.get(i).wapimg_url != null) {
					// The array keeps the full list length; null entries are skipped and leave
					// null slots, e.g. [a, null, c] gives [urlA, null, urlC].
					String[] mDetailsImgs = new String[data.data.get(i).wapimg_url.size()];
					for(int j = 0; j < data.data.get(i).wapimg_url.size(); j++) {
						if(data.data.get(i).wapimg_url.get(j) == null) {
							continue;
						}
						mDetailsImgs[j] = data.data.get(i).wapimg_url.get(j).url;
					}
					mNearBean.setDetailsImages(mDetailsImgs);
				}

				mNearBean.setSummary(data.data.get(i).summary);
				mNearBean.setCouponDiscount(data.data.get(i).coupon_discount);
				mNearBean.setGrouponDiscount(data.data.get(i).groupon_discount);
				mNearBean.setComment(data.data.get(i).comment);
				mNearBean.setFeature(data.data.get(i).feature);
			}
		}
	}
	
	/**
	 * The payload is a single string kept in data, with no parse method.
	 */
	public static class ProtIRunDetail extends ProtBase {
		public String data;
		
	}
	
	/**
	 * Not static, so an instance needs an enclosing CldSapKBDevelopParse object, unlike every
	 * other model here.
	 */
	public class ProtNetStoken extends ProtBase {
		public String data;
		
	}
	
	/**
	 * 
	 * 房屋详情
	 * */
	public static class ProtHouseDetail extends ProtBase {
		/**
		 * Housing payload; each inner entry parses itself into a caller-supplied CldHouseDetail.
		 */
		public ProtData data;
		
		public static class ProtData {
			public String title;
			public int num;
			public List<ProtInnerData> data;
			
			public static class ProtInnerData {
				public int districtid;
				public int src;//数据来源
				public long longitude ;//经度
				public long latitude;//纬度
				public String address;
				public String srctel ;//数据来源方电话
				public String name;
				public String srcname;
				public String summary;//房屋简介
				public String star;//评分
				public String price_sale;//售价
				public String price_rent;//出租价格
				public String uid;
				public String wapurl;
				public List<ProtBDImg> wapimg_url;
				public String src_updatetime;
				
				/**
				 * Overwrites the fields of mHouseDetail with this entry and returns if it is null.
				 * uid becomes the poi id, longitude and latitude become X and Y, and wapurl
				 * becomes the link. Images are set only when the list is non-empty, with null
				 * entries skipped.
				 */
				public void protParse(CldHouseDetail mHouseDetail) {
					if (mHouseDetail == null)
						return;
					mHouseDetail.setPoiid(uid);
					mHouseDetail.setSrc(src);
					mHouseDetail.setSrcName(srcname);
					// The source update time is passed on as text.
					mHouseDetail.setUpdateTime(src_updatetime);
					mHouseDetail.setTel(srctel);
					mHouseDetail.setName(name);
					mHouseDetail.setX(longitude);
					mHouseDetail.setY(latitude);
					mHouseDetail.setAddress(address);
					mHouseDetail.setDistrictid(districtid);
					mHouseDetail.setSummary(summary);
					mHouseDetail.setStar(star);
					mHouseDetail.setSalePrice(price_sale);
					mHouseDetail.setRentPrice(price_rent);
					mHouseDetail.setLink(wapurl);
					if(wapimg_url != null && wapimg_url.size() > 0) {
						List<CldSapKBDevelopParm.CldBDImg> mBDImgs = new ArrayList<>();
						for(int i = 0; i < wapimg_url.size(); i++) {	
							if(wapimg_url.get(i) == null)
								continue;
							CldBDImg mBDImg = new CldBDImg();
							mBDImg.setTitle(wapimg_url.get(i).title);
							mBDImg.setUrl(wapimg_url.get(i).url);
							mBDImgs.add(mBDImg);
						}
						mHouseDetail.setImgLst(mBDImgs);
					}
					
				}
			}
		}
	}
	
	/**
	 * 
	 * 车位详情
	 * */
	public static class ProtParkDetail extends ProtBase {
		/**
		 * Parking payload; every value arrives as text, and each inner entry parses itself into a
		 * CldParkDetail.
		 */
		public ProtData data;
		
		public static class ProtData {
			public String title;
			public int num;
			public List<ProtParkData> data;
			
			public static class ProtParkData {
				/**
				 * The only private field; protParse can still read it because it runs inside the
				 * same class.
				 */
				private String parkid;
				public String name;
				public String addr;
				public String latitude;
				public String longitude;
				public String dist;
				public String left_num;
				public String total;
				public String type;
				public String src;
				public String hid;
				public String huid;
				public String status;
				public String dataStatus;
				public String cell;
				public String map;
				public String price;
				public String price_unit;
				public String price_desc;
				public String price_time;
				public String districtid;
				public String updatetime;
				public String src_updatetime;
				public String reserved;
				public List<String> imgurl;
				public String uid;
				public String srcname;
				
				/**
				 * Copies every field unchanged into mParkDetail, with no conversion of the string
				 * values, and returns if it is null.
				 */
				public void protParse(CldParkDetail mParkDetail) {
					if(mParkDetail == null) 
						return;
					mParkDetail.setSrc(src);
					mParkDetail.setType(type);
					mParkDetail.setLongitude(longitude);
					mParkDetail.setLatitude(latitude);
					mParkDetail.setDistrictid(districtid);
					mParkDetail.setDist(dist);
					mParkDetail.setTotal(total);
					mParkDetail.setLeftNum(left_num);
					mParkDetail.setCell(cell);
					mParkDetail.setStatus(status);
					mParkDetail.setMap(map);
					mParkDetail.setUpdatetime(updatetime);
					mParkDetail.setSrcUpdatetime(src_updatetime);
					mParkDetail.setReserved(reserved);
					mParkDetail.setHuid(huid);
					mParkDetail.setHid(hid);
					mParkDetail.setName(name);
					
					mParkDetail.setParkid(parkid);
					mParkDetail.setAddr(addr);
					mParkDetail.setPrice(price);
					mParkDetail.setPriceUnit(price_unit);
					mParkDetail.setPriceDesc(price_desc);
					mParkDetail.setPriceTime(price_time);
					// The image list is handed over as is, without per-entry checks.
					mParkDetail.setImgurl(imgurl);
					mParkDetail.setDataStatus(dataStatus);
					mParkDetail.setUid(uid);
					mParkDetail.setSrcname(srcname);
				}
			}
		}
	}
	
	/**
	 * 
	 * POI优惠券
	 * */
	public static class ProtPoiC extends ProtBase {
		/**
		 * Coupon-only variant of the POI payload; entries use the shared ProtPoiGCData shape.
		 */
		public ProtPoiCData data;
		
		public static class ProtPoiCData {
			public int coupon_num;
			public List<ProtPoiGCData> coupons;
		}
		
		/**
		 * Appends one CldNearCoupon per coupon to mCoupons in response order. Entries, their src,
		 * their shops list and each shop are not null-checked here, so all must be present.
		 * Nothing is added when data or coupons is null.
		 */
		public void protParseCoupon(List<CldNearCoupon> mCoupons) {
			if ((data == null) || (data.coupons == null))
				return;
			for (int i = 0; i < data.coupons.size(); i++) {
				CldNearCoupon mNearCoupon = new CldNearCoupon();
				mNearCoupon.setCategory(data.coupons.get(i).category);
				mNearCoupon.setSubcategory(data.coupons.get(i).subcategory);
				mNearCoupon.setType(data.coupons.get(i).type);
				mNearCoupon.setSrc(data.coupons.get(i).src.name);
				mNearCoupon.setValue(data.coupons.get(i).value);
				mNearCoupon.setPrice(data.coupons.get(i).price);
				mNearCoupon.setStarttime(data.coupons.get(i).starttime);
				mNearCoupon.setEndtime(data.coupons.get(i).endtime);
				mNearCoupon.setComment(data.coupons.get(i).comment);
				// shopcount is copied as sent and is not derived from the shops list size.
				mNearCoupon.setShopcount(data.coupons.get(i).shopcount);
				// The coupon id cuid becomes the uid.
				mNearCoupon.setUid(data.coupons.get(i).cuid);
				mNearCoupon.setTitle(data.coupons.get(i).title);
				mNearCoupon.setSummary(data.coupons.get(i).summary);
				mNearCoupon.setWapLoc(data.coupons.get(i).waplocurl);
				mNearCoupon.setTag(data.coupons.get(i).tag);
				if(data.coupons.get(i).wapimg_url != null) {
					String[] mWapImgUrls = new String[data.coupons.get(i).wapimg_url.size()];
					for(int j = 0; j < data.coupons.get(i).wapimg_url.size(); j++) {
						mWapImgUrls[j] = data.coupons.get(i).wapimg_url.get(j).url;
					}
					mNearCoupon.setWapimg_url(mWapImgUrls);
				}
				List<CldNearBean> mNearBeans = new ArrayList<>();
				// Each shop maps suid to the bean id; coordinates and resverse are copied
				// unchanged.
				for(int j = 0; j < data.coupons.get(i).shops.size(); j++) {
					CldNearBean mNearBean = new CldNearBean();
					mNearBean.setX(data.coupons.get(i).shops.get(j).x);
					mNearBean.setY(data.coupons.get(i).shops.get(j).y);
					mNearBean.setResverse(data.coupons.get(i).shops.get(j).resverse);
					mNearBean.setId(data.coupons.get(i).shops.get(j).suid);
					mNearBean.setName(data.coupons.get(i).shops.get(j).name);
					mNearBean.setSummary(data.coupons.get(i).shops.get(j).summary);
					mNearBean.setAddr(data.coupons.get(i).shops.get(j).address);
					mNearBean.setTel(data.coupons.get(i).shops.get(j).tel);
					mNearBeans.add(mNearBean);
				}
				mNearCoupon.setShops(mNearBeans);
				mCoupons.add(mNearCoupon);
			}
		}
	}
	
	/**
	 * 
	 * POI团购
	 * */
	public static class ProtPoiG extends ProtBase {
		/**
		 * Groupon-only variant of the POI payload, using the same entry shape as coupons.
		 */
		public ProtPoiGData data;
		
		public static class ProtPoiGData {
			public int groupon_num;
			public List<ProtPoiGCData> groupons;
		}
		
		/**
		 * Appends one CldNearCoupon per non-null groupon; null image entries leave null array
		 * slots and null shops are skipped. Each groupon's src and shops list must be non-null.
		 */
		public void protParseGroup(List<CldNearCoupon> mCoupons) {
			if ((data == null) || (data.groupons == null))
				return;
			for (int i = 0; i < data.groupons.size(); i++) {
				if (data.groupons.get(i) == null)
					continue;
				CldNearCoupon mNearCoupon = new CldNearCoupon();
				mNearCoupon.setCategory(data.groupons.get(i).category);
				mNearCoupon.setSubcategory(data.groupons.get(i).subcategory);
				mNearCoupon.setType(data.groupons.get(i).type);
				mNearCoupon.setSrc(data.groupons.get(i).src.name);
				mNearCoupon.setValue(data.groupons.get(i).value);
				mNearCoupon.setPrice(data.groupons.get(i).price);
				mNearCoupon.setStarttime(data.groupons.get(i).starttime);
				mNearCoupon.setEndtime(data.groupons.get(i).endtime);
				mNearCoupon.setComment(data.groupons.get(i).comment);
				mNearCoupon.setShopcount(data.groupons.get(i).shopcount);
				// Groupons also carry their id in cuid, because they share the ProtPoiGCData
				// shape.
				mNearCoupon.setUid(data.groupons.get(i).cuid);
				mNearCoupon.setTitle(data.groupons.get(i).title);
				mNearCoupon.setSummary(data.groupons.get(i).summary);
				mNearCoupon.setWapLoc(data.groupons.get(i).waplocurl);
				mNearCoupon.setTag(data.groupons.get(i).tag);
				if(data.groupons.get(i).wapimg_url != null) {
					String[] mWapImgUrls = new String[data.groupons.get(i).wapimg_url.size()];
					for(int j = 0; j < data.groupons.get(i).wapimg_url.size(); j++) {
						if(data.groupons.get(i).wapimg_url.get(j) != null)
						mWapImgUrls[j] = data.groupons.get(i).wapimg_url.get(j).url;
					}
					mNearCoupon.setWapimg_url(mWapImgUrls);
				}
				List<CldNearBean> mNearBeans = new ArrayList<>();
				for(int j = 0; j < data.groupons.get(i).shops.size(); j++) {
					if(data.groupons.get(i).shops.get(j) != null) {
					CldNearBean mNearBean = new CldNearBean();
					mNearBean.setX(data.groupons.get(i).shops.get(j).x);
					mNearBean.setY(data.groupons.get(i).shops.get(j).y);
					mNearBean.setResverse(data.groupons.get(i).shops.get(j).resverse);
					mNearBean.setId(data.groupons.get(i).shops.get(j).suid);
					mNearBean.setName(data.groupons.get(i).shops.get(j).name);
					mNearBean.setSummary(data.groupons.get(i).shops.get(j).summary);
					mNearBean.setAddr(data.groupons.get(i).shops.get(j).address);
					mNearBean.setTel(data.groupons.get(i).shops.get(j).tel);
					mNearBeans.add(mNearBean);
					}
				}
				mNearCoupon.setShops(mNearBeans);
				mCoupons.add(mNearCoupon);
			}
		}
	}
	
	/**
	 * 
	 * POI优惠券与团购
	 * */
	public static class ProtPoiGC extends ProtBase {
		/**
		 * Carries both arrays, so its two parse methods can fill one or two lists.
		 */
		public ProtPoiAllGCData data;
		
		public static class ProtPoiAllGCData {
			public int coupon_num;
			public List<ProtPoiGCData> coupons;
			public int groupon_num;
			public List<ProtPoiGCData> groupons;
			public String title;
		}
		
		/**
		 * Same mapping as the coupon-only parser, so the same non-null requirements on entries,
		 * src and shops apply. Calling this and protParseGroup on one list puts coupons before
		 * groupons only if called in that order.
		 */
		public void protParseCoupon(List<CldNearCoupon> mCoupons) {
			if ((data == null) || (data.coupons == null))
				return;
			for (int i = 0; i < data.coupons.size(); i++) {
				CldNearCoupon mNearCoupon = new CldNearCoupon();
				mNearCoupon.setCategory(data.coupons.get(i).category);
				mNearCoupon.setSubcategory(data.coupons.get(i).subcategory);
				mNearCoupon.setType(data.coupons.get(i).type);
				mNearCoupon.setSrc(data.coupons.get(i).src.name);
				mNearCoupon.setValue(data.coupons.get(i).value);
				mNearCoupon.setPrice(data.coupons.get(i).price);
				mNearCoupon.setStarttime(data.coupons.get(i).starttime);
				mNearCoupon.setEndtime(data.coupons.get(i).endtime);
				mNearCoupon.setComment(data.coupons.get(i).comment);
				mNearCoupon.setShopcount(data.coupons.get(i).shopcount);
				mNearCoupon.setUid(data.coupons.get(i).cuid);
				mNearCoupon.setTitle(data.coupons.get(i).title);
				mNearCoupon.setSummary(data.coupons.get(i).summary);
				mNearCoupon.setWapLoc(data.coupons.get(i).waplocurl);
				mNearCoupon.setTag(data.coupons.get(i).tag);
				if(data.coupons.get(i).wapimg_url != null) {
					String[] mWapImgUrls = new String[data.coupons.get(i).wapimg_url.size()];
					for(int j = 0; j < data.coupons.get(i).wapimg_url.size(); j++) {
						mWapImgUrls[j] = data.coupons.get(i).wapimg_url.get(j).url;
					}
					mNearCoupon.setWapimg_url(mWapImgUrls);
				}
				List<CldNearBean> mNearBeans = new ArrayList<>();
				for(int j = 0; j < data.coupons.get(i).shops.size(); j++) {
					CldNearBean mNearBean = new CldNearBean();
					mNearBean.setX(data.coupons.get(i).shops.get(j).x);
					mNearBean.setY(data.coupons.get(i).shops.get(j).y);
					mNearBean.setResverse(data.coupons.get(i).shops.get(j).resverse);
					mNearBean.setId(data.coupons.get(i).shops.get(j).suid);
					mNearBean.setName(data.coupons.get(i).shops.get(j).name);
					mNearBean.setSummary(data.coupons.get(i).shops.get(j).summary);
					mNearBean.setAddr(data.coupons.get(i).shops.get(j).address);
					mNearBean.setTel(data.coupons.get(i).shops.get(j).tel);
					mNearBeans.add(mNearBean);
				}
				mNearCoupon.setShops(mNearBeans);
				mCoupons.add(mNearCoupon);
			}
		}
		
		/**
		 * Same mapping as the groupon-only parser, with null groupons and null shops skipped.
		 */
		public void protParseGroup(List<CldNearCoupon> mCoupons) {
			if ((data == null) || (data.groupons == null))
				return;
			for (int i = 0; i < data.groupons.size(); i++) {
				if (data.groupons.get(i) == null)
					continue;
				CldNearCoupon mNearCoupon = new CldNearCoupon();
				mNearCoupon.setCategory(data.groupons.get(i).category);
				mNearCoupon.setSubcategory(data.groupons.get(i).subcategory);
				mNearCoupon.setType(data.groupons.get(i).type);
				mNearCoupon.setSrc(data.groupons.get(i).src.name);
				mNearCoupon.setValue(data.groupons.get(i).value);
				mNearCoupon.setPrice(data.groupons.get(i).price);
				mNearCoupon.setStarttime(data.groupons.get(i).starttime);
				mNearCoupon.setEndtime(data.groupons.get(i).endtime);
				mNearCoupon.setComment(data.groupons.get(i).comment);
				mNearCoupon.setShopcount(data.groupons.get(i).shopcount);
				mNearCoupon.setUid(data.groupons.get(i).cuid);
				mNearCoupon.setTitle(data.groupons.get(i).title);
				mNearCoupon.setSummary(data.groupons.get(i).summary);
				mNearCoupon.setWapLoc(data.groupons.get(i).waplocurl);
				mNearCoupon.setTag(data.groupons.get(i).tag);
				if(data.groupons.get(i).wapimg_url != null) {
					String[] mWapImgUrls = new String[data.groupons.get(i).wapimg_url.size()];
					for(int j = 0; j < data.groupons.get(i).wapimg_url.size(); j++) {
						if(data.groupons.get(i).wapimg_url.get(j) != null)
						mWapImgUrls[j] = data.groupons.get(i).wapimg_url.get(j).url;
					}
					mNearCoupon.setWapimg_url(mWapImgUrls);
				}
				List<CldNearBean> mNearBeans = new ArrayList<>();
				for(int j = 0; j < data.groupons.get(i).shops.size(); j++) {
					if(data.groupons.get(i).shops.get(j) != null) {
					CldNearBean mNearBean = new CldNearBean();
					mNearBean.setX(data.groupons.get(i).shops.get(j).x);
					mNearBean.setY(data.groupons.get(i).shops.get(j).y);
					mNearBean.setResverse(data.groupons.get(i).shops.get(j).resverse);
					mNearBean.setId(data.groupons.get(i).shops.get(j).suid);
					mNearBean.setName(data.groupons.get(i).shops.get(j).name);
					mNearBean.setSummary(data.groupons.get(i).shops.get(j).summary);
					mNearBean.setAddr(data.groupons.get(i).shops.get(j).address);
					mNearBean.setTel(data.groupons.get(i).shops.get(j).tel);
					mNearBeans.add(mNearBean);
					}
				}
				mNearCoupon.setShops(mNearBeans);
				mCoupons.add(mNearCoupon);
			}
		}
	}
	
	/**
	 * 
	 * 单个优惠券或团购
	 * */
	public static class ProtPoiGCData {
		public String category;
		public int comment;
		public String cuid;
		public long endtime;
		public List<ProtUrl> img_url;
		public String price;
		public int shopcount;
		/**
		 * Read by every POI parser with size() and no null check, so it must be a list, possibly
		 * empty.
		 */
		public List<ProtShop> shops;
		public ProtSrc src;
		public long starttime;
		public String subcategory;
		public String summary;
		public String tag;
		public String title;
		public int type;
		public String value;
		public List<ProtUrl> wapimg_url;
		public String waplocurl;
		public String weblocurl;
		
		public static class ProtShop {
			public String address;
			public String name;
			public int resverse;
			public String suid;
			public String summary;
			public String tel;
			public long x;
			public long y;
		}
		
		public static class ProtSrc {
			public String name;
		}
		
		public static class ProtUrl {
			public String title;
			public String url;
		}
	}
	
	/**
	 * Car service store payload; each inner entry parses itself into a CldSuperCarDetail,
	 * including a service list.
	 */
	public static class ProtSuperCarDetail extends ProtBase {
		public ProtData data;
		
		public static class ProtData {
			public String title;
			public int num;
			public List<ProtInnerData> data;
			
			public static class ProtInnerData {
				public int cell;
				public int districtid;
				public int src;
				public String storename;
				public String addr;
				public long longitude;
				public long latitude;
				public int status;
				public String openhours;
				public String phone;
				/**
				 * Passed to the bean as is, with no per-entry handling.
				 */
				public List<String> imgurl;
				public int map;
				public String score;
				public int dist;
				public String huid;
				public String hid;
				public int src_updatetime;
				public int updatetime;
				public String waptitle;
				public String wapurl;
				public String logourl;
				public String compayname;
				public String openhoursLen;
				public List<SuperCarService> services;
				
				/**
				 * Overwrites mSuperCarDetail with this store's values and returns if it is null.
				 * Longitude and latitude become X and Y. When services is non-null it builds one
				 * ServiceDetail per service and replaces the bean's list; a null services leaves
				 * it unchanged.
				 */
				public void protParse(CldSuperCarDetail mSuperCarDetail) {
					if(mSuperCarDetail == null)
						return;
					mSuperCarDetail.setSrc(src);
					mSuperCarDetail.setStatus(status);
					mSuperCarDetail.setCell(cell);
					mSuperCarDetail.setDistrictid(districtid);
					mSuperCarDetail.setDist(dist);
					mSuperCarDetail.setMap(map);
					mSuperCarDetail.setX(longitude);
					mSuperCarDetail.setY(latitude);
					mSuperCarDetail.setScore(score);
					mSuperCarDetail.setUpdatetime(updatetime);
					mSuperCarDetail.setSrc_updatetime(src_updatetime);
					mSuperCarDetail.setOpenhoursLen(openhoursLen);
					mSuperCarDetail.setHuid(huid);
					mSuperCarDetail.setHid(hid);
					mSuperCarDetail.setStorename(storename);
					mSuperCarDetail.setAddr(addr);
					mSuperCarDetail.setImgurl(imgurl);
					mSuperCarDetail.setWapurl(wapurl);
					mSuperCarDetail.setLogourl(logourl);
					mSuperCarDetail.setWaptitle(waptitle);
					mSuperCarDetail.setCompayname(compayname);
					mSuperCarDetail.setOpenhours(openhours);
					mSuperCarDetail.setPhone(phone);
					if(services != null) {
						List<ServiceDetail> mServices = new ArrayList<>();
						for(int i = 0;i < services.size(); i++) {
							// Services are not null-checked, so each entry must be non-null.
							SuperCarService mService = services.get(i);
							ServiceDetail mServiceDetail = new ServiceDetail();
							mServiceDetail.setDescript(mService.descript);
							mServiceDetail.setDiscount_price(mService.discount_price);
							mServiceDetail.setIs_sale(mService.is_sale);
							mServiceDetail.setOrigin_price(mService.origin_price);
							mServiceDetail.setProduct_name(mService.product_name);
							mServiceDetail.setSecond_category_id(mService.second_category_id);
							mServiceDetail.setService_id(mService.service_id);
							// All service values, including prices and ids, stay as the strings
							// sent.
							mServiceDetail.setOrderurl(mService.orderurl);
							mServices.add(mServiceDetail);
						}
						mSuperCarDetail.setServices(mServices);
					}
				}
				
				public static class SuperCarService {
					public String descript;
					public String discount_price;
					public String is_sale;
					public String orderurl;
					public String origin_price;
					public String product_name;
					public String second_category_id;
					public String service_id;
				}
			}
		}
	}	
	
}
