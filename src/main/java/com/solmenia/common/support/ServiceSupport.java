/*
 * Wraps any service result in an OutData with code 0: a List becomes the data, a Map becomes a
 * one-element list, any other object becomes the message, and null instead sets code 99 with an
 * empty message.
 */
package com.solmenia.common.support;

import com.solmenia.common.exception.BusException;
import com.solmenia.html.view.data.OutData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceSupport {
	public static OutData getServiceOutData(Object robj){
		OutData data = new OutData();
		data.setCode(0);
		data.setMsg("-");
		try{
		  if(robj!=null){
				if(robj instanceof List){
				  data.setData((List)robj);
				}else if(robj instanceof Map){
				  List<Map> rList = new ArrayList<Map>();
				  rList.add((Map)robj);
				  data.setData(rList);
				}else{
					data.setMsg(robj.toString());
				}
		  }else{
				data.setCode(99);
				data.setMsg("");
		  }
		}catch(Exception e){
			throw new BusException(e);
		}
		return data;
	}
	
}
