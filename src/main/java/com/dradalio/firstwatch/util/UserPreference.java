/*
 * Saves the user's profile, session values, cached timestamps, counters and flags as key-value
 * pairs in the private "userinfo" SharedPreferences file, and reads them back. Each store method
 * opens an editor, writes one key and commits it synchronously with commit(), so the value is on
 * disk before the method returns and a later getter sees it. Each getter returns a fixed default
 * when its key was never written. Most defaults are an empty string, but a few string keys and one
 * int key use other defaults. Callers can use the shared instance from getInstance, or the public
 * constructor, which builds separate objects over the same file.
 */
package com.dradalio.firstwatch.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class UserPreference {

  /**
   * Used only to open the preferences file. It stays null when the constructor got null.
   */
  private Context context;
  /**
   * Shared instance built lazily by getInstance. Once set, it is never replaced.
   */
  private static UserPreference pre = null;
  /**
   * Every accessor reads or writes through this store. It is only assigned when the constructor
   * receives a non-null context.
   */
  private android.content.SharedPreferences settings;

  public UserPreference(Context ctx) {
    // With a null ctx both fields stay null, and any later store or get call throws
    // NullPointerException on settings, so callers must pass a real context.
    if (ctx != null) {
      this.context = ctx;
      // MODE_PRIVATE keeps the file to this app. All keys in this class share the one "userinfo"
      // file, so accessors that use the same key string read and write the same value.
      settings = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }
  }

  /**
   * Builds the instance only on the first call. ctx is used just that once, so later calls ignore
   * their argument. A first call with null yields an instance whose accessors cannot be used.
   */
  public static UserPreference getInstance(Context ctx) {
    if (pre == null) {
      pre = new UserPreference(ctx);
    }
    return pre;
  }

  public void storeUid(String uid) {
    // Every store method follows the same pattern: a fresh editor, one put, then commit().
    // commit() writes synchronously on the calling thread and returns a success flag that is not
    // read here.
    Editor edit = settings.edit();
    // Putting a null string removes the key, so getUid then returns "" again.
    edit.putString("uid", uid);
    edit.commit();
  }

  public String getUid() {
    // Returns "" when no uid was stored, so callers test for an empty string rather than null.
    return settings.getString("uid", "");
  }

  public void storePhoneNo(String phoneNo) {
    Editor edit = settings.edit();
    edit.putString("phoneNo", phoneNo);
    edit.commit();
  }

  public String getPhoneNo() {
    return settings.getString("phoneNo", "");
  }
  
  public void storePassword(String password){
	  Editor edit = settings.edit();
	    edit.putString("password", password);
	    edit.commit();
  }
  public String getPassword(){
	  return settings.getString("password", "");
  }
  
  public void storeAvatar(String avatar) {
    Editor edit = settings.edit();
    edit.putString("avatar", avatar);
    edit.commit();
  }

  public String getAvatar() {
    return settings.getString("avatar", "");
  }

  public void storeRole(String role) {
    Editor edit = settings.edit();
    edit.putString("role", role);
    edit.commit();
  }

  public String getRole() {
    return settings.getString("role", "");
  }
  
  public void storeFootRole(String footrole) {
	    Editor edit = settings.edit();
	    edit.putString("footrole", footrole);
	    edit.commit();
  }

  public String getFootRole() {
	    // Defaults to "0" rather than "", so an unset foot role reads as the string zero.
	    return settings.getString("footrole", "0");
  }
  
  public void storeYouKe(String youke) {
	    Editor edit = settings.edit();
	    edit.putString("youke", youke);
	    edit.commit();
}
   public String getYouKe() {
        return settings.getString("youke", "");
  }
  public void storeLastTime(String time) {
	    Editor edit = settings.edit();
	    // Stored under the bare key "time". storeLastTime and getLastTime are its only accessors
	    // here.
	    edit.putString("time", time);
	    edit.commit();
  }

  public String getLastTime() {
      return settings.getString("time", "");
  }
  
  public int getNewCode(){
	  // Returns 0 until storeNewCode runs. Each key keeps the type it was written with; reading it
	  // with a getter of another type throws ClassCastException, which holds for every int, long
	  // and boolean key below.
	  return settings.getInt("newcode", 0);
  }
  public void storeNewCode(int newcode){
	    Editor edit = settings.edit();
	    edit.putInt("newcode", newcode);
	    edit.commit();
  }
   
  /**
   * Also written with 0 by the forced-update dialog in VersionUpgrade just before the app exits.
   * getAutoLogin returns 0 both in that case and when the key was never set.
   */
  public void storeAutoLogin(int auto) {
      Editor edit = settings.edit();
      edit.putInt("auto", auto);
      edit.commit();
  }

  public int getAutoLogin() {
      return settings.getInt("auto", 0);
  }
  public void storeToken(String strtoken) {
      Editor edit = settings.edit();
      edit.putString("strtoken", strtoken);
      edit.commit();
  }

  public String getToken() {
      return settings.getString("strtoken", "");
  }
  public void storeDeviceNumber(String deviceNumber) {
      Editor edit = settings.edit();
      edit.putString("deviceNumber", deviceNumber);
      edit.commit();
  }

  public String getDeviceNumber() {
      return settings.getString("deviceNumber", "");
  }
  
  public void storeDeviceTrackerId(String deviceNumber) {
      Editor edit = settings.edit();
      // The key is "trackerid" even though the parameter is named deviceNumber. Only
      // getDeviceTrackerId reads this key.
      edit.putString("trackerid", deviceNumber);
      edit.commit();
  }

  public String getDeviceTrackerId() {
      return settings.getString("trackerid", "");
  }

  public void storeDevicePhoneNumber(String deviceNumber) {
	      Editor edit = settings.edit();
	      // Writes "devicePhoneNumber", a key separate from the "deviceNumber" key used by
	      // storeDeviceNumber.
	      edit.putString("devicePhoneNumber", deviceNumber);
	      edit.commit();
  }

  public String getDevicePhoneNumber() {
      return settings.getString("devicePhoneNumber", "");
  }
  
  public void storeIdCodeMaxId(String maxid) {
	      Editor edit = settings.edit();
	      // Pairs with getMaxId under the "maxid" key. The setter and getter names differ.
	      edit.putString("maxid", maxid);
	      edit.commit();
  }

  public String getMaxId() {
      return settings.getString("maxid", "");
  }
  
  public void storeIdCodeMinId(String minid){
	  Editor edit = settings.edit();
	      // Pairs with getMinId under "minid", like the max-id pair above.
	      edit.putString("minid", minid);
	      edit.commit();
  }
  public String getMinId(){
	return settings.getString("minid", "");  
  }
  public void storeFriendsCircleUpdateTime(String times){
	    Editor edit = settings.edit();
        // The friends-circle times use three separate keys: "updatetime", "starttime" and
        // "endtime". The start and end setters are spelled with "Circles" while their getters use
        // "Circle", and storing one key leaves the others untouched.
        edit.putString("updatetime", times);
        edit.commit();
  }
  public String getFriendsCircleUpdateTime(){
	return settings.getString("updatetime", "");  
  }
  public void storeFriendsCirclesStartTime(String times){
	    Editor edit = settings.edit();
	    edit.putString("starttime", times);
	    edit.commit();
  }
  public String getFriendsCircleStartTime(){
		return settings.getString("starttime", "");  
  } 
  public void storeFriendsCirclesEndTime(String times){
	    Editor edit = settings.edit();
	    edit.putString("endtime", times);
	    edit.commit();
}
  public String getFriendsCircleEndTime(){
		return settings.getString("endtime", "");  
 }  
  
  public void storeClazzTime(String clazzTime){
	  Editor edit = settings.edit();
	  edit.putString("clazzTime", clazzTime);
	  edit.commit();
  }
  public String getClazzTime(){
	return settings.getString("clazzTime", "");  
  }
  
  public void storeASXID(String asxid){
	    Editor edit = settings.edit();
	    edit.putString("asxid", asxid);
	    edit.commit();
  }
   
  public String getASXID(){
	return settings.getString("asxid", "");  
  }
  
  public void storePopup(String pop){
	    Editor edit = settings.edit();
	    // Read back by getPop, not by a getter named after this setter.
	    edit.putString("pop", pop);
	    edit.commit();
}
   
  public String getPop(){
	return settings.getString("pop", "");  
  }
  
  public void storeClassInfoPopup(String pop){
	    Editor edit = settings.edit();
	    // Uses the key "classInfoPopup", which is independent of the "pop" key above.
	    edit.putString("classInfoPopup", pop);
	    edit.commit();
}
   
  public String getClassInfoPopup(){
	return settings.getString("classInfoPopup", "");  
}
  
  public void storeCodeNum(String codenum){
	    Editor edit = settings.edit();
	    // Read back by getCodenum, which differs in case from this setter's name.
	    edit.putString("codenum", codenum);
	    edit.commit();
  } 
  
  public String getCodenum(){
		return settings.getString("codenum", "");  
  }
  
  public void storeXXNewsTime(String xxnewstime){
	    Editor edit = settings.edit();
	    edit.putString("xxnewstime", xxnewstime);
	    edit.commit();
  } 
  public String getXXNewsTime(){
		return settings.getString("xxnewstime", "");  
  }
  
  public void storeSchoolTime(String schooltime){
	    Editor edit = settings.edit();
	    edit.putString("schooltime", schooltime);
	    edit.commit();
  } 
  public String getSchoolTime(){
		return settings.getString("schooltime", "");  
  }
  
  public void storeDyTime(String dytime){
	    Editor edit = settings.edit();
	    edit.putString("dytime", dytime);
	    edit.commit();
  } 
  public String getDyTime(){
		return settings.getString("dytime", "");  
}
  
  public void storeTaskTime(String tasktime){
	    Editor edit = settings.edit();
	    edit.putString("tasktime", tasktime);
	    edit.commit();
  } 
  public String getTaskTime(){
		return settings.getString("tasktime", "");  
  }
  
  public void storeNoticeTime(String noticetime){
	    Editor edit = settings.edit();
	    edit.putString("noticetime", noticetime);
	    edit.commit();
  } 
  public String getNoticeTime(){
		return settings.getString("noticetime", "");  
 }
  
  public void storeUserName(String username){
	    Editor edit = settings.edit();
	    edit.putString("username", username);
	    edit.commit();
  } 
  public String getUserName(){
		return settings.getString("username", "");  
  }
  public void storeUserMobile(String deviceNumber) {
      Editor edit = settings.edit();
      // The key is "userMobile", separate from the "phoneNo" key written by storePhoneNo, even
      // though the parameter is named deviceNumber.
      edit.putString("userMobile", deviceNumber);
      edit.commit();
  }

  public String getUserMobile() {
      return settings.getString("userMobile", "");
  }
  
  public void storeFriendUids(String friends){
	      Editor edit = settings.edit();
	      edit.putString("friends", friends);
	      edit.commit();
  }
  public String getFriendUids(){
	  return settings.getString("friends", "");
  }
  
  public void storeServerTime(long servertime){
      Editor edit = settings.edit();
      // Stored as a long. getServerTime returns 0 when the key was never written.
      edit.putLong("servertime", servertime);
      edit.commit();
  }
  public long getServerTime(){
	  return settings.getLong("servertime", 0);
  }
  
  public void storeFenceAlarmOne(Boolean flag){
      Editor edit = settings.edit();
      // The Boolean argument is unboxed for putBoolean, so passing null throws
      // NullPointerException. The same holds for the other three fence setters.
      edit.putBoolean("fanceboo1", flag);
      edit.commit();
}

   public Boolean getFenceAlarmOne(){
 	  // Returns false when unset, as do all four fence getters.
 	  return settings.getBoolean("fanceboo1", false);
 }
  
  public void storeFenceAlarmTwo(Boolean flag){
      Editor edit = settings.edit();
      edit.putBoolean("fanceboo2", flag);
      edit.commit();
  }
  public Boolean getFenceAlarmTwo(){
	  return settings.getBoolean("fanceboo2", false);
  }
  
  public void storeFenceAlarmThree(Boolean flag){
      Editor edit = settings.edit();
      edit.putBoolean("fanceboo3", flag);
      edit.commit();
  }
  public Boolean getFenceAlarmThree(){
	  return settings.getBoolean("fanceboo3", false);
  }

  public void storeFenceAlarm(Boolean flag){
      Editor edit = settings.edit();
      // The key "fanceboo" has no digit. It is a fourth flag, independent of "fanceboo1" to
      // "fanceboo3".
      edit.putBoolean("fanceboo", flag);
      edit.commit();
}

   public Boolean getFenceAlarm(){
 	  return settings.getBoolean("fanceboo", false);
 } 
   
    public void storeImeiString(String imeis){
    	  Editor edit = settings.edit();
    	  edit.putString("imeis", imeis);
    	  edit.commit();
     }

    public String getImeiString(){
	return settings.getString("imeis", "");  
    }
    
    public void storeIsIn(String isin){
  	  Editor edit = settings.edit();
  	  edit.putString("isin", isin);
  	  edit.commit();
   }

    public String getIsIn(){
	// Defaults to "-1", so an unset value can be told apart from a stored "0" or "".
	return settings.getString("isin", "-1");  
  }
    
    public void storeAudio(String isin){
    	  Editor edit = settings.edit();
    	  edit.putString("audio", isin);
    	  edit.commit();
     }

    public String getAudio(){
	// Defaults to "2" when nothing was stored.
	return settings.getString("audio", "2");  
  }
    
    public void storeCurrentCid(String cid){
  	  Editor edit = settings.edit();
  	  edit.putString("cid", cid);
  	  edit.commit();
   }

    public String getCurrentCid(){
	return settings.getString("cid", "");  
  }
    
    public void storeCurrentCname(String cname){
      	  Editor edit = settings.edit();
      	  edit.putString("cname", cname);
      	  edit.commit();
    }

   public String getCurrentCname(){
   return settings.getString("cname", "");  
   }
   
   public void storePublishDate(String pdate){
     	  Editor edit = settings.edit();
     	  edit.putString("pdate", pdate);
     	  edit.commit();
   }

   public String getPublishDate(){
   return settings.getString("pdate", "");  
   }
   
   public void storeLoginFirst(int first) {
	    Editor edit = settings.edit();
	    edit.putInt("first", first);
	    edit.commit();
    }

   public int getLoginFirst() {
	    // Returns 0 until storeLoginFirst is called.
	    return settings.getInt("first", 0);
   }
   
   public void storeCreateCircle(int createNum){
	   Editor edit = settings.edit();
	   edit.putInt("createNum", createNum);
	   edit.commit();
   }
   public int getCreateCircle(){
	   return settings.getInt("createNum", 0);
   }
   
   public void storeAttentCircle(int attentNum){
	   Editor edit = settings.edit();
	   edit.putInt("attentNum", attentNum);
	   edit.commit();
   }
   public int getAttentCircle(){
	   return settings.getInt("attentNum", 0);
   }
   
   public void storeRedTime(String redTime) {
	   Editor edit = settings.edit();
	   edit.putString("redTime", redTime);
	   edit.commit();
   }
   
   public String getRedTime() {
	   return settings.getString("redTime", "");
   }
   
   public void storeBackground(String url){
	    Editor edit = settings.edit();
	    edit.putString("background", url);
	    edit.commit(); 
   }
   public String getBackground(){
	   return settings.getString("background", "");
   }
   
   public void storeChildCount(int childcount){
	   Editor edit = settings.edit();
	   edit.putInt("childcount", childcount);
	   edit.commit(); 
   }
   public int getChildCount(){
	  // "childcount" is independent of "childmaxcount", and no check here ties the two values
	  // together.
	  return settings.getInt("childcount", 0);
   }
   
   public void storeChildMaxCount(int childcount){
	   Editor edit = settings.edit();
	   edit.putInt("childmaxcount", childcount);
	   edit.commit(); 
   }
   public int getChildMaxCount(){
	  return settings.getInt("childmaxcount", 0);
  }
   
   public void storeMiao(int miao){
	   Editor edit = settings.edit();
	   edit.putInt("miao", miao);
	   edit.commit(); 
   }
   public int getMiao(){
	  // Defaults to 10. This is the only int getter in the class with a nonzero default.
	  return settings.getInt("miao", 10);
  }
   
   public void storeRed(int red){
	   Editor edit = settings.edit();
	   edit.putInt("red", red);
	   edit.commit(); 
   }
   public int getRed(){
	  return settings.getInt("red", 0);
 }
   
}
