/*
 * Keeps one shared UserDataManager that turns a decoded login response into a UserDataInfo and
 * persists it through GardetraObjectSerilizer under the fixed name "user_data" in the app data
 * path. initUserData fills the in-memory dataInfo and saveUserData writes it, so initUserData must
 * run first or saveUserData writes whatever dataInfo currently holds. The read methods getUserId,
 * isLogin and getUserDataInfo each take the object returned by
 * GardetraObjectSerilizer.getReadObject and overwrite dataInfo with it. After any of them the
 * in-memory copy matches that object rather than what initUserData built.
 */
package com.gardetra.decode;

import com.gardetra.app.GardetraContextKeeper;
import com.gardetra.data.CommonDataInfo;
import com.gardetra.data.CourseTypeDataInfo;
import com.gardetra.data.StoreDataInfo;
import com.gardetra.data.UserDataInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserDataManager{
    /**
     * Created lazily by getUserInstance and then shared by every caller.
     */
    static UserDataManager userDataManager = null;
    /**
     * The user record that initUserData builds, or that the read methods replace with the
     * serializer's read object. It is null until one of these runs.
     */
    private UserDataInfo dataInfo;
    CommonDataInfo mInfo = new CommonDataInfo();
    /**
     * Result of the last isLogin check. It is returned unchanged when the serializer has no read
     * object.
     */
    private boolean isLogin = false;
    private String user_data_name;
    private String user_id = null;
    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static UserDataManager getUserInstance() {
        if (userDataManager == null) {
            userDataManager = new UserDataManager();
        }
        return userDataManager;
    }

    public void saveUserData(){
        // The name never changes, so every save targets the same file in the data directory.
        String fileName = getUserFileName();
        String dir = GardetraContextKeeper.getDataPath();
        GardetraObjectSerilizer.writeObject(dataInfo, dir, fileName);
    }
    public String getUserFileName(){
        user_data_name = "user_data";
        return user_data_name;
    }
    /**
     * Copies each scalar field straight from info, then parses the pics, store and coursetype
     * arrays into lists. A null info leaves both dataInfo and mInfo untouched.
     */
    public void initUserData(CommonDataInfo info){
        if (info!=null) {
            List<String> listPic = new ArrayList<String>();
            List<StoreDataInfo> listStore = new ArrayList<StoreDataInfo>();
            List<CourseTypeDataInfo> listCourseType = new ArrayList<CourseTypeDataInfo>();
            mInfo = info;
            final String chnname = mInfo.getString("chnname");//中文名
            final String pic = mInfo.getString("pic");//图片url
            final String password = mInfo.getString("password");//密码
            final String height = mInfo.getString("height");//身高
            final String forte = mInfo.getString("forte");//特长
            final String birthday = mInfo.getString("birthday");//生日
            final String nickname = mInfo.getString("nickname");//昵称
            final String honor = mInfo.getString("honor");//获得的荣誉
            final String resume = mInfo.getString("resume");//简历
            final String id = mInfo.getString("id");//用户id
            final String bankmobile = mInfo.getString("bankmobile");//银行预留电话
            final String bank = mInfo.getString("bank");//开户行银行
            final String sex = mInfo.getString("sex");//性别
            final String age = mInfo.getString("age");//年龄
            final String status = mInfo.getString("status");//用户状态
            final String bankcard = mInfo.getString("bankcard");//银行卡
            final JSONArray pics = mInfo.getJSONArray("pics");//作品对象集合
            final JSONArray store = mInfo.getJSONArray("store");//场馆对象集合
            final JSONArray coursetype = mInfo.getJSONArray("coursetype");//课程类型对象集合
            // A new record is made on each call, so no field from an earlier call carries over.
            dataInfo = new UserDataInfo();
            dataInfo.setChnname(chnname);
            dataInfo.setPic(pic);
            dataInfo.setPassword(password);
            dataInfo.setHeight(height);
            dataInfo.setForte(forte);
            dataInfo.setBirthday(birthday);
            dataInfo.setNickname(nickname);
            dataInfo.setHonor(honor);
            dataInfo.setResume(resume);
            dataInfo.setId(id);
            dataInfo.setSex(sex);
            dataInfo.setAge(age);
            dataInfo.setStatus(status);
            dataInfo.setBank(bank);
            dataInfo.setBankcard(bankcard);
            dataInfo.setBankmobile(bankmobile);
            // All three loops share one try, so an exception on any entry stops all parsing at
            // that point. Earlier lists stay complete, the current list keeps the entries read
            // before the failing one, and later lists stay empty. For example, a pics object
            // without picurl makes org.json throw, which leaves the store and course-type lists
            // empty.
            try {
                // The null check in each loop condition turns a missing array into an empty list.
                for (int i = 0; pics != null && i < pics.length(); i++) {
                    String picUrl = pics.getJSONObject(i).getString("picurl");//图片url网址
                    listPic.add(picUrl);
                }
                for (int i = 0; store != null && i < store.length(); i++) {
                    StoreDataInfo storeDataInfo = new StoreDataInfo();
                    String storeName = store.getJSONObject(i).getString("store");//场馆
                    String storeId = store.getJSONObject(i).getString("id");//ID
                    storeDataInfo.setStore(storeName);
                    storeDataInfo.setId(storeId);
                    listStore.add(storeDataInfo);
                }
                for (int i = 0; coursetype != null && i < coursetype.length(); i++) {
                    CourseTypeDataInfo courseTypeDataInfo = new CourseTypeDataInfo();
                    String typeName = coursetype.getJSONObject(i).getString("typename");//课程类型
                    String typeId = coursetype.getJSONObject(i).getString("id");//ID
                    String isgroup = coursetype.getJSONObject(i).getString("isgroup");//是否团课
                    courseTypeDataInfo.setTypename(typeName);
                    courseTypeDataInfo.setId(typeId);
                    courseTypeDataInfo.setIsgroup(isgroup);
                    listCourseType.add(courseTypeDataInfo);
                }
            } catch (Exception e) {
            }
            // These setters run even after a parse failure, so dataInfo always receives non-null
            // lists here.
            dataInfo.setPics(listPic);
            dataInfo.setStoreList(listStore);
            dataInfo.setCoursetypeList(listCourseType);
        }
    }
    /**
     * Overwrites the saved user file with an empty record rather than deleting it.
     */
    public void removeInfo(){
        dataInfo = new UserDataInfo();
        saveUserData();
    }
    /**
     * getUserId does not return this value. It reloads user_id from the read object and returns ""
     * when there is none.
     */
    public void setUser_id(String ID){
        user_id = ID;
    }
    /**
     * Returns the id of the serializer's read object. It returns "" when there is no such object
     * or its id is null, so callers never get null.
     */
    public String getUserId(){
        if(GardetraObjectSerilizer.getReadObject()!=null) {
            dataInfo = GardetraObjectSerilizer.getReadObject();
            user_id = dataInfo.getId();
            if(user_id!=null){
                return user_id;
            }
        }
        return "";
    }
    /**
     * Counts as logged in only when the stored status equals the exact status string tested below.
     * Any other status, or a null one, gives false.
     */
    public boolean isLogin(){
        if(GardetraObjectSerilizer.getReadObject()!=null) {
            dataInfo = GardetraObjectSerilizer.getReadObject();
            final String chnname = dataInfo.getChnname();//中文名
            final String pic = dataInfo.getPic();//图片url
            final String password = dataInfo.getPassword();//密码
            final String height = dataInfo.getHeight();//身高
            final String forte = dataInfo.getForte();//特长
            final String birthday = dataInfo.getBirthday();//生日
            final String nickname = dataInfo.getNickname();//昵称
            final String honor = dataInfo.getHonor();//获得的荣誉
            final String resume = dataInfo.getResume();//简历
            final String id = dataInfo.getId();//用户id
            final String sex = dataInfo.getSex();//性别
            final String status = dataInfo.getStatus();//状态
            System.out.println("status:"+status);
            final String bank = dataInfo.getBank();
            final String bankcard = dataInfo.getBankcard();
            final String bankmobile = dataInfo.getBankmobile();
            final List<String> pics = dataInfo.getPics();
            final List<StoreDataInfo> Stores = dataInfo.getStoreList();
            final List<CourseTypeDataInfo> coursetype = dataInfo.getCoursetypeList();
            if(status!=null&&status.equals("正式私教")){
                isLogin = true;
            }else{
                isLogin = false;
            }



        }
        // With no read object this returns the last computed value, which is false if no check has
        // ever run.
        return isLogin;
    }
    /**
     * Returns the read object and also caches it in dataInfo. It returns null when the serializer
     * has none.
     */
    public UserDataInfo getUserDataInfo(){
        UserDataInfo mdataInfo=null;
        if(GardetraObjectSerilizer.getReadObject()!=null){
            dataInfo = GardetraObjectSerilizer.getReadObject();
            return dataInfo;
        }
        return mdataInfo;
    }
}
