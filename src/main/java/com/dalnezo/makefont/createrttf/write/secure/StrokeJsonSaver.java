/*
 * Serializes a stroke map with Gson, removes known field names from the text and turns quotes into
 * asterisks. It then writes the DES-encrypted Base64 result to the given path and hands that path
 * to FileSync.
 */
package com.dalnezo.makefont.createrttf.write.secure;

import com.google.gson.Gson;
import com.dalnezo.makefont.commutil.FileSync;
import com.dalnezo.makefont.commutil.FileUtil;

import java.io.File;
import java.util.Map;

/**
 * 保存笔迹到文件
 */
public class StrokeJsonSaver {

    public static void saveJson(Map data,String jsonAbsFile){
        Gson gson = new Gson();
        // The replacements that follow are plain substring removals, so order matters: wordCount
        // goes before word, which would otherwise leave Count behind. Example: {"stroksCount":2}
        // becomes {**:2}, and a key Stroke3 becomes 3.
        String jsonStr = gson.toJson(data);
        //去掉字段名，并把引号替换为星号
        jsonStr = jsonStr.replace("backgroudImage","").replace("works","").replace("wordCount","")
                .replace("Stroke","").replace("point_w","").replace("point_x","").replace("point_y","")
                .replace("word","").replace("version","").replace("playbackType","")
                .replace("brushColour","").replace("brushType","").replace("stroksCount","")
                .replace("canvasSize","").replace("deviceXdpi","").replace("deviceYdpi","")
                .replace("brushWidth","").replace("\"","*");
        FileUtil.writeText(DesEncryptor.encrypt(jsonStr), new File(jsonAbsFile), false);
        try {
            File file = new File(jsonAbsFile + "");
            if (file.exists()) {
                file.delete();
            }
            FileSync.syncFile(jsonAbsFile, true);
            FileSync.syncFile(jsonAbsFile);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
