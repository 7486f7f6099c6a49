/*
 * Serializable holder for the scenes that the new-scene grid shows.
 */
package com.iflytek.uvoice.res.scene.virtual;

import com.iflytek.domain.bean.Scene;

import java.io.Serializable;
import java.util.ArrayList;

public class CreateSceneVirtualData implements Serializable{

    //场景
    public ArrayList<Scene> scenes;
}
