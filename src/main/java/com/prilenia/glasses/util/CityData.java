package com.prilenia.glasses.util;

import com.prilenia.glasses.interfaces.ContactItemInterface;
import com.prilenia.glasses.model.CityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表数据：中文名与拼音，按拼音排序
 */
public class CityData {

	public static List<ContactItemInterface> getCityList() {
		List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
		list.add(new CityModel("北京", "Beijing"));
		list.add(new CityModel("长春", "Changchun"));
		list.add(new CityModel("长沙", "Changsha"));
		list.add(new CityModel("成都", "Chengdu"));
		list.add(new CityModel("重庆", "Chongqing"));
		list.add(new CityModel("大连", "Dalian"));
		list.add(new CityModel("东莞", "Dongguan"));
		list.add(new CityModel("佛山", "Foshan"));
		list.add(new CityModel("福州", "Fuzhou"));
		list.add(new CityModel("广州", "Guangzhou"));
		list.add(new CityModel("贵阳", "Guiyang"));
		list.add(new CityModel("哈尔滨", "Haerbin"));
		list.add(new CityModel("海口", "Haikou"));
		list.add(new CityModel("杭州", "Hangzhou"));
		list.add(new CityModel("合肥", "Hefei"));
		list.add(new CityModel("呼和浩特", "Huhehaote"));
		list.add(new CityModel("济南", "Jinan"));
		list.add(new CityModel("昆明", "Kunming"));
		list.add(new CityModel("兰州", "Lanzhou"));
		list.add(new CityModel("拉萨", "Lasa"));
		list.add(new CityModel("南昌", "Nanchang"));
		list.add(new CityModel("南京", "Nanjing"));
		list.add(new CityModel("南宁", "Nanning"));
		list.add(new CityModel("宁波", "Ningbo"));
		list.add(new CityModel("青岛", "Qingdao"));
		list.add(new CityModel("三亚", "Sanya"));
		list.add(new CityModel("上海", "Shanghai"));
		list.add(new CityModel("沈阳", "Shenyang"));
		list.add(new CityModel("深圳", "Shenzhen"));
		list.add(new CityModel("石家庄", "Shijiazhuang"));
		list.add(new CityModel("苏州", "Suzhou"));
		list.add(new CityModel("太原", "Taiyuan"));
		list.add(new CityModel("天津", "Tianjin"));
		list.add(new CityModel("武汉", "Wuhan"));
		list.add(new CityModel("乌鲁木齐", "Wulumuqi"));
		list.add(new CityModel("无锡", "Wuxi"));
		list.add(new CityModel("厦门", "Xiamen"));
		list.add(new CityModel("西安", "Xian"));
		list.add(new CityModel("西宁", "Xining"));
		list.add(new CityModel("银川", "Yinchuan"));
		list.add(new CityModel("郑州", "Zhengzhou"));
		list.add(new CityModel("珠海", "Zhuhai"));
		return list;
	}
}
