/*
 * Serializable data holder for one list entry. The two constructors differ only in whether the
 * icon is a resource id or a URL. All other fields keep their defaults until set through public
 * fields or setters. ItemStatus records where the entry sits in its group, and VipStatus records
 * membership state. toString leaves out iconUrl and enabled.
 */
package com.iflytek.uvoice.user;

import java.io.Serializable;

public class MinetabItem implements Serializable
{
	public int type ;
	public String name ;
	public int icon ;
	public boolean hasRedPoint;
	public ItemStatus itemStatus ;    // eg：开始、中间、结束
	/**
	 * Stays NOTLOGIN until setVipStatus changes it.
	 */
	public VipStatus vipStatus =  VipStatus.NOTLOGIN;
	public int expiredDay;
	public String iconUrl;
	/**
	 * Starts empty rather than null, so getTip returns non-null unless setTip(null) is called.
	 */
	public String tip = "";
	public boolean enabled = false;

	/**
	 * With this constructor iconUrl stays null; the URL constructor leaves icon at 0 instead.
	 */
	public MinetabItem(int type, int icon, String name, ItemStatus status)
	{
		this.type = type;
		this.icon = icon;
		this.name = name;
		this.itemStatus = status;
	}

	public MinetabItem(int type, String iconUrl, String name, ItemStatus status)
	{
		this.type = type;
		this.iconUrl = iconUrl;
		this.name = name;
		this.itemStatus = status;
	}

	public int getExpiredDay()
	{
		return expiredDay;
	}

	public void setExpiredDay(int expiredDay)
	{
		this.expiredDay = expiredDay;
	}

	public void setItemStatus(ItemStatus itemStatus)
	{
		this.itemStatus = itemStatus;
	}


	public void setVipStatus(VipStatus vipStatus)
	{
		this.vipStatus = vipStatus;
	}

	public void setTip(String tip)
	{
		this.tip = tip;
	}

	public String getTip()
	{
		return tip;
	}

	public enum VipStatus
	{
		NOTLOGIN,
		NOTVIP,
		NORMALVIP,
		EXPIREVIP
	}
	
	public enum ItemStatus
	{
		STARTITEM,
		MIDITEM,
		ENDITEM,
		SINGLEITEM,
	}

	@Override
	public String toString()
	{
		return "MinetabItem{" +
				"type=" + type +
				", icon=" + icon +
				", name='" + name + '\'' +
				", hasRedPoint=" + hasRedPoint +
				", itemStatus=" + itemStatus +
				", vipStatus=" + vipStatus +
				", expiredDay=" + expiredDay +
				", tip='" + tip + '\'' +
				'}';
	}
}
