/*
 * Static factories that return a fresh list for the mission screens: the three mission lists come
 * back empty, and the unsigned list holds four fixed parent labels in the order they are added.
 * Each call builds a new mutable list, so callers can change it without affecting later calls.
 */
package com.syrenor.stpmessenger.util;

import com.syrenor.stpmessenger.bean.mission.MissionPatriarch;
import com.syrenor.stpmessenger.bean.mission.MissionStudent;
import com.syrenor.stpmessenger.bean.mission.MissionTeacher;

import java.util.ArrayList;
import java.util.List;

public class GetData {
	public static List<MissionPatriarch> getMissionPatriarch(){
		List<MissionPatriarch> datas=new ArrayList<MissionPatriarch>();
		return datas;
	}
	
	public static List<MissionStudent> getMissionStudent(){
		List<MissionStudent> datas=new ArrayList<MissionStudent>();
		return datas;
	}
	public static List<MissionTeacher> getMissionTeacher(){
		List<MissionTeacher> datas=new ArrayList<MissionTeacher>();
		return datas;
	}

	public static List<String> getUnsignPatriarch(){
		List<String> unsigns=new ArrayList<String>();
		unsigns.add("于洋家长");
		unsigns.add("妙可家长");
		unsigns.add("孙阳家长");
		unsigns.add("予以家长");
		return unsigns;
	}
}
