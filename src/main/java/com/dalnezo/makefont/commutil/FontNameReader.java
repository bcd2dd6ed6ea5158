package com.dalnezo.makefont.commutil;

import com.dalnezo.makefont.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A NameRecord has the following fields:
 *
 * Type     Name           Description
 * USHORT   platformID     platform identifier code
 * USHORT   encodingID     platform specific encoding identifier
 * USHORT   languageID     language identifier
 * USHORT   nameID         name identifiers
 * USHORT   length         name string length in bytes
 * USHORT   offset         name string offset in bytes
 *
 * Name id values:
 1 = family name
 2 = sub-family name
 3 = unique identifier
 4 = Full name
 5 = version
 6 = postscript name
 7 = trademark
 8 = manufacturer name
 9 = designer
 *
 * */
public class FontNameReader {


    public static int FAMILY_NAME_ID = 1;
    public static int FULL_NAME_ID = 4;
    private Map<Integer, String> names = new HashMap<Integer, String>();

    public String getPreferredName() {
        if (names.containsKey(FULL_NAME_ID)) {
            return names.get(FULL_NAME_ID);
        } else if (names.containsKey(FAMILY_NAME_ID)) {
            return names.get(FAMILY_NAME_ID);
        }
        return null;
    }


    public void readFile(String path) throws IOException {
        try {
            names.clear();
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(path, "");
                parseNameTable(raf);
            } finally {
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    private void parseNameTable(RandomAccessFile raf) {
        try {
            //the name table
            //read header
            short version = raf.readShort();//check the version
            short versionLow = raf.readShort();
            short numOfTables = raf.readShort();
            if (version == 1 && versionLow == 0) {
                //find the offset
                raf.seek(12);//header is 12 length
                byte[] buf = new byte[4];
                //search for name table
                TableRecord tableRecord = new TableRecord();
                boolean foundNameTable = false;
                for (int i = 0; i < numOfTables; i++) {
                    raf.read(buf);
                    tableRecord.tag = new String(buf);
                    tableRecord.checksum = raf.readInt();
                    tableRecord.offset = raf.readInt();
                    tableRecord.length = raf.readInt();
                    if ("name".equalsIgnoreCase(tableRecord.tag)) {
                        foundNameTable = true;
                        break;
                    }
                    if (tableRecord.tag == null || tableRecord.tag.length() == 0) {
                        break;
                    }
                }
                if (foundNameTable) {
                    //now ready to read names
                    raf.seek(tableRecord.offset);
                    NameTableHeader nameTableHeader = new NameTableHeader();
                    nameTableHeader.format = raf.readShort();
                    nameTableHeader.count = raf.readShort();
                    nameTableHeader.stringOffset = raf.readShort();
                    HashMap<Integer, ArrayList<NameRecord>> langIDNameMap = new HashMap<Integer, ArrayList<NameRecord>>();
                    for (int i = 0; i < nameTableHeader.count; i++) {
                        NameRecord nameRecord = new NameRecord();
                        nameRecord.platformID = raf.readShort();
                        nameRecord.encodingID = raf.readShort();
                        nameRecord.languageID = raf.readShort();
                        nameRecord.nameID = raf.readShort();
                        nameRecord.length = raf.readShort();
                        nameRecord.offset = raf.readShort();
                        long recordPointer = raf.getFilePointer();
                        byte[] propertyValue = new byte[nameRecord.length];
                        //read name property value data
                        raf.seek(tableRecord.offset + nameRecord.offset + nameTableHeader.stringOffset);
                        raf.read(propertyValue);
                        nameRecord.value = new String(propertyValue, Charset.forName("utf-16"));
                        Logger.logInfo("", "languageID:" + nameRecord.languageID + ",nameID:" + nameRecord.nameID + ",encodingID:" + nameRecord.encodingID + ",propertyValue:" + nameRecord.value);
                        if (nameRecord.languageID == 2052 && nameRecord.nameID == 4 && nameRecord.encodingID != 1) {
                            Logger.logInfo("", "" + nameRecord.languageID + ",nameID:" + nameRecord.nameID + ",encodingID:" + nameRecord.encodingID + ",propertyValue:" + nameRecord.value);
                        } else {
                            ArrayList<NameRecord> list = langIDNameMap.get(nameRecord.languageID);
                            if (list == null) {
                                list = new ArrayList<NameRecord>();
                                langIDNameMap.put(nameRecord.languageID, list);
                            }
                            list.add(nameRecord);
                        }
                        //read next
                        raf.seek(recordPointer);
                    }
                    ArrayList<NameRecord> chineseNames = langIDNameMap.get(0x0804);
                    if (chineseNames != null) {
                        for (NameRecord record : chineseNames) {
                            names.put(record.nameID, record.value);
                        }
                    } else {
                        ArrayList<NameRecord> englishNames = langIDNameMap.get(0x0409);
                        if (englishNames != null) {
                            for (NameRecord record : englishNames) {
                                names.put(record.nameID, record.value);
                            }
                        } else {
                            ArrayList<NameRecord> neutralNames = langIDNameMap.get(0);
                            if (neutralNames != null) {
                                for (NameRecord record : neutralNames) {
                                    names.put(record.nameID, record.value);
                                }
                            }
                        }
                    }
                }
            }
            //other cases, ignore the invalid ttf files
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * 不声明受检异常而直接抛出
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static class TableRecord {
        String tag;//table tag
        /*
         * 4 byte checksum, calculated by setting the checksum field to zero and summing all of the longs in the table.
         */
        int checksum;
        int offset;//table offset from the beginning of the TrueType font file
        int length;//length of the table in bytes;
    }

    private static class NameTableHeader {
        int format;// Format selector (=0).
        int count;// Number of name records.
        int stringOffset;// Offset to string storage (from start of table).
    }

    private static class NameRecord {
        int platformID;
        int encodingID;
        int languageID;
        int nameID;
        int length;
        int offset;
        String value;
    }

    @Override
    public String toString() {
        return names.toString();
    }
}
