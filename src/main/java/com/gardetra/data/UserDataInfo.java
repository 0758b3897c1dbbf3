/*
 * Serializable holder for the coach's profile, filled and read only through setters and getters.
 * The scalar fields are all text, the picture entries are a list of strings, and the venues and
 * course types are lists of StoreDataInfo and CourseTypeDataInfo. Because those element classes
 * are Serializable too, the whole profile can be serialized, provided the list implementations set
 * in are serializable.
 */
package com.gardetra.data;

import java.io.Serializable;
import java.util.List;

/**
 * The coach's profile as cached on the device.
 */
public class UserDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every scalar is text, including ones that look numeric, such as height and age, so callers
     * parse them if they need numbers; each stays null until its setter is called.
     */
    private String chnname, pic, password, height, forte, birthday, nickname, honor, resume, id,
            sex, age, status, bank, bankcard, bankmobile;
    private List<String> pics;
    /**
     * The list setters keep the list they are given and the getters return that same list, so
     * changes made through either side show up in this profile.
     */
    private List<StoreDataInfo> storeList;
    private List<CourseTypeDataInfo> coursetypeList;

    public String getChnname() { return chnname; }
    public void setChnname(String chnname) { this.chnname = chnname; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getForte() { return forte; }
    public void setForte(String forte) { this.forte = forte; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getHonor() { return honor; }
    public void setHonor(String honor) { this.honor = honor; }
    public String getResume() { return resume; }
    public void setResume(String resume) { this.resume = resume; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getBank() { return bank; }
    public void setBank(String bank) { this.bank = bank; }
    public String getBankcard() { return bankcard; }
    public void setBankcard(String bankcard) { this.bankcard = bankcard; }
    public String getBankmobile() { return bankmobile; }
    public void setBankmobile(String bankmobile) { this.bankmobile = bankmobile; }
    public List<String> getPics() { return pics; }
    public void setPics(List<String> pics) { this.pics = pics; }
    public List<StoreDataInfo> getStoreList() { return storeList; }
    public void setStoreList(List<StoreDataInfo> storeList) { this.storeList = storeList; }
    public List<CourseTypeDataInfo> getCoursetypeList() { return coursetypeList; }
    public void setCoursetypeList(List<CourseTypeDataInfo> coursetypeList) { this.coursetypeList = coursetypeList; }
}
