/*
 * Saves and loads a UserDataInfo with Java object serialization, under one static lock so that a
 * read never overlaps a write. Loaded data goes into a static field, and getReadObject returns
 * that field after reading from the data path and the current user's file name.
 */
package com.gardetra.decode;

import com.gardetra.app.GardetraContextKeeper;
import com.gardetra.data.UserDataInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GardetraObjectSerilizer {

    static Object lock = new Object();

    static UserDataInfo userInfo = null;

    public static String getRootPath() {
        return GardetraContextKeeper.getDataPath();
    }

    public static String getFileName() {
        // userid资料的存放
        return UserDataManager.getUserInstance().getUserFileName();
    }

    public static void writeObject(UserDataInfo data, String fileDir, String fileName) {
        synchronized (lock) {
            try {
                // The path is plain string concatenation, so fileDir must end with a separator.
                File f = new File(fileDir + fileName);
                try (FileOutputStream fos = new FileOutputStream(f);
                     ObjectOutputStream oos = new ObjectOutputStream(fos)) {
                    oos.writeObject(data);
                    oos.flush();
                }
            } catch (IOException e) {
                // Failures are only printed, so the caller gets no sign that nothing was saved.
                e.printStackTrace();
            }
        }
    }

    public static void readObject(String fileDir, String fileName) {
        synchronized (lock) {
            try {
                File f = new File(fileDir + fileName);
                // When the file is missing or reading fails, userInfo keeps its previous value,
                // which is null before the first successful read.
                if (f.exists()) {
                    try (FileInputStream fis = new FileInputStream(f);
                         ObjectInputStream ois = new ObjectInputStream(fis)) {
                        userInfo = (UserDataInfo) ois.readObject();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static UserDataInfo getReadObject() {
        readObject(getRootPath(), getFileName());
        return userInfo;
    }

}
