/*
 * Sends the app's requests to the school platform server and returns each raw response body as a
 * String, or null when a SOAP call fails. Every call builds its address from
 * PlatformCons.getPlatformSite() at call time, so a change of platform site affects all later
 * requests. SOAP calls go through ksoap2: each builds a SoapObject and most pack their arguments
 * into one "method" property as '#'-joined key/value pairs; getSoapResult then reads the "out"
 * property from the reply. REST calls join their arguments as path segments or query parameters
 * under "rest/" and send them through getHttpPost, which hands them to HttpUtil.doPost with no
 * form parameters. The request dispatcher maps a type code and a parameter map onto these calls.
 */
package com.syrenor.stpmessenger.network;

import android.util.Log;

import com.syrenor.stpmessenger.constant.PlatformCons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NetWorkRequest{
	public static final String KEY_URL = "httpurl";
	public static final String KEY_METHOD = "method";
	public static final String KEY_TOKEN = "token";
	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private NetWorkRequest(){
		
	}
	// Dispatches a request type (see NetWorkRequestType) to the matching service call.
	public static String request(int type,Map<String,String> param){
		// Stays null when type matches no case, so an unknown type code returns null without any
		// network call.
		String result = null;
		// Each case reads its arguments by key from param; a missing key yields null, which the
		// REST builders concatenate into the URL as the text "null" unless the callee replaces it.
		switch(type){
		case NetWorkRequestType.LOGIN:
			result = login(param.get("username"),param.get("password"));
			break;
		case NetWorkRequestType.CONTACTS_STUDENT:
			result = contacts_student(param.get("userNo"));
			break;
		case NetWorkRequestType.CONTACTS_TEACHER:
			result = contacts_teacher(param.get("userNo"));
			break;
		case NetWorkRequestType.CONTACTS_PARENT:
			result = contacts_parent(param.get("teacherid"));
			break;
		case NetWorkRequestType.INTEGRAL_PERSONAL:
			result = integralPersonal(param.get("userNo"));
			break;
		case NetWorkRequestType.INTEGRAL_CLASSES:
			result = integralClasses(param.get("classId"));
			break;
		case NetWorkRequestType.INTEGRAL_SAME:
			result = integralSame(param.get("courseid"));
			break;
		case NetWorkRequestType.INTEGRAL_ALL:
			result = integralAll();
			break;
		case NetWorkRequestType.MISSION_GET:
			// The "finalType" value is passed in finalTask's clazzId slot, so it becomes the third
			// path segment after userNo and time.
			result = finalTask(param.get("userNo"),param.get("startTime"),param.get("endTime"),param.get("taskId"),param.get("courseId"),param.get("finalType"),param.get("time"));
			break;
		case NetWorkRequestType.MISSION_DETAIL:
			result = missionDetail(param.get("taskId"),param.get("classId"));
			break;
		case NetWorkRequestType.MISSION_ADD:
			// Uses the REST variant missionAdd2, not the SOAP missionAdd, so title and content
			// travel as query parameters.
			result = missionAdd2(param.get("userNo"),param.get("claId"),param.get("title"),param.get("content"),param.get("time"));
			break;
		// The four CLAZZ_* paging cases all share clazzRefresh and differ only in which of its
		// slots they fill; nulls become "0" inside it.
		case NetWorkRequestType.CLAZZ_GETBEFORE:
			// The "endTime" value goes into clazzRefresh's startId slot, the second path segment.
			// For classId 7 and endTime 30 the path ends in clazz/7/30/0/0/0.
			result = clazzRefresh(param.get("classId"),param.get("endTime"),null,null,null);
			break;
		case NetWorkRequestType.CLAZZ_GETBEFORE_REFRESH:
			// Passes the literal "-1" in the startId slot together with refreshTime and refreshId,
			// giving a path such as clazz/7/-1/0/<refreshTime>/<refreshId>.
			result = clazzRefresh(param.get("classId"),"-1",null,param.get("refreshTime"),param.get("refreshId"));
			break;	
		case NetWorkRequestType.CLAZZ_GETAFTER:
			// The "startTime" value goes into clazzRefresh's endId slot, the third path segment:
			// classId 7 and startTime 30 give clazz/7/0/30/0/0.
			result = clazzRefresh(param.get("classId"),null,param.get("startTime"),null,null);
			break;
		case NetWorkRequestType.CLAZZ_GETAFTER_REFRESH:
			result = clazzRefresh(param.get("classId"),null,param.get("startTime"),param.get("refreshTime"),param.get("refreshId"));
			break;	
		case NetWorkRequestType.CLAZZ_GETNEW:
			// With every optional argument null the path is clazz/<classId>/0/0/0/0.
			result = clazzRefresh(param.get("classId"),null,null,null,null);
			break;
		case NetWorkRequestType.CLAZZ_ONESELF:
			// startTime and endTime fill the startId and beforeId slots, and both default to "0"
			// when absent.
			result = getClazzOneselfBefore(param.get("userNo"),param.get("classId"),param.get("startTime"),param.get("endTime"));
			break;
		case NetWorkRequestType.PUSH_NOTICE:
			result = pushNotice(param.get("tags"),param.get("message"),param.get("title"),param.get("type"),param.get("userNo"),param.get("claId"));
			break;
		case NetWorkRequestType.PUSH_MSG:
			result = pushMessage(param.get("alias"),param.get("message"),param.get("title"),param.get("type"),param.get("userNo"),param.get("touserNo"));
			break;
		case NetWorkRequestType.STUDENTCOURSE:
			// The map key "course" is passed as getStudentCourse's only argument and becomes the
			// last path segment.
			result = getStudentCourse(param.get("course"));
			break;
		case NetWorkRequestType.SEND_DISCUSS:
			result = sendDiscuss(param.get("userNo"),param.get("clazzId"),param.get("replyNo"),param.get("content"));
			break;
		case NetWorkRequestType.COURSETASK:
			result = getCourseTask(param.get("courseId"),param.get("userNo"),param.get("startTime"),param.get("endTime"),param.get("taskId"));
			break;
		case NetWorkRequestType.FAUBLOUS:
			result = faublous(param.get("userNo"),param.get("discussId"));
			break;
		case NetWorkRequestType.CLAZZSEND:
			result = sendClazz(param.get("userNo"),param.get("claid"),param.get("content"),param.get("image"));
			break;
		case NetWorkRequestType.AMENDPWD:
			result = amendPwd(param.get("userNo"),param.get("oldpwd"),param.get("newpwd"));
			break;
		case NetWorkRequestType.CLAZZDEL:
			result = delClazz(param.get("clazzid"));
			break;
		case NetWorkRequestType.STUDOTASK:
			result = stuDoTask(param.get("userNo"),param.get("taskId"));
			break;
		case NetWorkRequestType.MISSION_PARENT:
			result = missionParent(param.get("userId"),param.get("courseId"),param.get("startTime"),param.get("endTime"));
			break;
		case NetWorkRequestType.MISSION_SIGN:
			result = missionSign(param.get("userId"),param.get("taskId"));
			break;
		case NetWorkRequestType.TIMETASK:
			// Arguments fill getTimeTask's slots in order, so the URL path reads
			// userNo/time/startTime/endTime/taskId.
			result = getTimeTask(param.get("userNo"),param.get("time"),param.get("startTime"),param.get("endTime"),param.get("taskId"));
			break;
		case NetWorkRequestType.SIGNINFOR:
			result = missionSignInfo(param.get("taskId"), param.get("classId"));
			break;
		case NetWorkRequestType.FINDSCORELIST:
			result = missionFindScoreList(param.get("userId"), param.get("courseId"));
			break;
		case NetWorkRequestType.FINDTEACHERPUNISH:
			result = missionFindTeacherPunish(param.get("userNo"), param.get("startid"), param.get("endid"));
			break;
		case NetWorkRequestType.FINDSTUDENTPUNISH:
			result = missionFindStudentPunish(param.get("userNo"),param.get("claId"), param.get("startid"), param.get("endid"));
			break;
		case NetWorkRequestType.FINDPARENTPUBISH:
			result = missionFindParentPunish(param.get("claId"), param.get("startid"), param.get("endid"));
			break;
		case NetWorkRequestType.LOGINFORUPDATE:
			// Same login request as LOGIN but with a 5*1000 = 5000 ms transport timeout instead of
			// the default 10000 ms.
			result = login(param.get("username"),param.get("password"),5*1000);
			break;
		case NetWorkRequestType.GETSCHOOL:
			// Ignores param entirely; getSchool uses its own address rather than the platform
			// site.
			result = getSchool();
			break;
		case NetWorkRequestType.GETMSG:
			result = getMsg(param.get("userNo"),param.get("touserName"),param.get("startid"),param.get("endid"));
			break;
		}
		return result;
	}
	/**
	 * SOAP call with userNo sent as a named property rather than packed into "method"; the reply's
	 * "out" string is returned, or null on any failure.
	 */
	public static String contacts_student(String userNo){
		String wsdl = PlatformCons.getPlatformSite() + "contacts_student?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "contacts_student";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		request.addProperty("userNo", userNo);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String contacts_parent(String userId){
		// REST path rest/contacts_family/<userId>; the dispatcher passes the "teacherid" map value
		// here.
		String url = PlatformCons.getPlatformSite() + "rest" + "/" + "contacts_family" + "/" +userId;
		Log.d("NetWorkRequest", "netplatform request: url="+url);
		return getHttpPost(url);
	}
	/**
	 * Sends the same service call as contacts_student, but as a single "method" property holding
	 * the text "userNo=<value>" instead of a named userNo property.
	 */
	public static String contacts_student2(String userNo){
		String wsdl = PlatformCons.getPlatformSite() +"contacts_student?wsdl"; 
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "contacts_student";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		request.addProperty("method", "userNo="+userNo);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String contacts_teacher(String userNo){
		String wsdl = PlatformCons.getPlatformSite() + "contacts_teacher?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "contacts_teacher";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		request.addProperty("userNo", userNo);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	/**
	 * Login with a caller-chosen timeout in milliseconds handed to HttpTransportSE.
	 */
	public static String login(String userName, String password,int connectTime){
		String wsdl = PlatformCons.getPlatformSite() +"login?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "login";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		// The credentials are packed as alternating keys and values: user "u1" with password "p1"
		// gives "username#u1#password#p1".
		String args = "username" + "#" + userName + "#" + "password" + "#" + password;
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true,connectTime);
	}
	/**
	 * Same request as the three-argument login, going through the overload that uses the 10000 ms
	 * timeout.
	 */
	public static String login(String userName, String password){
		String wsdl = PlatformCons.getPlatformSite() +"login?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "login";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		String args = "username" + "#" + userName + "#" + "password" + "#" + password;
		request.addProperty("method", args);
		Log.d("NetWorkRequest", "platRequest:login url="+wsdl);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String integralPersonal(String userNo){
		String wsdl = PlatformCons.getPlatformSite() + "integral_personal?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "integral_personal";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		request.addProperty("userNo", userNo);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String integralClasses(String classId){
		String wsdl = PlatformCons.getPlatformSite() + "integral_classes?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "integral_classes";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		request.addProperty("classId", classId);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String integralSame(String courseId){
		Log.d("NetWorkRequest", "platRequest: integralSame courseId="+courseId);
		String wsdl = PlatformCons.getPlatformSite() + "integral_same?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "integral_same";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		// The property name is lowercase "courseid", unlike the camel-case parameter name.
		request.addProperty("courseid", courseId);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	/**
	 * Sends a request with no properties at all; the service needs only its method name.
	 */
	public static String integralAll(){
		String wsdl = PlatformCons.getPlatformSite() + "integral_all?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "integral_all";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	/**
	 * Null times are sent as empty strings, e.g. userNo 5 with no times gives
	 * "userNo#5#startTime##endTime#". The dispatcher never calls this method.
	 */
	public static String mission(String userNo,String startTime,String endTime){
		Log.d("NetWorkRequest", "platRequest: task get"+"userNo"+userNo+" startTime="+startTime+" endTime="+endTime);
		String wsdl = PlatformCons.getPlatformSite() + "task?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "task";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		String args = "userNo" + "#" + userNo + "#" + "startTime" + "#" + (startTime==null?"":startTime) + "#" +"endTime"+ "#" + (endTime==null?"":endTime);
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String missionDetail(String taskId,String classId){
		Log.d("NetWorkRequest", "platRequest: task detail: " + "taskid" + "#" + taskId + "#" + "cid" + "#" + classId);
		String wsdl = PlatformCons.getPlatformSite() + "taskTongji?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "taskTongji";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		// Keys are "taskid" and "cid", so taskId 3 and classId 9 give "taskid#3#cid#9".
		String args = "taskid" + "#" +taskId +"#"+"cid"+"#"+classId;
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	/**
	 * SOAP form of task creation: all five values travel in one "method" string in the order
	 * title, content, time, userNo, claId.
	 */
	public static String missionAdd(String userNo,String claId,String title,String content,String time){
		Log.d("NetWorkRequest", "platRequest: task add: " + "title"+"#"+title+"#"+"content"+"#"+content+"#"+"time"+"#"+time+"#"+"userNo"+"#"+userNo+"#"+"claId"+"#"+claId);
		String wsdl = PlatformCons.getPlatformSite() + "addTask?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "addTask";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		String args = "title" + "#" +title+"#"+"content"+"#"+content+"#"+"time"+"#"+time+"#"+"userNo"+"#"+userNo+"#"+"claId"+ "#" + claId;
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String missionAdd2(String userNo,String claId,String title,String content,String time){
		// time, userNo and claId are path segments; title and content follow the trailing slash as
		// query parameters, joined into the URL without any encoding step here.
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"addTask"+"/"+time+"/"+userNo+"/"+claId+"/"+"?title="+title+"&"+"content"+"="+content;
		Log.d("NetWorkRequest", "platRequest: parent stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * SOAP form of class-feed paging; nulls become "0", e.g. classId 4 with no ids gives
	 * "classId#4#startTime#0#endTime#0".
	 */
	public static String clazz(String classId,String startId,String endId){
		Log.d("NetWorkRequest", "platRequest: clazz get classId="+classId+" startId="+startId+" endId="+endId);
		String wsdl = PlatformCons.getPlatformSite() + "clazz?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "clazz";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		String args = "classId" + "#" +classId +"#"+"startTime"+"#"+(startId==null?"0":startId)+"#"+"endTime"+"#"+(endId==null?"0":endId);
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	/**
	 * Every optional argument is replaced by "0" before the URL is built, so the path always has
	 * five segments after clazz even when only classId is given.
	 */
	public static String clazzRefresh(String classId,String startId,String endId,String refreshTime,String refreshClaId){
		startId = startId==null?"0":startId;
		endId = endId==null?"0":endId;
		refreshClaId = refreshClaId==null?"0":refreshClaId;
		refreshTime = refreshTime==null?"0":refreshTime;
		// Segment order is classId/startId/endId/refreshTime/refreshClaId; the dispatcher's
		// CLAZZ_* cases depend on this order.
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"clazz"+"/"+classId+"/"+startId+"/"+endId+"/"+refreshTime+"/"+refreshClaId;
		Log.d("NetWorkRequest", "netsite platRequest: clazzRefresh url="+url);
		return getHttpPost(url);
	}
	public static String faublous(String userNo,String clazzId){
		Log.d("NetWorkRequest", "platRequest: faublous userNo="+userNo+" clazzId="+clazzId);
		String wsdl = PlatformCons.getPlatformSite() + "clazz_faublous?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "clazz_faublous";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		// The clazzId argument is sent under the key "discussId".
		String args = "userNo" + "#" +userNo +"#"+"discussId"+"#"+clazzId;
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	/**
	 * Class-wide notice: tags, title, type, userNo and claId are path segments under punishCla,
	 * and message is the only query parameter.
	 */
	public static String pushNotice(String tags,String message,String title,String type,String userNo,String claId){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"punishCla"+"/"+tags+"/"
				+title+"/"+type+"/"+userNo+"/"+claId+"/"+"?message="+message;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * Same layout as pushNotice but under punish, with alias and touserNo in place of tags and
	 * claId.
	 */
	public static String pushMessage(String alias,String message,String title,String type,String userNo,String touserNo){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"punish"+"/"+alias+"/"
				+title+"/"+type+"/"+userNo+"/"+touserNo+"/"+"?message="+message;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	public static String getMsg(String userNo, String touserName, String startId, String endId) {
		// Unlike most REST calls, every argument here is a query parameter; touserName is sent
		// under the key "touserNo".
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"findMessagePunish"+"/"
				+"?userNo="+userNo+"&"+"touserNo="+touserName+"&"
				+"startid="+startId+"&"+"endid="+endId;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	public static String missionRest(){
		// The whole path is a fixed literal; the method takes no arguments and the dispatcher
		// never calls it.
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"task"+"/demouser/0/2015-04-01_12:00:00";
		Log.d("NetWorkRequest", "platRequest: login url="+url);
		return getHttpPost(url);
	}
	public static String sendDiscuss(String userNo,String clazzId,String replyNo,String content){
		Log.d("NetWorkRequest", "platRequest: claz_dicuss userNo=" + userNo + " clazzId="+clazzId+" replyNo=" +replyNo + " content="+content);
		String wsdl = PlatformCons.getPlatformSite() + "claz_dicuss?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "claz_dicuss";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		// Four pairs in order userNo, discussId, replyId, content; clazzId is sent as discussId
		// and replyNo as replyId.
		String args = "userNo" + "#" +userNo +"#"+"discussId"+"#"+clazzId+"#"+"replyId"+"#"+replyNo+"#"+"content"+"#"+content;
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	/**
	 * Sends four named properties and uses getSoapResultImg, whose 20000 ms timeout gives the
	 * image payload more time than the 10000 ms default.
	 */
	public static String sendClazz(String userNo,String claid,String content,String image){
		Log.d("NetWorkRequest", "platRequest: sendClazz userNo=" + userNo + " claid="+claid+" content=" +content + " image="+image);
		String wsdl = PlatformCons.getPlatformSite() + "clazz_publish?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "clazz_publish";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		request.addProperty("userNo", userNo);
		request.addProperty("claid", claid);
		request.addProperty("content", content);
		request.addProperty("image", image);
		return getSoapResultImg(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String amendPwd(String userNo,String oldPwd,String newPwd){
		Log.d("NetWorkRequest", "platRequest: amendPwd userNo=" + userNo);
		String wsdl = PlatformCons.getPlatformSite() + "amendPwd?wsdl";
		String serviceNameSpace = "http://impl.ws.jinshuo.com";
		String serviceMethodName = "amendPwd";
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		// The old password is sent under the key "content", while the new one uses "newPwd".
		String args = "userNo" + "#" +userNo +"#"+"content"+"#"+oldPwd+"#"+"newPwd"+"#"+newPwd;
		request.addProperty("method", args);
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, true);
	}
	public static String getStudentCourse(String userNo){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"studentCourse"+"/"+userNo;
		Log.d("NetWorkRequest", "platRequest: studnet course url="+url);
		return getHttpPost(url);
	}
	public static String getCourseTask(String course,String userNo,String startTime,String endTime,String taskId){
		// Path order is course/userNo/startTime/endTime/taskId; null arguments are not replaced
		// here.
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"courseTask"+"/"+course+"/"+userNo+"/"+startTime+"/"+endTime+"/"+taskId;
		Log.d("NetWorkRequest", "platRequest: studnet course url="+url);
		return getHttpPost(url);
	}
	public static String getTimeTask(String userNo,String type,String startId,String endId,String courseId){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"TimeTask"+"/"+userNo+"/"+type+"/"+startId+"/"+endId+"/"+courseId;
		Log.d("NetWorkRequest", "platRequest: studnet course url="+url);
		return getHttpPost(url);
	}
	public static String stuDoTask(String userNo,String taskId){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"studentDoTask"+"/"+userNo+"/"+taskId;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	public static String delClazz(String clazzId){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"delDiscuss"+"/"+clazzId;
		Log.d("NetWorkRequest", "platRequest: clazz del="+url);
		return getHttpPost(url);
	}
	/**
	 * Null startId or beforeId becomes "0", giving a path such as
	 * personDiscuss/<userNo>/<classId>/0/0.
	 */
	public static String getClazzOneselfBefore(String userNo,String classId,String startId,String beforeId){
		startId = startId==null?"0":startId;
		beforeId = beforeId==null?"0":beforeId;
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"personDiscuss"+"/"+userNo+"/"+classId+"/"+startId+"/"+beforeId;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	public static String missionParent(String userId,String courseId,String startTime,String endTime){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"parentsTask"+"/"+userId+"/"+courseId+"/"+startTime+"/"+endTime;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * Private; reachable only through request with MISSION_SIGN.
	 */
	private static String missionSign(String userId, String taskId) {
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"sign"+"/"+userId+"/"+taskId;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * Path order differs from parameter order:
	 * userNo/time/clazzId/courseId/startTime/endTime/taskId.
	 */
	private static String finalTask(String userNo,String startTime,String endTime,String taskId,String courseId,String clazzId,String time){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"finalTask"+"/"+userNo+"/"+time+"/"+clazzId+"/"+courseId+"/"+startTime+"/"+endTime+"/"+taskId;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * Path rest/signInfor/<taskId>/<classId>; both arguments are required segments.
	 */
	public static String missionSignInfo(String taskId,String classId){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"signInfor"+"/"+taskId+"/"+classId;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * The dispatcher passes the "userId" map value as studentid, the first path segment.
	 */
	public static String missionFindScoreList(String studentid, String courseId) {
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"findScoreList"+"/"+studentid+"/"+courseId;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * startid and endid bound the range of records requested; they are placed in the path
	 * unchanged, with no "0" default.
	 */
	public static String missionFindTeacherPunish(String userNo, String startid,String endid){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"findTeacherPunish"+"/"+userNo+"/"+startid+"/"+endid;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * Path order userNo/claId/startid/endid, the same as the parameter order.
	 */
	public static String missionFindStudentPunish(String userNo,String claId,String startid,String endid){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"findStudentPunish"+"/"+userNo+"/"+claId+"/"+startid+"/"+endid;
		Log.d("NetWorkRequest", "platRequest: studnet stuDoTask url="+url);
		return getHttpPost(url);
	}
	/**
	 * Class-scoped like pushNotice's claId, with no user number in the path.
	 */
	public static String missionFindParentPunish(String claId,String startid,String endid){
		String url = PlatformCons.getPlatformSite()+"rest"+"/"+"findParentsPunish"+"/"+claId+"/"+startid+"/"+endid;
		Log.d("NetWorkRequest", "platRequest: parent stuDoTask url="+url);
		return getHttpPost(url);
	}
	public static String getSchool(){
		// The address comes from the system property "stpm.school.directory" when set, otherwise
		// from the built-in default; it does not depend on the platform site.
		return getHttpPost(System.getProperty("stpm.school.directory", "http://203.0.113.10/rest/findAllScholIp"));
	} 
	/**
	 * Builds its own SoapObject from the map, so the order of properties follows the map's key
	 * iteration order; it uses a fixed 10000 ms timeout. Nothing in this class calls this
	 * overload.
	 */
	private static final String getSoapResult(String wsdl,String serviceNameSpace,String serviceMethodName ,Map<String,String> properties,boolean bool){
		String result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The same flag sets both the envelope's .NET-style encoding and the transport's debug
		// mode.
		envelope.dotNet = bool;
		SoapObject request  = new SoapObject(serviceNameSpace, serviceMethodName);
		for(String key:properties.keySet()){
			request.addProperty(key, properties.get(key));
		}
		envelope.bodyOut = request;
		HttpTransportSE transport = new HttpTransportSE(wsdl,10000);
		transport.debug = bool;
		try{
			// The SOAPAction is the namespace and method name joined with no separator.
			transport.call(serviceNameSpace+serviceMethodName, envelope);
			// Only a non-null response is read; the body is cast to SoapObject and its "out"
			// property is returned as text.
			if (envelope.getResponse() != null) {
				SoapObject soapObject = (SoapObject)envelope.bodyIn;
				result=soapObject.getPropertyAsString("out");
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Core SOAP path used by every SOAP method here: wraps the prepared request in a SOAP 1.1
	 * envelope and calls it with a connectTime millisecond timeout. It returns the "out" string,
	 * or null when the response is null or any step throws.
	 */
	private static final String getSoapResult(String wsdl,String serviceNameSpace,String serviceMethodName ,SoapObject request,boolean bool,int connectTime){
		String result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = bool;
		envelope.bodyOut = request;
		HttpTransportSE transport = new HttpTransportSE(wsdl,connectTime);
		transport.debug = bool;
		try{
			transport.call(serviceNameSpace+serviceMethodName, envelope);
			if (envelope.getResponse() != null) {
				SoapObject soapObject = (SoapObject)envelope.bodyIn;
				result=soapObject.getPropertyAsString("out");
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	private static final String getSoapResult(String wsdl,String serviceNameSpace,String serviceMethodName ,SoapObject request,boolean bool){
		// Default timeout of 10000 ms; only LOGINFORUPDATE bypasses it with 5000.
		return getSoapResult(wsdl, serviceNameSpace, serviceMethodName, request, bool, 10000);
	}
	/**
	 * Same flow as the timed getSoapResult, but with a fixed 20000 ms timeout and an error-level
	 * log of the whole response object before "out" is read.
	 */
	private static final String getSoapResultImg(String wsdl,String serviceNameSpace,String serviceMethodName ,SoapObject request,boolean bool){
		String result = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = bool;
		envelope.bodyOut = request;
		HttpTransportSE transport = new HttpTransportSE(wsdl,20000);
		transport.debug = bool;
		try{
			transport.call(serviceNameSpace+serviceMethodName, envelope);
			if (envelope.getResponse() != null) {
				SoapObject soapObject = (SoapObject)envelope.bodyIn;
				Log.e("sendClazz", soapObject.toString());
				result=soapObject.getPropertyAsString("out");
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Converts each map entry into a BasicNameValuePair and posts them as form parameters; the
	 * list order follows the map's iteration order.
	 */
	public static String getHttpResult(String url,Map<String,String> paramMap){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for(String Key:paramMap.keySet()){
			params.add(new BasicNameValuePair(Key,paramMap.get(Key)));
		}
		return HttpUtil.doPost(url,params);
	}
	public static String getHttpGet(String url){
		// Delegates unchanged to HttpUtil.doGet; no request method in this class uses GET.
		return HttpUtil.doGet(url);
	}
	/**
	 * Every REST call in this class sends its data in the URL itself and posts with a null
	 * parameter list.
	 */
	public static String getHttpPost(String url){
		return HttpUtil.doPost(url, null);
	}
}
