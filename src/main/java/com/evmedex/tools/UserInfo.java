/*
 * Android Application subclass that holds the session state shared across the app: the API base
 * address, login results (access key, account set, user, house), version info, page size, dates,
 * push server address and three flag strings. onCreate sets the default API address and fills the
 * static context and cache path, so those statics stay null until the Application has been
 * created. Three derived getters read fixed segments of rolepublic and qxpublic through
 * ToolUtil.subString and turn them into ints, falling back to 0.
 */
package com.evmedex.tools;

import android.app.Application;
import android.content.Context;

public class UserInfo extends Application {
    /**
     * Set in onCreate from getApplicationContext, so it is null for any code that runs before the
     * Application is created.
     */
    public static Context context;
    public static String ALOSS_FILE_HOST = "https://files.example/";
    /**
     * Cache directory path ending in a slash, so a file name can be appended directly.
     */
    public static String runpathtemp;

    private String apiurl;   //交易云接口地址
    private String accesskey;   //用户登录后获取的
    private String accname;    //帐套名
    private Long accid;   //帐套id
    private String userno;   //用户名
    private String password;
    private String username;   //用户名
    private Long userid;

    private Long houseid;
    private String housename;

    private Long levelid;   //帐套等级id
    private String levelname;   //帐套等级
    private Long glevelid;   //权限等级id
    private String verno;
    private  Integer vercode;
    /**
     * Default page size of 10 until setPageSize replaces it.
     */
    private Integer pageSize = 10;
    private String calcdate;  //股盘工作日期
    private String lockdate;  //锁定日期
    private String imagename;
    private String pushserip;
    private String pushserport;
    /**
     * Defaults to forty '0' characters; getSaleprec reads a one-character segment of it.
     */
    private String qxpublic = "0000000000000000000000000000000000000000";
    /**
     * Defaults to ten '0' characters; getShowentersale and getMaxday read segments of it.
     */
    private String rolepublic = "0000000000";
    private String accpublic= "0000000000";
    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the null apiurl with the default address; setApiurl can change it later.
        setApiurl("http://erp.example:19090/api/");
        context = getApplicationContext();
        // Built again on each onCreate from getCacheDir, with a slash appended.
        runpathtemp = getCacheDir().getPath() + "/";
    }

    public String getAccname() {
        return accname;
    }

    public void setAccname(String accname) {
        this.accname = accname;
    }

    public Long getAccid() {
        return accid;
    }

    public void setAccid(Long accid) {
        this.accid = accid;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getApiurl() {
        return apiurl;
    }

    public void setApiurl(String apiurl) {
        this.apiurl = apiurl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public Long getLevelid() {
        return levelid;
    }

    public void setLevelid(Long levelid) {
        this.levelid = levelid;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }

    public Long getGlevelid() {
        return glevelid;
    }

    public void setGlevelid(Long glevelid) {
        this.glevelid = glevelid;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getVerno() {
        return verno;
    }

    public void setVerno(String verno) {
        this.verno = verno;
    }

    public Integer getVercode() {
        return vercode;
    }

    public void setVercode(Integer vercode) {
        this.vercode = vercode;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getCalcdate() {
        return calcdate;
    }

    public void setCalcdate(String calcdate) {
        this.calcdate = calcdate;
    }

    public String getLockdate() {
        return lockdate;
    }

    public void setLockdate(String lockdate) {
        this.lockdate = lockdate;
    }

    public String getImagename() {
        return imagename;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }

    public Long getHouseid() {
        return houseid;
    }

    public void setHouseid(Long houseid) {
        this.houseid = houseid;
    }

    public String getHousename() {
        return housename;
    }

    public void setHousename(String housename) {
        this.housename = housename;
    }

    public String getPushserip() {
        return pushserip;
    }

    public void setPushserip(String pushserip) {
        this.pushserip = pushserip;
    }

    public String getPushserport() {
        return pushserport;
    }

    public void setPushserport(String pushserport) {
        this.pushserport = pushserport;
    }

    public String getQxpublic() {
        return qxpublic;
    }

    public void setQxpublic(String qxpublic) {
        this.qxpublic = qxpublic;
    }

    public String getRolepublic() {
        return rolepublic;
    }

    public void setRolepublic(String rolepublic) {
        this.rolepublic = rolepublic;
    }

    public String getAccpublic() {
        return accpublic;
    }

    public void setAccpublic(String accpublic) {
        this.accpublic = accpublic;
    }

    /**
     * Returns 1 only when the segment from ToolUtil.subString(rolepublic, 4, 1) equals "1", and 0
     * for any other text; with the default all-zero rolepublic it returns 0.
     */
    public int  getShowentersale(){

        // No try here, so an exception thrown by subString reaches the caller, unlike the two
        // getters below.
        if(ToolUtil.subString(getRolepublic(),4,1).equals("1"))
        {
            return 1;
        }else
            return 0;

     }

    /**
     * Parses the segment from ToolUtil.subString(rolepublic, 1, 3) as an int, so a segment "030"
     * gives 30; the default zeros give 0.
     */
    public int  getMaxday(){
        try{
            return Integer.parseInt(ToolUtil.subString(getRolepublic(),1,3));
        }catch(Exception ex)
        {
            // Any failure, such as non-digit text or an empty segment, yields 0.
            return 0;
        }
    }
    public int getSaleprec()
    {     int i = 0;
        try{
            // Reads the segment from ToolUtil.subString(qxpublic, 12, 1) as a number; with the
            // default zeros this gives 0.
            i =  Integer.parseInt( ToolUtil.subString(getQxpublic(),12,1));
        }catch(Exception ex)
        {
        }
        return i;
    }
}
