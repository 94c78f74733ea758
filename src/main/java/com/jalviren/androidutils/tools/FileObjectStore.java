/*
 * Persists single Java objects to files named by key under a directory, using standard object
 * serialization. Every method first normalizes the directory through resolveDir, which adds a
 * trailing slash and creates missing folders. All methods synchronize on the class, so reads,
 * writes and deletes made through it run one at a time.
 */
package com.jalviren.androidutils.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileObjectStore {
	
    public synchronized static Object read(String dir,Object key)throws IOException, ClassNotFoundException{
        dir = resolveDir(dir);
        // The file name is key.toString(), so a key of 42 under "cache" reads "cache/42"; a
        // missing file returns null instead of throwing.
        File pre=new File(dir+key);
        if(!pre.exists()){
            return null;
        }
        FileInputStream fis = new FileInputStream(pre);
        ObjectInputStream ois = new ObjectInputStream(fis);
        Object o = ois.readObject();
        ois.close();
        return o;
    }
    public synchronized static Object write(String dir,Object entity,Object key) throws IOException {
    	dir = resolveDir(dir);
        File pre=new File(dir + key);
        FileOutputStream fos;
        fos = new FileOutputStream(pre);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(entity);
        oos.flush();
        oos.close();
        return entity;
    }
    
    private synchronized static String resolveDir(String dir) {
    	if(dir == null) {
    		// A null directory becomes "/", the filesystem root, once the slash is appended.
    		dir = "" ;
    	}
    	if(!dir.endsWith("/")) {
    		dir += "/" ;
    	}
    	File dirFile = new File(dir) ;
    	if(dirFile != null && !dirFile.exists()) {
    		dirFile.mkdirs() ;
    	}
    	return dir ;
    }
    
    public synchronized static void delete(String dir, Object key) {
    	try {
	    	dir = resolveDir(dir);
	        File pre=new File(dir + key);
	        pre.delete() ;
    	} catch (Exception e) {
    	}
    }
    
}
