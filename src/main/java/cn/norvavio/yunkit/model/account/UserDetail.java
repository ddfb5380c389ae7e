/*
 * Mutable, serializable holder that groups one user's profile, company name, VIP data, storage
 * space data, ad-free expiry and member privileges; it does no parsing or checking, so callers
 * fill it through the setters in any order.
 */
package cn.norvavio.yunkit.model.account;

import java.io.Serializable;

public class UserDetail implements Serializable {
	private UserProfile userProfile; //用户基本数据
	private String companyName; //公司名
	private VipInfo vipInfo; //用户vip信息
	private SpaceInfo space; //用户空间信息
	/**
	 * Stays 0 until setAdsFreeExpireTime is called; the unit is whatever the caller supplies.
	 */
	private long adsFreeExpireTime; //无广告期限

	private MemberPrivilegeInfos memberPrivilegeInfos; // member privilege

	/**
	 * Every reference field starts null, so the getters may return null until the matching setter
	 * runs.
	 */
	public UserDetail() {
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public VipInfo getVipInfo() {
		return vipInfo;
	}

	public void setVipInfo(VipInfo vipInfo) {
		this.vipInfo = vipInfo;
	}

	public SpaceInfo getSpace() {
		return space;
	}

	public void setSpace(SpaceInfo space) {
		this.space = space;
	}

	public long getAdsFreeExpireTime() {
		return adsFreeExpireTime;
	}

	public void setAdsFreeExpireTime(long adsFreeExpireTime) {
		this.adsFreeExpireTime = adsFreeExpireTime;
	}

	public void setMemberPrivilegeInfos(MemberPrivilegeInfos memberPrivilegeInfos) {
		this.memberPrivilegeInfos = memberPrivilegeInfos;
	}

	public MemberPrivilegeInfos getMemberPrivilegeInfos (){
		return memberPrivilegeInfos;
	}

}
