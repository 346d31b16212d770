package com.xh.judicature.setting;

public class SystemConstant {

	public static String First_info="First_info_new";
	public static String First = "First";

}
