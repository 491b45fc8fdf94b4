package com.syrenor.stpmessenger.constant;

/**
 * 编译时区分环境的配置文件
 */
public class CompileConfig {

	/**调试模式开关*/
	public static final boolean DEBUG     = true;
	
	/**网络接口调试模式开关*/
	public static final boolean NETDEBUG  = true;
	
	/**Activity生命周期调试开关*/
	public static final boolean LIFECYCLE = true;
	
	/**极光推送DEBUG*/
	public static final boolean JUPSH = true;
	
}
