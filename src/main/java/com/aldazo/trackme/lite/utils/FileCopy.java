/*
 * Copies a raw resource image to a fixed path under the app's external data folder, and saves
 * bitmaps as PNG files. Both methods are static, and the singleton instance holds no state.
 */
package com.aldazo.trackme.lite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.aldazo.trackme.lite.classes.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCopy {
	
	private final static FileCopy instance = new FileCopy();
	
	private FileCopy() { }
	
	public static FileCopy Instance() { return instance; }
	
	@SuppressWarnings("resource")
	public static File copyImg(Context ctx,int img) {
        File file = null;
        
        file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + App.getContext().getPackageName() + "/icone/logo.png");
        File pasta = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + App.getContext().getPackageName() + "/icone/");
        if(!pasta.exists())
            pasta.mkdirs();
        
        if(file.exists())
        	return file;

        FileOutputStream fos = null;
        InputStream is = null;
        try {
                fos = new FileOutputStream(file);
                is = ctx.getResources().openRawResource(img);
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1 at the end of the resource.
                while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                }
        }
        catch (FileNotFoundException e) {
                Log.e("OMG", "can't copy", e);
        }
        catch (IOException e) {
                Log.e("OMG", "can't copy", e);
                // A partial copy is removed, so the next call copies again.
                file.delete();
       }
        finally {
                // Each close has its own try, so a failure closing one stream still lets the other
                // close.
                if (is != null) try { is.close(); } catch (IOException e) {}
                if (fos != null) try { fos.close(); } catch (IOException e) {}
        }
        return file;
	}
	
	/**
	 * Compresses the whole bitmap into memory, then writes it to imagePath, replacing any existing
	 * content; any failure is swallowed.
	 */
	public static void guardaScreenshot(String imagePath, Bitmap bm) {
    	try {
           File newfile = new File(imagePath);          
           newfile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Quality 0 has no effect here, since PNG is lossless and Android ignores the quality
            // value for it.
            bm.compress(Bitmap.CompressFormat.PNG, 0, bos); 
            byte[] bitmapdata = bos.toByteArray();        
            FileOutputStream fos = new FileOutputStream(newfile);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
        }
        catch (Exception e) {
        }
    }    

}
