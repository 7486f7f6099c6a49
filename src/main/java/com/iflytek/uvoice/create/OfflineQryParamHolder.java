/*
 * Serializable holder for a mutable list of OfflineQryParm entries, which starts out empty.
 */
package com.iflytek.uvoice.create;

import com.iflytek.domain.bean.OfflineQryParm;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineQryParamHolder implements Serializable {

	public ArrayList<OfflineQryParm> params = new ArrayList<OfflineQryParm>();

}
