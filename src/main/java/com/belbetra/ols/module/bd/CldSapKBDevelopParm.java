/*
 * Data holders for the replies of the business services, one class per kind of result, handed to
 * the listeners of CldKBDevelopAPI. Each class is mostly private fields with setters, plus getters
 * for some of them. Nothing here validates or converts values. Many numbers, such as prices,
 * distances and park counts, arrive as Strings and must be parsed by whoever compares or computes
 * with them. Lists and arrays are stored by reference, so a list passed to a setter and changed
 * later shows the change through the getter too. Several classes hold the same field under
 * different types, which matters when copying values between them.
 */
package com.belbetra.ols.module.bd;

import java.util.List;

/**
 * Results of the business (open platform) services, filled by CldSapKBDevelopParse.
 */
public class CldSapKBDevelopParm {

	/** 图片 */
	public static class CldBDImg {
		private String title;
		private String url;

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * An image is read back only through its url; the title can be set but has no getter here.
		 */
		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	/** 充电站详情 */
	public static class CldCDZDetail {
		private String address;
		private String chargeCost;
		private String chargeCostWay;
		private String close;
		private int districtId;
		/**
		 * Fast and slow charger counts are stored as given. Nothing in this class keeps fastIdle
		 * within fastNum or slowIdle within slowNum.
		 */
		private int fastIdle;
		private int fastNum;
		/**
		 * imgUrl and wapImgUrl are lists of CldBDImg. CldParkDetail and CldSuperCarDetail keep
		 * their images as plain url Strings, so display code needs a separate branch for each
		 * type.
		 */
		private List<CldBDImg> imgUrl;
		/**
		 * Public and also wrapped by getLogourl and setLogourl; both paths read and write this
		 * same field, and the same holds for wapurl below.
		 */
		public String logourl;
		private String name;
		private String open;
		private String otherCost;
		private int slowIdle;
		private int slowNum;
		private int src;
		private String srcName;
		private String stopCost;
		private String suitCar;
		private List<CldBDImg> wapImgUrl;
		private String waptitle;
		public String wapurl;
		/**
		 * x and y are longs, the same type as in CldHouseDetail and CldSuperCarDetail, so
		 * coordinates copy across without conversion.
		 */
		private long x;
		private long y;
		/**
		 * The accessor is has_cdzidle() and the setter sethas_cdzidle, not the get/set pair the
		 * other fields use, so a search for a get-prefixed accessor will not find it.
		 */
		private int has_cdzidle;

		public void setAddress(String address) {
			this.address = address;
		}

		public String getChargeCost() {
			return chargeCost;
		}

		public void setChargeCost(String chargeCost) {
			this.chargeCost = chargeCost;
		}

		public String getChargeCostWay() {
			return chargeCostWay;
		}

		public void setChargeCostWay(String chargeCostWay) {
			this.chargeCostWay = chargeCostWay;
		}

		public String getClose() {
			return close;
		}

		public void setClose(String close) {
			this.close = close;
		}

		public void setDistrictId(int districtId) {
			this.districtId = districtId;
		}

		public int getFastIdle() {
			return fastIdle;
		}

		public void setFastIdle(int fastIdle) {
			this.fastIdle = fastIdle;
		}

		public int getFastNum() {
			return fastNum;
		}

		public void setFastNum(int fastNum) {
			this.fastNum = fastNum;
		}

		public List<CldBDImg> getImgUrl() {
			return imgUrl;
		}

		public void setImgUrl(List<CldBDImg> imgUrl) {
			this.imgUrl = imgUrl;
		}

		public String getLogourl() {
			return logourl;
		}

		public void setLogourl(String logourl) {
			this.logourl = logourl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getOpen() {
			return open;
		}

		public void setOpen(String open) {
			this.open = open;
		}

		public String getOtherCost() {
			return otherCost;
		}

		public void setOtherCost(String otherCost) {
			this.otherCost = otherCost;
		}

		public int getSlowIdle() {
			return slowIdle;
		}

		public void setSlowIdle(int slowIdle) {
			this.slowIdle = slowIdle;
		}

		public int getSlowNum() {
			return slowNum;
		}

		public void setSlowNum(int slowNum) {
			this.slowNum = slowNum;
		}

		public void setSrc(int src) {
			this.src = src;
		}

		public String getSrcName() {
			return srcName;
		}

		public void setSrcName(String srcName) {
			this.srcName = srcName;
		}

		public String getStopCost() {
			return stopCost;
		}

		public void setStopCost(String stopCost) {
			this.stopCost = stopCost;
		}

		public String getSuitCar() {
			return suitCar;
		}

		public void setSuitCar(String suitCar) {
			this.suitCar = suitCar;
		}

		public void setWapImgUrl(List<CldBDImg> wapImgUrl) {
			this.wapImgUrl = wapImgUrl;
		}

		public String getWaptitle() {
			return waptitle;
		}

		public void setWaptitle(String waptitle) {
			this.waptitle = waptitle;
		}

		public String getWapurl() {
			return wapurl;
		}

		public void setWapurl(String wapurl) {
			this.wapurl = wapurl;
		}

		public void setX(long x) {
			this.x = x;
		}

		public void setY(long y) {
			this.y = y;
		}

		public int has_cdzidle() {
			return has_cdzidle;
		}

		public void sethas_cdzidle(int has_cdzidle) {
			this.has_cdzidle = has_cdzidle;
		}
	}

	/** 团购列表：券、门店与排序 */
	public static class CldCouponsList {
		/**
		 * Three separate lists; the class keeps no link between them apart from the indexes held
		 * in each CldCouponsSortIndex.
		 */
		private List<CldNearCoupon> coupons;
		private List<CldNearBean> shops;
		private List<CldCouponsSortIndex> sortIndexs;

		public List<CldNearCoupon> getCoupons() {
			return coupons;
		}

		public void setCoupons(List<CldNearCoupon> coupons) {
			this.coupons = coupons;
		}

		public void setShops(List<CldNearBean> shops) {
			this.shops = shops;
		}

		public void setSortIndexs(List<CldCouponsSortIndex> sortIndexs) {
			this.sortIndexs = sortIndexs;
		}
	}

	/** 团购排序项：券与门店的序号 */
	public static class CldCouponsSortIndex {
		/**
		 * Plain ints with no bounds kept here. Any check against the sizes of the coupon and shop
		 * lists must happen where they are read.
		 */
		private int couponIndex;
		private int shopIndex;

		public void setCouponIndex(int couponIndex) {
			this.couponIndex = couponIndex;
		}

		public void setShopIndex(int shopIndex) {
			this.shopIndex = shopIndex;
		}
	}

	/** 报价数据源 */
	public static class CldDataSource {
		private String logoImg;
		/**
		 * price is text, so ordering sources by price needs parsing first. Compared as Strings,
		 * "120" sorts before "98" because '1' is less than '9'.
		 */
		private String price;
		/**
		 * An int here, but CldKBDevelopAPI.getRatePlan takes the source id as a String, so it has
		 * to be converted on the way; srcId 12 becomes "12".
		 */
		private int srcId;
		private String srcName;

		public String getLogoImg() {
			return logoImg;
		}

		public void setLogoImg(String logoImg) {
			this.logoImg = logoImg;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public int getSrcId() {
			return srcId;
		}

		public void setSrcId(int srcId) {
			this.srcId = srcId;
		}

		public String getSrcName() {
			return srcName;
		}

		public void setSrcName(String srcName) {
			this.srcName = srcName;
		}
	}

	/** 民宿详情 */
	public static class CldHouseDetail {
		private String address;
		/**
		 * districtid is an int here, while CldParkDetail keeps its districtid as a String.
		 */
		private int districtid;
		private List<CldBDImg> imgLst;
		private String link;
		private String name;
		private String poiid;
		private String rentPrice;
		private String salePrice;
		private int src;
		private String srcName;
		private String star;
		private String summary;
		private String tel;
		private String updateTime;
		/**
		 * x and y are longs. The setters below come in int and long overloads that write the same
		 * field.
		 */
		private long x;
		private long y;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setDistrictid(int districtid) {
			this.districtid = districtid;
		}

		public List<CldBDImg> getImgLst() {
			return imgLst;
		}

		public void setImgLst(List<CldBDImg> imgLst) {
			this.imgLst = imgLst;
		}

		public String getLink() {
			return link;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPoiid(String poiid) {
			this.poiid = poiid;
		}

		public String getRentPrice() {
			return rentPrice;
		}

		public void setRentPrice(String rentPrice) {
			this.rentPrice = rentPrice;
		}

		public String getSalePrice() {
			return salePrice;
		}

		public void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}

		public void setSrc(int src) {
			this.src = src;
		}

		public String getSrcName() {
			return srcName;
		}

		public void setSrcName(String srcName) {
			this.srcName = srcName;
		}

		public void setStar(String star) {
			this.star = star;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}

		public long getX() {
			return x;
		}

		/**
		 * Java picks this overload for an int argument and widens the value to long without loss,
		 * so setX(5) and setX(5L) both store 5.
		 */
		public void setX(int x) {
			this.x = x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public void setY(long y) {
			this.y = y;
		}
	}

	/** 附近的酒店、餐饮等POI */
	public static class CldNearBean {
		private String addr;
		/**
		 * book is an int and bookUrl an array of Strings, while HotelRoom holds a single bookUrl
		 * String.
		 */
		private int book;
		/**
		 * bookUrl, detailsImages and fImages are String arrays stored by reference. Only
		 * detailsImages can be read back through this class.
		 */
		private String[] bookUrl;
		private String category;
		/**
		 * cell is a long here, a String in CldParkDetail and an int in CldSuperCarDetail. Copying
		 * between them needs a conversion, and an int cannot hold every long value.
		 */
		private long cell;
		private String cityId;
		private String comment;
		/**
		 * The discounts are held as text, while the coupons and groupons counts next to them are
		 * ints.
		 */
		private String couponDiscount;
		private int coupons;
		private String[] detailsImages;
		/**
		 * distance is a String, so a nearest-first ordering must parse it before comparing.
		 */
		private String distance;
		private int districtid;
		private String feature;
		private String grade;
		private String grouponDiscount;
		private int groupons;
		private String id;
		private int idcount;
		private String name;
		private int poitype;
		private int postalcode;
		private String price;
		private int resverse;
		/**
		 * star is an int here but a String in CldHouseDetail.
		 */
		private int star;
		private String subcategory;
		private String summary;
		private String tel;
		private String type;
		private int uidflag;
		/**
		 * updatetime is an int here and in CldSuperCarDetail, but a String in CldParkDetail and in
		 * CldHouseDetail's updateTime.
		 */
		private int updatetime;
		private long x;
		private long y;
		private String[] fImages;

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public int getBook() {
			return book;
		}

		public void setBook(int book) {
			this.book = book;
		}

		public void setBookUrl(String[] bookUrl) {
			this.bookUrl = bookUrl;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public void setCell(long cell) {
			this.cell = cell;
		}

		public void setCityId(String cityId) {
			this.cityId = cityId;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public void setCouponDiscount(String couponDiscount) {
			this.couponDiscount = couponDiscount;
		}

		public void setCoupons(int coupons) {
			this.coupons = coupons;
		}

		public String[] getDetailsImages() {
			return detailsImages;
		}

		public void setDetailsImages(String[] detailsImages) {
			this.detailsImages = detailsImages;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}

		public void setDistrictid(int districtid) {
			this.districtid = districtid;
		}

		public void setFeature(String feature) {
			this.feature = feature;
		}

		public String getGrade() {
			return grade;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public void setGrouponDiscount(String grouponDiscount) {
			this.grouponDiscount = grouponDiscount;
		}

		public void setGroupons(int groupons) {
			this.groupons = groupons;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setIdcount(int idcount) {
			this.idcount = idcount;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPoitype(int poitype) {
			this.poitype = poitype;
		}

		public void setPostalcode(int postalcode) {
			this.postalcode = postalcode;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setResverse(int resverse) {
			this.resverse = resverse;
		}

		public void setStar(int star) {
			this.star = star;
		}

		public void setSubcategory(String subcategory) {
			this.subcategory = subcategory;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUidflag(int uidflag) {
			this.uidflag = uidflag;
		}

		public void setUpdatetime(int updatetime) {
			this.updatetime = updatetime;
		}

		public long getX() {
			return x;
		}

		/**
		 * This is the same int and long overload pair as in CldHouseDetail. An int argument lands
		 * here and widens into the long field.
		 */
		public void setX(int x) {
			this.x = x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public void setY(long y) {
			this.y = y;
		}

		public void setfImages(String[] fImages) {
			this.fImages = fImages;
		}
	}

	/** 团购或优惠券 */
	public static class CldNearCoupon {
		private int allCount;
		private String category;
		/**
		 * comment is an int in this class but a String in CldNearBean.
		 */
		private int comment;
		/**
		 * starttime and endtime are longs stored as given; nothing here checks that starttime
		 * comes before endtime.
		 */
		private long endtime;
		private String price;
		private int shopcount;
		/**
		 * Each coupon can carry its own list of shops. shopcount is stored separately as an int,
		 * so it need not equal shops.size().
		 */
		private List<CldNearBean> shops;
		private String src;
		private long starttime;
		private String subcategory;
		private String summary;
		private String tag;
		private String title;
		/**
		 * type is an int here but a String in CldNearBean and CldParkDetail.
		 */
		private int type;
		private String uid;
		private String value;
		private String wapLoc;
		/**
		 * wapimg_url is a String array, while CldCDZDetail keeps its wap images as a list of
		 * CldBDImg.
		 */
		private String[] wapimg_url;

		public void setAllCount(int allCount) {
			this.allCount = allCount;
		}

		public void setCategory(String category) {
			this.category = category;
		}

		public void setComment(int comment) {
			this.comment = comment;
		}

		public void setEndtime(long endtime) {
			this.endtime = endtime;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setShopcount(int shopcount) {
			this.shopcount = shopcount;
		}

		public List<CldNearBean> getShops() {
			return shops;
		}

		public void setShops(List<CldNearBean> shops) {
			this.shops = shops;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public void setStarttime(long starttime) {
			this.starttime = starttime;
		}

		public void setSubcategory(String subcategory) {
			this.subcategory = subcategory;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getWapLoc() {
			return wapLoc;
		}

		public void setWapLoc(String wapLoc) {
			this.wapLoc = wapLoc;
		}

		public String[] getWapimg_url() {
			return wapimg_url;
		}

		public void setWapimg_url(String[] wapimg_url) {
			this.wapimg_url = wapimg_url;
		}
	}

	/** 停车场详情 */
	public static class CldParkDetail {
		/**
		 * Every field here is a String or a list of Strings, counts and coordinates included. With
		 * leftNum "12" and total "50", Integer.parseInt gives 12 and 50. An empty or non-numeric
		 * value such as "" makes it throw NumberFormatException.
		 */
		private String addr;
		private String cell;
		private String dataStatus;
		private String dist;
		private String districtid;
		private String hid;
		private String huid;
		private List<String> imgurl;
		/**
		 * Unlike the other detail classes, position is held as latitude and longitude text rather
		 * than as long x and y.
		 */
		private String latitude;
		private String leftNum;
		private String longitude;
		private String map;
		private String name;
		private String parkid;
		private String price;
		private String priceDesc;
		private String priceTime;
		private String priceUnit;
		private String reserved;
		private String src;
		private String srcUpdatetime;
		private String srcname;
		private String status;
		private String total;
		private String type;
		private String uid;
		private String updatetime;

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setCell(String cell) {
			this.cell = cell;
		}

		public void setDataStatus(String dataStatus) {
			this.dataStatus = dataStatus;
		}

		public void setDist(String dist) {
			this.dist = dist;
		}

		public void setDistrictid(String districtid) {
			this.districtid = districtid;
		}

		public void setHid(String hid) {
			this.hid = hid;
		}

		public String getHuid() {
			return huid;
		}

		public void setHuid(String huid) {
			this.huid = huid;
		}

		public List<String> getImgurl() {
			return imgurl;
		}

		public void setImgurl(List<String> imgurl) {
			this.imgurl = imgurl;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getLeftNum() {
			return leftNum;
		}

		public void setLeftNum(String leftNum) {
			this.leftNum = leftNum;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public void setMap(String map) {
			this.map = map;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setParkid(String parkid) {
			this.parkid = parkid;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getPriceDesc() {
			return priceDesc;
		}

		public void setPriceDesc(String priceDesc) {
			this.priceDesc = priceDesc;
		}

		public String getPriceTime() {
			return priceTime;
		}

		public void setPriceTime(String priceTime) {
			this.priceTime = priceTime;
		}

		public String getPriceUnit() {
			return priceUnit;
		}

		public void setPriceUnit(String priceUnit) {
			this.priceUnit = priceUnit;
		}

		public void setReserved(String reserved) {
			this.reserved = reserved;
		}

		public String getSrc() {
			return src;
		}

		public void setSrc(String src) {
			this.src = src;
		}

		public void setSrcUpdatetime(String srcUpdatetime) {
			this.srcUpdatetime = srcUpdatetime;
		}

		public String getSrcname() {
			return srcname;
		}

		public void setSrcname(String srcname) {
			this.srcname = srcname;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getTotal() {
			return total;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUpdatetime(String updatetime) {
			this.updatetime = updatetime;
		}
	}

	/** 汽车服务门店详情 */
	public static class CldSuperCarDetail {
		private String addr;
		/**
		 * cell, dist, map and districtid are ints here, while CldParkDetail holds its cell, dist,
		 * map and districtid as Strings.
		 */
		private int cell;
		private String compayname;
		private int dist;
		private int districtid;
		private String hid;
		private String huid;
		private List<String> imgurl;
		private String logourl;
		private int map;
		private String openhours;
		private String openhoursLen;
		private String phone;
		private String score;
		/**
		 * Public and also reachable through getServices and setServices; both reach the same list
		 * reference.
		 */
		public List<ServiceDetail> services;
		private int src;
		/**
		 * src_updatetime and updatetime are ints, while CldParkDetail's srcUpdatetime and
		 * updatetime are Strings.
		 */
		private int src_updatetime;
		private int status;
		private String storename;
		private int updatetime;
		private String waptitle;
		private String wapurl;
		private long x;
		private long y;

		public String getAddr() {
			return addr;
		}

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setCell(int cell) {
			this.cell = cell;
		}

		public void setCompayname(String compayname) {
			this.compayname = compayname;
		}

		public void setDist(int dist) {
			this.dist = dist;
		}

		public void setDistrictid(int districtid) {
			this.districtid = districtid;
		}

		public void setHid(String hid) {
			this.hid = hid;
		}

		public String getHuid() {
			return huid;
		}

		public void setHuid(String huid) {
			this.huid = huid;
		}

		public List<String> getImgurl() {
			return imgurl;
		}

		public void setImgurl(List<String> imgurl) {
			this.imgurl = imgurl;
		}

		public String getLogourl() {
			return logourl;
		}

		public void setLogourl(String logourl) {
			this.logourl = logourl;
		}

		public void setMap(int map) {
			this.map = map;
		}

		public String getOpenhours() {
			return openhours;
		}

		public void setOpenhours(String openhours) {
			this.openhours = openhours;
		}

		public void setOpenhoursLen(String openhoursLen) {
			this.openhoursLen = openhoursLen;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setScore(String score) {
			this.score = score;
		}

		public List<ServiceDetail> getServices() {
			return services;
		}

		public void setServices(List<ServiceDetail> services) {
			this.services = services;
		}

		public void setSrc(int src) {
			this.src = src;
		}

		public void setSrc_updatetime(int src_updatetime) {
			this.src_updatetime = src_updatetime;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getStorename() {
			return storename;
		}

		public void setStorename(String storename) {
			this.storename = storename;
		}

		public void setUpdatetime(int updatetime) {
			this.updatetime = updatetime;
		}

		public String getWaptitle() {
			return waptitle;
		}

		public void setWaptitle(String waptitle) {
			this.waptitle = waptitle;
		}

		public String getWapurl() {
			return wapurl;
		}

		public void setWapurl(String wapurl) {
			this.wapurl = wapurl;
		}

		public long getX() {
			return x;
		}

		public void setX(long x) {
			this.x = x;
		}

		public long getY() {
			return y;
		}

		public void setY(long y) {
			this.y = y;
		}

		/** 门店的服务项目 */
		public static class ServiceDetail {
			private String descript;
			/**
			 * The prices are Strings. Working out a difference from origin_price "100" and
			 * discount_price "80" means parsing both first, which gives 20.
			 */
			private String discount_price;
			/**
			 * is_sale is text, not a boolean, so a test on it must compare Strings.
			 */
			private String is_sale;
			private String orderurl;
			private String origin_price;
			private String product_name;
			private String second_category_id;
			private String service_id;

			public String getDescript() {
				return descript;
			}

			public void setDescript(String descript) {
				this.descript = descript;
			}

			public void setDiscount_price(String discount_price) {
				this.discount_price = discount_price;
			}

			public void setIs_sale(String is_sale) {
				this.is_sale = is_sale;
			}

			public String getOrderurl() {
				return orderurl;
			}

			public void setOrderurl(String orderurl) {
				this.orderurl = orderurl;
			}

			public String getOrigin_price() {
				return origin_price;
			}

			public void setOrigin_price(String origin_price) {
				this.origin_price = origin_price;
			}

			public String getProduct_name() {
				return product_name;
			}

			public void setProduct_name(String product_name) {
				this.product_name = product_name;
			}

			public void setSecond_category_id(String second_category_id) {
				this.second_category_id = second_category_id;
			}

			public void setService_id(String service_id) {
				this.service_id = service_id;
			}
		}
	}

	/** 房型报价 */
	public static class HotelRoom {
		private String bookUrl;
		/**
		 * The check-in and check-out dates are Strings, the same type CldKBDevelopAPI takes for
		 * checkIn and checkOut.
		 */
		private String checkIndate;
		private String checkOutdate;
		private String fromName;
		/**
		 * hid is a long here, while CldParkDetail and CldSuperCarDetail keep hid as a String.
		 */
		private long hid;
		private String price;
		/**
		 * price is text and rebate an int; any sum or comparison between them needs price parsed
		 * first.
		 */
		private int rebate;
		/**
		 * srcid is an int like CldDataSource.srcId, so a room can be matched to its source by
		 * plain int equality.
		 */
		private int srcid;
		private int status;
		private String typeName;

		public String getBookUrl() {
			return bookUrl;
		}

		public void setBookUrl(String bookUrl) {
			this.bookUrl = bookUrl;
		}

		public void setCheckIndate(String checkIndate) {
			this.checkIndate = checkIndate;
		}

		public void setCheckOutdate(String checkOutdate) {
			this.checkOutdate = checkOutdate;
		}

		public String getFromName() {
			return fromName;
		}

		public void setFromName(String fromName) {
			this.fromName = fromName;
		}

		public void setHid(long hid) {
			this.hid = hid;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public int getRebate() {
			return rebate;
		}

		public void setRebate(int rebate) {
			this.rebate = rebate;
		}

		public void setSrcid(int srcid) {
			this.srcid = srcid;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getTypeName() {
			return typeName;
		}

		public void setTypeName(String typeName) {
			this.typeName = typeName;
		}
	}
}
