/*
 * Serializable holder for the tags that the real-scene list binds.
 */
package com.iflytek.uvoice.res.scene.real;

import com.iflytek.domain.bean.Tag;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateSceneRealData implements Serializable{

	//场景
	public ArrayList<Tag> tags;
}
