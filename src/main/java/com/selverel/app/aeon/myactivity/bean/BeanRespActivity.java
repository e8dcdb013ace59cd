/*
 * Plain data holder for one entry of the user's activity list, with a getter and setter for every
 * field and no logic of its own. The adapter reads title, activityTime, couponExplain, icon,
 * isUsed and voucherCode to fill a row and act on it.
 */
package com.selverel.app.aeon.myactivity.bean;

public class BeanRespActivity {

	/**
	 * 包含优惠券对象
	 */
	private String title;
	/**
	 * Explanation text; the adapter hides it in the row but passes it to the detail screen.
	 */
	private String couponExplain;
	private long amount;// 优惠券面额
	private String activityTime;// 有效期
	private String icon;// 优惠券图标 品牌图标
	private int isvalid;// 是否可用
	private String voucherCode;// 优惠券code
	private int isUsed;// 状态（0未使用、1已使用、2已过期）
	private int mallid;

	/**
	 * 包含活动
	 */
	private long add_time;// 创建时间
	private long begintime;// 活动开始时间
	private long book;// 预约
	private long bookAmount;// booked的用户数量
	private long display;// 显示状态
	private long endtime;// 优惠券过期时间
	private long id;// 活动id
	private int sort;// 排序

	private int total;// 活动优惠券数量


	/**
	 * Returned as stored; the row shows this string verbatim.
	 */
	public String getActivityTime() {
		return activityTime;
	}

	public void setActivityTime(String activityTime) {
		this.activityTime = activityTime;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getBegintime() {
		return begintime;
	}

	public void setBegintime(long begintime) {
		this.begintime = begintime;
	}

	public long getBook() {
		return book;
	}

	public void setBook(long book) {
		this.book = book;
	}

	public long getBookAmount() {
		return bookAmount;
	}

	public void setBookAmount(long bookAmount) {
		this.bookAmount = bookAmount;
	}

	public long getDisplay() {
		return display;
	}

	public void setDisplay(long display) {
		this.display = display;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The adapter compares this with Act_MyActivity's state constants to pick the row's status
	 * label.
	 */
	public int getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(int isUsed) {
		this.isUsed = isUsed;
	}

	public int getIsvalid() {
		return isvalid;
	}

	public void setIsvalid(int isvalid) {
		this.isvalid = isvalid;
	}

	public int getMallid() {
		return mallid;
	}

	public void setMallid(int mallid) {
		this.mallid = mallid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getCouponExplain() {
		return couponExplain;
	}

	public void setCouponExplain(String couponExplain) {
		this.couponExplain = couponExplain;
	}

	/**
	 * Used both as the delete request's voucherCode parameter and as the code extra for the detail
	 * screen.
	 */
	public String getVoucherCode() {
		return voucherCode;
	}

	public void setVoucherCode(String voucherCode) {
		this.voucherCode = voucherCode;
	}
}
