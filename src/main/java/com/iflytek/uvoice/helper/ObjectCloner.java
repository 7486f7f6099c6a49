/*
 * Deep-copies an object by writing it to an in-memory Java serialization stream and reading it
 * back, so the whole graph must be Serializable.
 */
package com.iflytek.uvoice.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectCloner {  
    /**  
     * 通过序列化方式实现对象的深拷贝，被拷贝对象必须要实现序列化  
     */  
    public static Object deepCopy(Object orig)  {  
        Object newObj = null;  
        try {  
            ByteArrayOutputStream bo = new ByteArrayOutputStream();  
            ObjectOutputStream oo = new ObjectOutputStream(bo);  
            oo.writeObject(orig);   
            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());  
            ObjectInputStream oi = new ObjectInputStream(bi);  
            newObj = oi.readObject();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return newObj;  
    }  
}
