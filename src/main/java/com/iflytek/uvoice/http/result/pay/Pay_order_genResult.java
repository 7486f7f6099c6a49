/*
 * Order-generation response holding the order, its discounts and its per-speaker entries. The
 * accessors look up a discount by source code or a speaker by position, and return null rather
 * than throwing when a list is null or an index is out of range.
 */
package com.iflytek.uvoice.http.result.pay;

import com.iflytek.domain.bean.PayDiscount;
import com.iflytek.domain.bean.PayOrder;
import com.iflytek.domain.bean.PayOrderSpeaker;
import com.iflytek.domain.request.BaseResult;

import java.util.ArrayList;

public class Pay_order_genResult extends BaseResult{
	public PayOrder payOrder;
	public ArrayList<PayDiscount> payDiscounts;
	public ArrayList<PayOrderSpeaker> payOrderSpeakers;
	
	public  PayDiscount  getAlipayDiscount(){
		return getDiscount(1);
	}
	public  PayDiscount  getWxDiscount(){
		return getDiscount(2);
	}
	
	public  PayDiscount  getShengbiDiscount(){
		return getDiscount(3);
	  }

	/**
	 * True only when an order exists and its real_amount is 0 or less. With no order it is false.
	 */
	public boolean free() {
		return payOrder != null && payOrder.real_amount <= 0;
	}

	/**
	 *  获取发音人信息
	 */
	public PayOrderSpeaker getSpeaker(int position){
		// Null for a negative or out-of-range position or a null list. For example, position 2
		// with two speakers gives null.
		return  speakersSize() > 0 && position >= 0 && position < speakersSize() ?  payOrderSpeakers.get(position) : null;
	}
	public int speakersSize() {
		return payOrderSpeakers != null ? payOrderSpeakers.size() : 0;
	}

	/**
	 * 按来源获取优惠信息
	 */
	private PayDiscount getDiscount(int discount_source) {
		// Returns the first discount in list order whose source matches, so later duplicates for
		// the same source are never returned.
		if(discountSize() > 0){
			for(PayDiscount discount : payDiscounts) {
				if(discount_source == discount.discount_source)
					return discount;
			}
		}
		return null;
	}
	
	public int discountSize() {
		return payDiscounts != null ? payDiscounts.size() : 0;
	}
}
